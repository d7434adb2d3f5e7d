// Stand-in for the com.hjq.base BasePopupWindow: a PopupWindow made by a Builder that owns its content view.
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

/**
 * Stand-in for the com.hjq.base BasePopupWindow: a PopupWindow made by a Builder that owns its content view.
 */
public class BasePopupWindow extends PopupWindow {

    BasePopupWindow(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private BasePopupWindow mPopupWindow;
        private View mContentView;
        private int mAnimStyle;
        private int mGravity = Gravity.CENTER;
        private boolean mOutsideTouchable = true;
        private float mDimAmount;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            return (B) this;
        }

        /** false: outside touches neither close the popup nor reach it; they go to the screen behind */
        public B setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return (B) this;
        }

        /** Dims the screen behind while shown (0: no dim) */
        public B setBackgroundDimAmount(float amount) {
            mDimAmount = amount;
            return (B) this;
        }

        public B setOnClickListener(@IdRes int... ids) {
            for (int id : ids) findViewById(id).setOnClickListener(this);
            return (B) this;
        }

        @Override
        public void onClick(View view) {}

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public Activity getActivity() {
            return BaseDialog.findActivity(mContext);
        }

        public void startActivity(Class<? extends Activity> clazz) {
            mContext.startActivity(new Intent(mContext, clazz));
        }

        /** Made on first use; it takes the content's layout_width and wraps its height */
        public BasePopupWindow getPopupWindow() {
            if (mPopupWindow == null) {
                mPopupWindow = new BasePopupWindow(mContext);
                mPopupWindow.setContentView(mContentView);
                mPopupWindow.setWidth(mContentView.getLayoutParams().width);
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setOutsideTouchable(mOutsideTouchable);
                mPopupWindow.setFocusable(mOutsideTouchable);
                if (mAnimStyle != 0) mPopupWindow.setAnimationStyle(mAnimStyle);
            }
            return mPopupWindow;
        }

        /** Shows the popup in parent's window at the gravity set */
        public void showAtLocation(View parent) {
            PopupWindow popup = getPopupWindow();
            popup.showAtLocation(parent, mGravity, 0, 0);
            if (mDimAmount > 0) {
                View root = popup.getContentView().getRootView();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = mDimAmount;
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, params);
            }
        }

        public void dismiss() {
            if (mPopupWindow != null) mPopupWindow.dismiss();
        }
    }
}
