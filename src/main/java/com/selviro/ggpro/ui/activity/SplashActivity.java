/*
 * Launch screen that makes startup depend on privacy consent, stored as the boolean SPUtils key
 * "agree_privacy". On the first run it shows a PrivacyDialog with clickable agreement links.
 * Confirming stores the flag, initialises the SDKs and opens MainActivity after 1000 ms, while
 * cancelling closes the screen. When consent is already stored, the dialog is skipped, the system
 * bars are hidden and MainActivity opens after 2000 ms. initActivity first closes a duplicate
 * launcher instance that was started on top of an existing task.
 */
package com.selviro.ggpro.ui.activity;

import android.content.Intent;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseDialog;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.ui.dialog.PrivacyDialog;

public final class SplashActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // 如果之前已经同意了隐私协议，就不用显示了
        if (!SPUtils.getInstance().getBoolean("agree_privacy")) {
            PrivacyDialog.Builder builder = new PrivacyDialog.Builder(getContext())
                    .setListener(new PrivacyDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The flag is written before SDK initialisation, so any later launch
                            // takes the else branch and never shows the dialog again.
                            SPUtils.getInstance().put("agree_privacy", true);
                            AppApplication.getInstance().initSdk(AppApplication.getInstance());
                            startMain(1000);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            finish();
                        }
                    });

            // Builds the dialog text from four string resources. Each setClickSpan applies to the
            // segment appended just before it, so only the second and third parts become
            // accent-coloured links that open in BrowserActivity.
            SpanUtils.with(builder.getTextView())
                    .append(StringUtils.getString(R.string.privacy_dialog_1))
                    .append(" ")
                    .append(StringUtils.getString(R.string.privacy_dialog_2))
                    .setClickSpan(ColorUtils.getColor(R.color.common_accent_color), false, v -> BrowserActivity.start(getContext(), "http://www.vendor.example/app/user_agreement.html"))
                    .append(" ")
                    .append(StringUtils.getString(R.string.or))
                    .append(" ")
                    .append(StringUtils.getString(R.string.privacy_dialog_3))
                    .setClickSpan(ColorUtils.getColor(R.color.common_accent_color), false, v -> BrowserActivity.start(getContext(), "http://www.vendor.example/app/privacy.html"))
                    .append(StringUtils.getString(R.string.privacy_dialog_4))
                    .create();
            // A transparent highlight stops a tapped link from leaving a coloured selection box
            // behind.
            builder.getTextView().setHighlightColor(ColorUtils.getColor(R.color.transparent));
            builder.show();
        } else {
            startMain(2000);
        }
    }

    private void startMain(long delay) {
        // Only starts MainActivity after the delay. This screen is not finished here.
        postDelayed(() -> {
            startActivity(MainActivity.class);
        }, delay);
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // 如果之前已经同意了隐私协议，就不用显示了
        if (SPUtils.getInstance().getBoolean("agree_privacy")) {
            return super.createStatusBarConfig()
                    // 隐藏状态栏和导航栏两个栏
                    .hideBar(BarHide.FLAG_HIDE_BAR);
        }
        return super.createStatusBarConfig();
    }

    @Override
    protected void initActivity() {
        // 如果当前 Activity 不是任务的根 Activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        super.initActivity();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Only the superclass cleanup runs. This screen holds no state of its own to release.
        super.onDestroy();

    }
}
