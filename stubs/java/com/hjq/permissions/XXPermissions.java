// Stand-in for XXPermissions (com.github.getActivity:XXPermissions): not the real library; only the members the app calls.
// request(): answers at once when everything is held; otherwise asks through the hosting ComponentActivity's
// ActivityResultRegistry (RequestMultiplePermissions) and answers with the re-checked granted/denied lists on the
// main thread. A context that is no ComponentActivity cannot show the system prompt: the missing ones are denied.
package com.hjq.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.hjq.permissions.permission.base.IPermission;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGrantedPermissions(Context context, List<IPermission> permissions) {
        for (IPermission p : permissions) {
            if (!p.isGranted(context)) return false;
        }
        return true;
    }

    public XXPermissions permissions(List<IPermission> list) {
        permissions.addAll(list);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Set<String> missing = new LinkedHashSet<>();
        for (IPermission p : permissions) {
            if (!p.isGranted(context)) missing.add(p.getRequestName());
        }
        ComponentActivity activity = findActivity(context);
        if (missing.isEmpty() || activity == null) {
            report(callback);
            return;
        }
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                "XXPermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    holder[0].unregister();
                    report(callback);
                });
        holder[0] = launcher;
        launcher.launch(missing.toArray(new String[0]));
    }

    private void report(OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) {
            (p.isGranted(context) ? granted : denied).add(p);
        }
        callback.onResult(granted, denied);
    }

    private static ComponentActivity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof ComponentActivity) return (ComponentActivity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
