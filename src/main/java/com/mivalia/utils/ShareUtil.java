/*
 * Builds ACTION_SEND or ACTION_SEND_MULTIPLE intents for pictures and videos and starts them
 * toward WeChat (a friend or the timeline screen), Weibo, Douyin or the system chooser. The public
 * methods only choose the target and media type. single and multi fill the intent, getMediaUri
 * turns each path into a URI, and share sets the target and flags and starts the activity. When no
 * app can take the intent, share logs the failure instead of throwing. Sharing several files is
 * supported for images only.
 */
package com.mivalia.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands pictures and videos to another app with a share intent. The files travel as MediaStore
 * content URIs (file URIs before the media scan) with a read grant, so the receiving app can open
 * them.
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";

    /**
     * Package-private so CommonUtil can check whether these apps are installed.
     */
    static final String PACKAGE_WECHAT = "com.tencent.mm";
    static final String PACKAGE_WEIBO = "com.sina.weibo";
    static final String PACKAGE_DOUYIN = "com.ss.android.ugc.aweme";
    // scene 0: a WeChat friend, scene 1: the moments timeline
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    /**
     * WeChat's timeline screen; wechatUi picks between this and the friend screen.
     */
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * A wildcard subtype lets receivers that accept any image match the intent.
     */
    private static final String TYPE_IMAGE = "image/*";
    private static final String TYPE_VIDEO = "video/*";

    /**
     * scene 0 opens the friend screen; any other value opens the timeline.
     */
    public static void shareSingleImgWX(Context context, String path, String text, int scene) {
        share(context, PACKAGE_WECHAT, wechatUi(scene), single(context, path, TYPE_IMAGE, text));
    }

    public static void shareSingleImgWeibo(Context context, String path, String text) {
        share(context, PACKAGE_WEIBO, null, single(context, path, TYPE_IMAGE, text));
    }

    public static void shareSingleImgDouyin(Context context, String path, String text) {
        share(context, PACKAGE_DOUYIN, null, single(context, path, TYPE_IMAGE, text));
    }

    public static void shareImg(Context context, String path, String text) {
        // No package, so the user picks the app in the chooser.
        share(context, null, null, single(context, path, TYPE_IMAGE, text));
    }

    public static void shareSingleVideoWX(Context context, String path, String text, int scene) {
        share(context, PACKAGE_WECHAT, wechatUi(scene), single(context, path, TYPE_VIDEO, text));
    }

    public static void shareSingleVideoWeibo(Context context, String path, String text) {
        share(context, PACKAGE_WEIBO, null, single(context, path, TYPE_VIDEO, text));
    }

    public static void shareSingleVideoDouyin(Context context, String path, String text) {
        share(context, PACKAGE_DOUYIN, null, single(context, path, TYPE_VIDEO, text));
    }

    public static void shareVideo(Context context, String path, String text) {
        share(context, null, null, single(context, path, TYPE_VIDEO, text));
    }

    public static void shareMultiImgWX(Context context, ArrayList<String> paths, String text, int scene) {
        share(context, PACKAGE_WECHAT, wechatUi(scene), multi(context, paths, text));
    }

    public static void shareMultiImgWeibo(Context context, ArrayList<String> paths, String text) {
        share(context, PACKAGE_WEIBO, null, multi(context, paths, text));
    }

    public static void shareMultiImg(Context context, ArrayList<String> paths, String text) {
        share(context, null, null, multi(context, paths, text));
    }

    private static String wechatUi(int scene) {
        // Example: scene 1 or 2 both give the timeline screen.
        return scene == 0 ? WECHAT_FRIEND_UI : WECHAT_TIMELINE_UI;
    }

    private static Intent single(Context context, String path, String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // Only an exact TYPE_VIDEO searches the video table; every other type searches the image
        // table.
        intent.putExtra(Intent.EXTRA_STREAM, getMediaUri(context, path, TYPE_VIDEO.equals(type)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static Intent multi(Context context, ArrayList<String> paths, String text) {
        ArrayList<Uri> uris = new ArrayList<>(paths.size());
        for (String path : paths) {
            // Always searched in the image table, so a video path here falls back to a file URI.
            uris.add(getMediaUri(context, path, false));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The whole batch is declared as images.
        intent.setType(TYPE_IMAGE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * pkg null: the system chooser; cls null: only the package is fixed and the app picks its own
     * share screen.
     */
    private static void share(Context context, String pkg, String cls, Intent intent) {
        // The read grant is set on the inner intent before it may be wrapped by the chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pkg == null) {
            // The share text doubles as the chooser title and may be null.
            intent = Intent.createChooser(intent, intent.getStringExtra(Intent.EXTRA_TEXT));
        } else if (cls == null) {
            intent.setPackage(pkg);
        } else {
            intent.setComponent(new ComponentName(pkg, cls));
        }
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "share failed: " + e.getMessage());
        }
    }

    /**
     * The file's MediaStore entry (FileUtil.updateMedia scans what the app saves); a file the
     * media store does not know yet goes as a file URI, which the VM policy must let pass.
     */
    private static Uri getMediaUri(Context context, String path, boolean video) {
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Matches the DATA column exactly against the given path, so it must be the same absolute
        // path that was scanned.
        Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Example: a row with _ID 42 gives the base URI with /42 appended.
                    return ContentUris.withAppendedId(base, cursor.getLong(0));
                }
            } finally {
                // Closed in finally, including on the early return.
                cursor.close();
            }
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        return Uri.fromFile(new File(path));
    }
}
