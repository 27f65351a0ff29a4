package com.mivalia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mivalia.ui.RockerView;

public class BitmapUtil {

    /**
     * The drawable needs an intrinsic width and height above 0.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return RockerView.drawableToBitmap(drawable);
    }

    /**
     * Returns a new w x h bitmap; the source bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
