/*
 * Shows a device's image and Bluetooth name in a bottom panel with close and connect buttons, and
 * drives the connection attempt. setData must run before the connect button is tapped, because
 * onClick and connectDevice read mDeviceInfo. Tapping connect first checks the license for the
 * device's classic address; if that check fails, an asynchronous check is run, and the connection
 * only goes ahead when it reports true. connectDevice shows a progress dialog on the current top
 * activity, starts the SDK connection, and schedules a 15-second fallback. The connected and
 * failed callbacks each cancel that fallback before hiding the dialog.
 */
package com.selviro.ggpro.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.hjq.base.BasePopupWindow;
import com.hjq.base.action.AnimAction;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.http.glide.GlideApp;
import com.selviro.ggpro.manager.ActivityManager;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.activity.DeviceActivity;
import com.selviro.ysappsystemlib.app.YSAppSDK;

public final class DevicePopup {

    public interface OnListener<T> {
        void onConnect(BasePopupWindow window);

        void onClose(BasePopupWindow window);
    }

    public static final class Builder
            extends BasePopupWindow.Builder<Builder> {
        DeviceInfo mDeviceInfo;
        private OnListener mListener;
        private ImageView iv_headset;
        private TextView tv_name;
        AppActivity topActivity;
        private View root_view;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.device_pop);

            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            // Touches outside the panel do not close it, and the screen behind is dimmed to half.
            setOutsideTouchable(false);
            setBackgroundDimAmount(0.5f);

            root_view = findViewById(R.id.root_view);
            tv_name = findViewById(R.id.tv_name);
            iv_headset = findViewById(R.id.iv_headset);

            setOnClickListener(R.id.iv_close, R.id.tv_connect);
        }

        /**
         * Loads the device image through Glide, shows the Bluetooth name, and applies an optional
         * window background image from a file.
         */
        public Builder setData(DeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
            GlideApp.with(getContext())
                    .load(MyUtils.getDeviceImage(deviceInfo))
                    .into(iv_headset);
            tv_name.setText(deviceInfo.getBleName());

            //窗口背景图
            String windowBgPath = MyUtils.getWindowBgPath();
            // The background image is used only when the path is non-empty and the file exists;
            // otherwise any background set earlier is cleared.
            if (!TextUtils.isEmpty(windowBgPath) && FileUtils.isFileExists(windowBgPath)) {
                root_view.setBackground(ImageUtils.bitmap2Drawable(ImageUtils.getBitmap(windowBgPath)));
            } else {
                root_view.setBackground(null);
            }

            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_close) {
                // Close does not dismiss the popup itself; the listener decides what to do.
                mListener.onClose(getPopupWindow());
            } else if (view.getId() == R.id.tv_connect) {
                // The one-argument overload returns its answer straight away; when it is false,
                // the overload taking the activity and a callback asks again, and only a true
                // result connects.
                if (MyUtils.checkLicense(mDeviceInfo.getClassicsAddress())) {
                    LogUtils.e("license已校验");
                    connectDevice();
                } else {
                    MyUtils.checkLicense((AppActivity) getActivity(), mDeviceInfo, new HttpCallback<Boolean>(null) {
                        @Override
                        public void onSucceed(Boolean data) {
                            if (data) {
                                connectDevice();
                            } else {
                                DialogUtils.showError(getContext(), R.string.license_check_error);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Fallback for a connection that never reports back: it hides the progress dialog and
         * shows an error if the SDK is still not connected.
         */
        Runnable autoHideDialog = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("autoHideDialog");
                topActivity.hideDialog();
                if (!SDKUtils.getInstance().isConnect()) {
                    DialogUtils.showError(getContext(), R.string.connect_failed);
                }
            }
        };

        final void connectDevice() {
            // The top activity is kept in a field because autoHideDialog and both connection
            // callbacks use it later; the cast expects it to be an AppActivity.
            topActivity = (AppActivity) ActivityManager.getInstance().getTopActivity();
            topActivity.showDialogMsg(R.string.connect_ing);
            SDKUtils.getInstance().connectDevice(mDeviceInfo, new SDKUtils.ConnectListener() {
                @Override
                public void onConnected() {
                    // Cancelling the pending fallback stops it from hiding a later dialog or
                    // showing a false error.
                    topActivity.removeCallbacks(autoHideDialog);
                    topActivity.hideDialog();
                    dismiss();
                    // Registers the device with the app SDK using the pid as a string and the
                    // classic address; the Bluetooth name is passed for both of the last two
                    // arguments.
                    YSAppSDK.getInstance().appDevice(String.valueOf(mDeviceInfo.getPid()), mDeviceInfo.getClassicsAddress(), mDeviceInfo.getBleName(), mDeviceInfo.getBleName());
                    startActivity(DeviceActivity.class);
                }

                @Override
                public void onConnectFailed() {
                    topActivity.removeCallbacks(autoHideDialog);
                    topActivity.hideDialog();
                    DialogUtils.showError(getContext(), R.string.connect_failed);
                }
            });
            // 15 * 1000 gives a 15000 ms delay before autoHideDialog runs, unless a callback
            // removes it first.
            topActivity.postDelayed(autoHideDialog, 15 * 1000);

        }


        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

}
