package com.mivalia.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.mivalia.Jellyfish.Constant;
import com.mivalia.bean.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private static String mLastStamp;
    private static int mSameStampCount;

    /**
     * A new photo file in Constant.PHOTO_PATH, which already lies in the dirType folder (DCIM).
     * The file itself is not created.
     */
    public static File getPictureFile(String dirType, String ext) {
        return getNewFile(Constant.PHOTO_PATH, "IMG_", ext);
    }

    /**
     * A new video file in Constant.VIDEO_PATH, which already lies in the dirType folder (DCIM).
     */
    public static File getVideoFile(String dirType, String ext) {
        return getNewFile(Constant.VIDEO_PATH, "VID_", ext);
    }

    /**
     * Names carry the time to the millisecond. A name is never handed out twice, even when two
     * calls fall in the same millisecond and the first file has not been written yet: a count is
     * added to the time.
     */
    private static synchronized File getNewFile(String dirPath, String prefix, String ext) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs())
            Log.e(TAG, "cannot make " + dirPath);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file;
        do {
            mSameStampCount = stamp.equals(mLastStamp) ? mSameStampCount + 1 : 0;
            mLastStamp = stamp;
            file = new File(dir, prefix + stamp + (mSameStampCount > 0 ? "_" + mSameStampCount : "") + ext);
        } while (file.exists());
        return file;
    }

    /**
     * Tells the media store about a new file, so that other apps' galleries show it.
     */
    public static void updateMedia(Context context, File file) {
        updateMedia(context, file.getAbsolutePath());
    }

    public static void updateMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFile(File file) {
        if (file.exists() && !file.delete())
            Log.e(TAG, "cannot delete " + file.getAbsolutePath());
    }

    /**
     * Renames the file before deleting it, so that its name is free at once even where the
     * system still holds the old file open. Returns whether the file is gone.
     */
    public static boolean deleteFileSafely(File file) {
        if (file == null || !file.exists())
            return false;
        File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(tmp))
            return tmp.delete();
        return file.delete();
    }

    /**
     * Adds every file under dir (sub folders too) whose name ends with one of exts, newest first.
     * Videos (".mp4") get type 2, other files type 1 (picture).
     */
    public static void scanMediaFile(String dir, List<FileInfo> list, String[] exts) {
        List<File> files = new ArrayList<>();
        collectFiles(new File(dir), exts, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int c = Long.compare(f2.lastModified(), f1.lastModified());
                return c != 0 ? c : f2.getName().compareTo(f1.getName());
            }
        });
        for (File file : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFilePath(file.getAbsolutePath());
            fileInfo.setFileType(file.getName().toLowerCase(Locale.US).endsWith(".mp4") ? 2 : 1);
            list.add(fileInfo);
        }
    }

    private static void collectFiles(File dir, String[] exts, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, exts, files);
                continue;
            }
            String name = child.getName().toLowerCase(Locale.US);
            for (String ext : exts) {
                if (name.endsWith(ext)) {
                    files.add(child);
                    break;
                }
            }
        }
    }
}
