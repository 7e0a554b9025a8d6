// Replacement for nabinbhandari's Android Permissions library written for this project: told when every
// requested permission is granted.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
