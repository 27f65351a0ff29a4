/*
 * Static helpers for toasts, immersive full screen, blocking sleep, time formatting, a device id,
 * the app's version code and checks for whether the WeChat, Weibo or Douyin apps are installed.
 * The install checks share isAppInstalled and take their package names from ShareUtil. getUniqueID
 * keeps its fallback id in the shared preferences named Constant.SP_NAME.
 */
package com.mivalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivalia.Jellyfish.Constant;

import java.util.Locale;
import java.util.UUID;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    private static final String KEY_UNIQUE_ID = "unique_id";

    public static void showToast(Context context, String text) {
        // Always uses the short duration.
        showToastShort(context, text);
    }

    public static void showToastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the status and navigation bars of the window; they come back for a moment on a swipe.
     */
    public static void setFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT flags let content lay out as if the bars were absent, so the layout does not
        // shift when the bars briefly return.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void sleep(long ms) {
        try {
            // Blocks the calling thread; on the main thread this freezes the UI for that time.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is swallowed: the interrupted flag is cleared and the method returns
            // early.
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(int timeMs) {
        // Example: 3,725,000 ms gives 3725 s, so 5 s, 2 min, 1 h and "1:02:05"; 59,999 ms gives 59
        // s and "00:59".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The device's ANDROID_ID; where the system has none, a random id made once and kept in the
     * preferences.
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null and empty are both treated as having no ANDROID_ID.
        if (!TextUtils.isEmpty(id))
            return id;
        SharedPreferences sp = context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
        id = sp.getString(KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, so the same id is returned from memory on the next
            // call.
            sp.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /**
     * The versionCode of the installed app, 0 if the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode", e);
            // 0 stands for an unknown version.
            return 0;
        }
    }

    public static boolean isWechatExist(Context context) {
        return isAppInstalled(context, ShareUtil.PACKAGE_WECHAT);
    }

    public static boolean isWeiboExist(Context context) {
        return isAppInstalled(context, ShareUtil.PACKAGE_WEIBO);
    }

    public static boolean isDouyinExist(Context context) {
        return isAppInstalled(context, ShareUtil.PACKAGE_DOUYIN);
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is ignored.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
