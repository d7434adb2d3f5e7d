/*
 * A base screen for the app's activities. onCreate runs initActivity, which sets the layout, the
 * status bar, the title bar and, if asked, EventBus registration, and then calls the subclass's
 * initView and initData in that order. startActivityForResult with a callback gives each launch
 * its own request code, and onActivityResult sends the result back to that callback once. A single
 * loading dialog is built the first time it is needed and reused after that. onDestroy hides the
 * dialog and undoes the EventBus registration.
 */
package com.selviro.ggpro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.HandlerAction;
import com.hjq.toast.ToastUtils;
import com.selviro.ggpro.R;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

/**
 *    desc   : 业务 Activity 基类
 */
public abstract class AppActivity extends AppCompatActivity implements HandlerAction, View.OnClickListener {

    /** Callbacks of startActivityForResult, by request code */
    private final SparseArray<OnActivityCallback> mActivityCallbacks = new SparseArray<>(1);
    /**
     * The first launch uses 1 and each later launch adds one, so no two pending callbacks share a
     * code during the screen's life.
     */
    private int mNextRequestCode = 1;

    /** 加载对话框 */
    private BaseDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs after super.onCreate so that the activity's window already exists.
        initActivity();
    }

    protected void initActivity() {
        // The layout must be set first, because the title bar lookup and every later findViewById
        // search this content.
        setContentView(getLayoutId());
        createStatusBarConfig().init();
        initTitleBar();
        // onDestroy calls isUseEventBus again to decide whether to unregister, so an override must
        // give the same answer both times.
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
        // initView runs before initData, so the data step can use the views that initView found.
        initView();
        initData();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 状态栏沉浸的配置
     */
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                .statusBarColor(R.color.common_accent_color)
                .fitsSystemWindows(true);
    }

    /**
     * true registers the screen on EventBus while it lives
     */
    protected boolean isUseEventBus() {
        return false;
    }

    private void initTitleBar() {
        TextView titleView = findViewById(R.id.title_bar_title);
        // Layouts without a title view skip the title bar setup. A layout that does have the title
        // view must also contain the left and right views, because listeners are set on them
        // straight away.
        if (titleView == null) {
            return;
        }
        titleView.setText(getTitle());
        findViewById(R.id.title_bar_left).setOnClickListener(this::onLeftClick);
        findViewById(R.id.title_bar_right).setOnClickListener(this::onRightClick);
    }

    /**
     * 标题栏左边：返回
     */
    public void onLeftClick(View view) {
        onBackPressed();
    }

    /**
     * 标题栏右边
     */
    public void onRightClick(View view) {}

    @Override
    public void onClick(View view) {}

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // Post-increment: the first call stores its callback under 1, the next under 2.
        int requestCode = mNextRequestCode++;
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OnActivityCallback callback = mActivityCallbacks.get(requestCode);
        // Codes this map does not know, such as those from the plain
        // startActivityForResult(Intent, int), go on to the default handling.
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The entry is removed before the callback runs, so each callback fires at most once and
        // the map holds only pending launches.
        mActivityCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    /**
     * A String extra of the intent
     */
    public String getString(String key) {
        Bundle extras = getIntent().getExtras();
        // Returns null when the intent carries no extras at all, as well as when the key is
        // missing.
        return extras == null ? null : extras.getString(key);
    }

    /**
     * A Serializable extra of the intent
     */
    public Serializable getSerializable(String key) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.getSerializable(key);
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            // Each id must belong to a view in the current layout.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void showDialog() {
        showDialogMsg(R.string.frame_loading);
    }

    /**
     * 显示加载对话框，带提示文字
     */
    public void showDialogMsg(@StringRes int id) {
        // The dialog is built once and kept. setCancelable(false) stops back presses from closing
        // it, so only hideDialog does.
        if (mDialog == null) {
            mDialog = new BaseDialog.Builder<>(this)
                    .setContentView(R.layout.loading_dialog)
                    .setCancelable(false)
                    .create();
        }
        ((TextView) mDialog.findViewById(R.id.tv_loading_message)).setText(id);
        // Calling again while the dialog is shown only changes its text.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (isShowDialog()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it does not outlive its
        // activity.
        hideDialog();
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public interface OnActivityCallback {

        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
