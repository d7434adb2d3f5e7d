/*
 * Shows the app's name and its version with a V in front, both read through AppUtils when the
 * views are set up; initData has nothing to load.
 */
package com.selviro.ggpro.ui.activity;

import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;

/**
 * The app's name and version.
 */
public final class AboutActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(AppUtils.getAppName());
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppUtils.getAppVersionName());
    }

    @Override
    protected void initData() {
    }
}
