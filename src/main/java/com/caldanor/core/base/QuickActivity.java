/*
 * Runs Android runtime permission requests and sends each answer to the callbacks kept for that
 * request code. checkPermissions stores the callbacks under requestCode and sends the system
 * request, either at once or when the rationale calls proceed(). onRequestPermissionsResult takes
 * the callbacks back out by the same code and splits the answer into granted, denied and denied
 * for good. Two requests in flight with the same code share one slot, so the later callbacks
 * replace the earlier ones.
 */
package com.caldanor.core.base;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldanor.core.permission.EasyPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class QuickActivity extends AppCompatActivity {

    public interface PermissionCallbacks {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> denied, List<String> deniedForGood, Boolean goSystemSetting);

        void onPermissionRationale(int rationaleCode, EasyPermissions.RationaleCallback callback);
    }

    /**
     * Callbacks waiting for a system answer, keyed by requestCode; each entry is removed when its
     * answer arrives.
     */
    private final SparseArray<PermissionCallbacks> permissionCallbacks = new SparseArray<>();

    /**
     * All granted: onPermissionsGranted at once. Else, when a rationale is due, the callback gets
     * it and proceed() sends the request; otherwise the request is sent now.
     */
    public void checkPermissions(int rationaleCode, int requestCode, String[] perms, PermissionCallbacks callbacks) {
        List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
                // The rationale is due if any one missing permission asks for it, so a single
                // rationale covers the whole request.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
            }
        }
        if (missing.isEmpty()) {
            // Nothing is stored on this path, so no result callback follows.
            callbacks.onPermissionsGranted(Arrays.asList(perms));
            return;
        }
        permissionCallbacks.put(requestCode, callbacks);
        String[] request = missing.toArray(new String[0]);
        if (rationale) {
            callbacks.onPermissionRationale(rationaleCode, () -> ActivityCompat.requestPermissions(this, request, requestCode));
        } else {
            ActivityCompat.requestPermissions(this, request, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallbacks callbacks = permissionCallbacks.get(requestCode);
        // Removed before the empty-array check, so an interrupted request also drops its
        // callbacks.
        permissionCallbacks.remove(requestCode);
        // Empty arrays: the request was interrupted, so nothing was answered.
        if (callbacks == null || permissions.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A denied permission for which no rationale is due is counted as denied for good.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(Arrays.asList(permissions));
        } else {
            // goSystemSetting is true when at least one denial is for good. For example, CAMERA
            // and RECORD_AUDIO both denied, with a rationale still due only for CAMERA, gives
            // denied [CAMERA, RECORD_AUDIO], deniedForGood [RECORD_AUDIO] and true.
            callbacks.onPermissionsDenied(denied, deniedForGood, !deniedForGood.isEmpty());
        }
    }
}
