// Stand-in for the AndPermission runtime-permission library (the real library is not in any
// registry). It hands the request on to Android's runtime permission request through the
// activity's ActivityResultRegistry.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AndPermission {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private AndPermission() {
    }

    public static Option with(Fragment fragment) {
        return new Option(fragment.requireActivity());
    }

    public static Option with(Context context) {
        return new Option(context);
    }

    public static final class Option {
        private final Context context;

        Option(Context context) {
            this.context = context;
        }

        public PermissionRequest runtime() {
            return new PermissionRequest(context);
        }
    }

    public static final class PermissionRequest {
        private final Context context;
        private final List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Context context) {
            this.context = context;
        }

        public PermissionRequest permission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public PermissionRequest permission(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            final List<String> asked = new ArrayList<>(permissions);
            List<String> missing = new ArrayList<>();
            for (String permission : asked) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(asked);
                return;
            }
            if (!(context instanceof ComponentActivity)) {
                if (denied != null) denied.onAction(missing);
                return;
            }
            final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> launcher = ((ComponentActivity) context)
                    .getActivityResultRegistry()
                    .register("andpermission#" + NEXT_KEY.getAndIncrement(),
                            new ActivityResultContracts.RequestMultiplePermissions(),
                            new ActivityResultCallback<Map<String, Boolean>>() {
                                @Override
                                public void onActivityResult(Map<String, Boolean> result) {
                                    holder[0].unregister();
                                    List<String> refused = new ArrayList<>();
                                    for (String permission : missing) {
                                        if (!Boolean.TRUE.equals(result.get(permission))) {
                                            refused.add(permission);
                                        }
                                    }
                                    if (refused.isEmpty()) {
                                        if (granted != null) granted.onAction(asked);
                                    } else if (denied != null) {
                                        denied.onAction(refused);
                                    }
                                }
                            });
            holder[0] = launcher;
            launcher.launch(missing.toArray(new String[0]));
        }
    }
}
