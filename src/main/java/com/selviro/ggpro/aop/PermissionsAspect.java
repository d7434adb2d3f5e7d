package com.selviro.ggpro.aop;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.hjq.permissions.XXPermissions;
import com.selviro.ggpro.manager.ActivityManager;
import com.selviro.ggpro.other.PermissionCallback;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.List;

/**
 * Runs a @Permissions method only once all its permissions are granted. Nothing is woven: callers
 * build the join point and call aroundJoinPoint themselves.
 */
public final class PermissionsAspect {

    private static final PermissionsAspect sInstance = new PermissionsAspect();

    public static PermissionsAspect aspectOf() {
        return sInstance;
    }

    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) {
        // The request is made on the screen in front; without one the method does not run
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        XXPermissions.with((FragmentActivity) activity)
                .permission(permissions.value())
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        if (!all) {
                            return;
                        }
                        try {
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            LogUtils.e(throwable);
                        }
                    }
                });
    }
}
