/*
 * Checks that the app's Glide option and request builder types honour autoClone. After autoClone,
 * dontTransform on fitCenter options returns options with no transformation set. On the builder,
 * load with a String, load with an Object and listener each return an instance other than the
 * receiver.
 */
package melridor.inventorymanagement.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import org.junit.Test;

import melridor.inventorymanagement.AppTestBase;

/** The app's Glide request types after autoClone: each change comes back on the clone that holds it. */
public class GlideRequestsTest extends AppTestBase {

    @Test
    public void changesAfterAutoCloneAreOnTheRequestReturned() {
        GlideRequestOptions options = new GlideRequestOptions().fitCenter().autoClone();
        assertFalse(options.dontTransform().isTransformationSet());

        GlideRequestBuilder<Drawable> builder = (GlideRequestBuilder<Drawable>)
                new GlideRequestBuilder<>(Glide.get(app), Glide.with(app), Drawable.class, app).autoClone();
        assertNotSame(builder, builder.load("a.png"));
        assertNotSame(builder, builder.load((Object) "a.png"));
        assertNotSame(builder, builder.listener(null));
    }
}
