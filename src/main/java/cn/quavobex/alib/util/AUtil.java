package cn.quavobex.alib.util;

import android.content.Context;

/**
 * Small unit helpers.
 */
public class AUtil {

    /**
     * dp to whole pixels, rounded: at density 3.0 (1080px wide) dp2px(ctx, 10) is 30.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
