package com.mivalia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The landscape layouts are designed for 640 x 360 dp. resetDensity sets the display density so
 * that this design fills the screen: the smaller of long side / 640 and short side / 360, so that
 * neither side overflows. It must run again after a configuration change, which restores the
 * system density.
 */
public class DensityHelper {

    private static final float DESIGN_WIDTH_DP = 640f;
    private static final float DESIGN_HEIGHT_DP = 360f;

    public static void resetDensity(Context context) {
        resetDensity(context.getResources().getDisplayMetrics());
        // Both are the same object when the caller passes the application context.
        resetDensity(context.getApplicationContext().getResources().getDisplayMetrics());
    }

    private static void resetDensity(DisplayMetrics metrics) {
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        float density = Math.min(longSide / DESIGN_WIDTH_DP, shortSide / DESIGN_HEIGHT_DP);
        // Keeps the user's font scale.
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
