package com.lorreza.ocr.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission check. When the permission is missing it is requested from the activity
 * with request code 0, so the answer arrives in that activity's onRequestPermissionsResult.
 */
public class PermissionUtil {

    public interface PermissionCheckCallBack {
        /** The permission is granted. */
        void onHasPermission();

        /** The user refused it before; it is asked for again. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** The user refused it with "don't ask again"; only the settings can grant it now. */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkPermission(Context context, String permission, PermissionCheckCallBack callBack) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
            return;
        }
        Activity activity = (Activity) context;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }
}
