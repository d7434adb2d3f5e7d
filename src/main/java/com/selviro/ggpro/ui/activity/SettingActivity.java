/*
 * Settings screen that shows the app version, lets the user pick or clear a custom device
 * background and a custom window background image, and opens the about, privacy, language and help
 * screens, plus the log screen in debug builds. Chosen image paths are stored through MyUtils.
 * updateBg reads both paths back and shows each preview only when its path is non-empty and the
 * file still exists. The picker callback saves the path without refreshing, so new previews appear
 * through the updateBg call in onResume. The delete buttons store an empty path and refresh at
 * once.
 */
package com.selviro.ggpro.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.AppConfig;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.MyUtils;

import java.util.List;

public final class SettingActivity extends AppActivity {

    /**
     * Preview containers whose visibility updateBg switches between GONE and VISIBLE, depending on
     * whether the matching saved image file exists.
     */
    View layout_window_bg_img;
    View layout_device_bg_img;


    /**
     * Preview views that receive the decoded image as their background drawable rather than as
     * their image content.
     */
    ImageView iv_window_custom_bg;
    ImageView iv_device_custom_bg;

    ImageView iv_delete_device_bg;
    ImageView iv_delete_window_bg;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initView() {
        layout_window_bg_img = findViewById(R.id.layout_window_bg_img);
        layout_device_bg_img = findViewById(R.id.layout_device_bg_img);
        iv_window_custom_bg = findViewById(R.id.iv_window_custom_bg);
        iv_device_custom_bg = findViewById(R.id.iv_device_custom_bg);
        iv_delete_device_bg = findViewById(R.id.iv_delete_device_bg);
        iv_delete_window_bg = findViewById(R.id.iv_delete_window_bg);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("V" + AppUtils.getAppVersionName());
        // Every id listed here is routed in onClick. The version row reacts only in debug builds.
        setOnClickListener(
                R.id.iv_delete_window_bg,
                R.id.iv_delete_device_bg,
                R.id.layout_device_bg,
                R.id.layout_window_bg,
                R.id.layout_about,
                R.id.layout_privacy,
                R.id.layout_help,
                R.id.layout_version,
                R.id.layout_language
        );
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_device_bg) {
            // Type 0 selects the device background. Any other value, such as the 1 passed below,
            // selects the window background.
            selectImage(0);
        } else if (v.getId() == R.id.layout_window_bg) {
            selectImage(1);
        } else if (v.getId() == R.id.layout_about) {
            startActivity(AboutActivity.class);
        } else if (v.getId() == R.id.layout_privacy) {
            BrowserActivity.start(getContext(), AppConstant.Config.startPrivacy(getContext()));
        } else if (v.getId() == R.id.layout_language) {
            startActivity(LanguageActivity.class);
        } else if (v.getId() == R.id.layout_help) {
            startActivity(HelpActivity.class);
        } else if (v.getId() == R.id.iv_delete_device_bg) {
            // Storing an empty string makes TextUtils.isEmpty true in updateBg, which hides this
            // preview.
            MyUtils.saveDeviceBgPath("");
            updateBg();
        } else if (v.getId() == R.id.iv_delete_window_bg) {
            MyUtils.saveWindowBgPath("");
            updateBg();
        } else if (v.getId() == R.id.layout_version) {
            // In non-debug builds, tapping the version row does nothing.
            if (AppConfig.isDebug()) {
                startActivity(LogFileActivity.class);
            }
        }
    }

    // type 0 sets the device background, any other value the window background
    private void selectImage(int type) {
        ImageSelectActivity.start(this, new ImageSelectActivity.OnPhotoSelectListener() {
            @Override
            public void onSelected(List<String> data) {
                // A null or empty selection leaves both saved paths unchanged. When several images
                // are returned, only the first path is kept.
                if (data == null || data.isEmpty()) {
                    return;
                }
                String fileName = data.get(0);
                if (type == 0) {
                    MyUtils.saveDeviceBgPath(fileName);
                } else {
                    MyUtils.saveWindowBgPath(fileName);
                }
                // No refresh happens here, so the preview updates only on the next updateBg call.
                toast(R.string.settings_ok);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the previews reflect whatever paths are stored when the screen
        // becomes visible again.
        updateBg();
    }

    private void updateBg() {
        String device = MyUtils.getDeviceBgPath();
        // A path whose file has since been removed hides the preview but stays stored, so the
        // preview reappears if that file exists again.
        if (TextUtils.isEmpty(device) || !FileUtils.isFileExists(device)) {
            layout_device_bg_img.setVisibility(View.GONE);
        } else {
            layout_device_bg_img.setVisibility(View.VISIBLE);
            // Decodes the whole file into a bitmap on each refresh and wraps it as a drawable.
            iv_device_custom_bg.setBackground(ImageUtils.bitmap2Drawable(ImageUtils.getBitmap(device)));
        }
        String window = MyUtils.getWindowBgPath();
        // Same rule as the device preview, applied to the window background path.
        if (TextUtils.isEmpty(window) || !FileUtils.isFileExists(window)) {
            layout_window_bg_img.setVisibility(View.GONE);
        } else {
            layout_window_bg_img.setVisibility(View.VISIBLE);
            iv_window_custom_bg.setBackground(ImageUtils.bitmap2Drawable(ImageUtils.getBitmap(window)));
        }
    }
}
