/*
 * Lets Glide load images straight from a Firebase StorageReference. The @GlideModule annotation
 * makes Glide pick this module up, and append adds FirebaseUI's StorageReference-to-InputStream
 * loader after the loaders already registered.
 */
package melridor.inventorymanagement.Utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

@GlideModule
@SuppressWarnings("unused")
public class MyGlideModule extends AppGlideModule{
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(StorageReference.class, InputStream.class,
                new FirebaseImageLoader.Factory());
    }
}
