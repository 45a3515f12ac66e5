// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): not the real library; only the members the app calls.
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;
import java.util.List;

public interface OnPermissionCallback {
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
