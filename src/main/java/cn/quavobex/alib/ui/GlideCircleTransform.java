/*
 * Makes a circular image by cutting out the centred square and passing it to
 * GlideRoundTransform.round with a radius of half its side.
 */
package cn.quavobex.alib.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the image to its centred square and draws it as a circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // Example: a 300 x 200 image gives size 200, x 50 and y 0, and a corner radius of 100 px.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        return GlideRoundTransform.round(pool, squared, size / 2f);
    }

    @Override
    public String getId() {
        // The cache key is the class name alone, so every instance shares cached results.
        return getClass().getName();
    }
}
