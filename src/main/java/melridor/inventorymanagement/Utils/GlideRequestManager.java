/*
 * Makes a RequestManager whose builders are GlideRequestBuilder and whose stored default options
 * are GlideRequestOptions, so code using it gets the project's typed builders throughout.
 */
package melridor.inventorymanagement.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("unused")
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Builds the project's builder directly instead of delegating; the base asBitmap,
        // asDrawable and load methods route through as, which is why their casts to
        // GlideRequestBuilder hold.
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }
    /**
     * Options of the plain base type are copied into a fresh GlideRequestOptions, so later code
     * that casts the stored options gets the subclass. Options already of that type are passed
     * through without wrapping again.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
    
    
}
