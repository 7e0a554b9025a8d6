package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the gallery can be read yet.
 */
public class PermissionModelUtil {
    private final Context context;

    public PermissionModelUtil(Context context) {
        this.context = context;
    }

    // True while the storage read permission is not granted.
    public boolean needPermissionCheck() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
