/*
 * Narrows Glide's RequestOptions so each chained option method here returns GlideRequestOptions,
 * keeping a typed chain while options are built up and then applied to a request. Every override
 * forwards to the superclass and casts. This works because the base methods return this object, or
 * a clone once autoClone is on, and the clone keeps the runtime class. GlideRequestManager relies
 * on this type when it wraps options passed to setRequestOptions.
 */
package melridor.inventorymanagement.Utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declared final, so the casts here and in GlideRequestManager never meet a further subclass of
 * these options.
 */
@SuppressWarnings({"unused", "deprecation"})
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideRequestOptions dontTransform() {
        // After autoClone the base method changes and returns a clone, so its result is returned.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    // Returns an independent copy whose later changes do not reach this object; the cast holds
    // because the copy keeps this runtime class.
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    // Turns on copy-on-change for this object, so it can be shared as a fixed default while
    // callers derive variants from it.
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean option) {
        return (GlideRequestOptions) super.useAnimationPool(option);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> tClass) {
        return (GlideRequestOptions) super.decode(tClass);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    // Copies the values set on the argument over this object's own;
    // GlideRequestManager.setRequestOptions uses it on a fresh instance to convert plain options
    // into this type.
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> BaseRequestOptions) {
        return (GlideRequestOptions) super.apply(BaseRequestOptions);
    }
    
}
