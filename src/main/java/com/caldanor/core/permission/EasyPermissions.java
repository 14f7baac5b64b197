package com.caldanor.core.permission;

import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Handed to a rationale: proceed() sends the permission request.
     */
    public interface RationaleCallback {
        void proceed();
    }
}
