package com.prirarix.baselib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that asks for runtime permissions and routes the answer to a PermissionCallback:
 * all granted -> onGranted; some denied -> onDenied; denied with "don't ask again" -> onNeverAsk,
 * and when that returns false, a dialog that leads to the app's settings page.
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSION = 1001;

    private PermissionCallback permissionCallback;

    /**
     * Calls back at once when every permission is already granted, otherwise asks the system.
     */
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        if (PermissionUtils.checkPermissions(this, permissions)) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (PermissionUtils.allZero(grantResults)) {
            callback.onGranted();
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // The request was interrupted and came back without results.
            callback.onDenied(this, Arrays.asList(permissions));
        } else if (!PermissionUtils.shouldShowRationale(this, denied.toArray(new String[0]))) {
            if (!callback.onNeverAsk(denied)) {
                PermissionUtils.createPermissionDialog(this, PermissionUtils.getPermissionGroupLabels(this, denied), null, null).show();
            }
        } else {
            callback.onDenied(this, denied);
        }
    }

    /**
     * Result of requestPermission. Only onGranted must be written; the others do nothing by
     * default (onNeverAsk returning false lets the activity show the settings dialog).
     */
    public abstract static class PermissionCallback {

        public abstract void onGranted();

        public void onDenied(Context context, List<String> deniedPermissions) {
        }

        public boolean onNeverAsk(List<String> neverAskPermissions) {
            return false;
        }
    }
}
