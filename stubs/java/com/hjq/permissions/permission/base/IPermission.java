// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): not the real library; only the members the app calls.
// One runtime permission: its android.Manifest.permission name and whether it is held on this device.
package com.hjq.permissions.permission.base;

import android.content.Context;

public interface IPermission {
    String getPermissionName();

    /** The name to ask the system for on this device, or null when there is nothing to ask for here. */
    String getRequestName();

    boolean isGranted(Context context);
}
