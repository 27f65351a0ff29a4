package com.mivalia.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class PermissionUtil {

    public static boolean hasPermissionsGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult.
     * When the user has refused one before, info tells why the app needs them.
     */
    public static void requestStoragePermission(Activity activity, String[] permissions, int requestCode, String info) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                break;
            }
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
