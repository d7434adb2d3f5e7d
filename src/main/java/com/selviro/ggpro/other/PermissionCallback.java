package com.selviro.ggpro.other;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.toast.ToastUtils;
import com.selviro.ggpro.R;

import java.util.List;

/**
 * Permission callback that tells the user when a permission was denied.
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        ToastUtils.show(R.string.frame_permission_denied);
    }
}
