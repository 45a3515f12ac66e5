// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): not the real library; only the members the app calls.
// Each permission knows the SDK range where it applies: READ_MEDIA_* (33+) is READ_EXTERNAL_STORAGE below 33;
// WRITE_EXTERNAL_STORAGE grants nothing from 30 on and ACCESS_MEDIA_LOCATION exists from 29, so outside their
// range they count as granted and are not requested.
package com.hjq.permissions.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {
    }

    private static final class Perm implements IPermission {
        private final String name, olderName;
        private final int fromSdk, toSdk;

        Perm(String name, int fromSdk, int toSdk, String olderName) {
            this.name = name;
            this.fromSdk = fromSdk;
            this.toSdk = toSdk;
            this.olderName = olderName;
        }

        @Override
        public String getPermissionName() {
            return name;
        }

        @Override
        public String getRequestName() {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk > toSdk) return null;
            return sdk >= fromSdk ? name : olderName;
        }

        @Override
        public boolean isGranted(Context context) {
            String n = getRequestName();
            return n == null || context.checkSelfPermission(n) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final int ANY = Integer.MAX_VALUE;

    public static IPermission getReadMediaImagesPermission() {
        return new Perm(Manifest.permission.READ_MEDIA_IMAGES, Build.VERSION_CODES.TIRAMISU, ANY, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getReadMediaVideoPermission() {
        return new Perm(Manifest.permission.READ_MEDIA_VIDEO, Build.VERSION_CODES.TIRAMISU, ANY, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return new Perm(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, Build.VERSION_CODES.Q, null);
    }

    public static IPermission getAccessMediaLocationPermission() {
        return new Perm(Manifest.permission.ACCESS_MEDIA_LOCATION, Build.VERSION_CODES.Q, ANY, null);
    }

    public static IPermission getCameraPermission() {
        return new Perm(Manifest.permission.CAMERA, 1, ANY, null);
    }

    public static IPermission getRecordAudioPermission() {
        return new Perm(Manifest.permission.RECORD_AUDIO, 1, ANY, null);
    }

    public static IPermission getAccessFineLocationPermission() {
        return new Perm(Manifest.permission.ACCESS_FINE_LOCATION, 1, ANY, null);
    }

    public static IPermission getAccessCoarseLocationPermission() {
        return new Perm(Manifest.permission.ACCESS_COARSE_LOCATION, 1, ANY, null);
    }
}
