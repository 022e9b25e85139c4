package cn.quavobex.alib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of a (usually already centre-cropped) image. The radius is in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final int radiusDp;
    private final float radius;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        this.radiusDp = dp;
        this.radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        return round(pool, toTransform, radius);
    }

    /**
     * src drawn with corners of radius r (px) on a bitmap of its size from the pool; a square with
     * r of half its side gives a circle (GlideCircleTransform).
     */
    static Bitmap round(BitmapPool pool, Bitmap src, float r) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(src, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, w, h), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + radiusDp;
    }
}
