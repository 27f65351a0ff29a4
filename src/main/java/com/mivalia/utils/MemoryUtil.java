package com.mivalia.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryUtil {

    /**
     * Free bytes of external storage, where photos and videos are saved.
     */
    public static long getSystemAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
