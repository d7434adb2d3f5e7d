// Stand-in for the com.hjq.base BaseDialog: a dialog made by a Builder that owns its content view.
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.R;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.action.AnimAction;
import com.hjq.base.action.HandlerAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.hjq.base BaseDialog: a dialog made by a Builder that owns its content view.
 */
public class BaseDialog extends AppCompatDialog implements AnimAction {

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    BaseDialog(Builder<?> builder) {
        super(builder.mContext, R.style.Theme_AppCompat_Light_Dialog);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // From show to dismiss the dialog watches its activity and is dismissed when the activity
        // pauses to finish (before the screen below resumes) or is destroyed.
        Activity activity = findActivity(builder.mContext);
        LifecycleEventObserver closeWithActivity = (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY || (event == Lifecycle.Event.ON_PAUSE && activity.isFinishing())) dismiss();
        };
        setOnShowListener(d -> {
            if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().addObserver(closeWithActivity);
            for (OnShowListener l : builder.mShowListeners) l.onShow(this);
        });
        setOnDismissListener(d -> {
            if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().removeObserver(closeWithActivity);
            for (OnDismissListener l : builder.mDismissListeners) l.onDismiss(this);
        });
    }

    /** The activity a context stands for, or null */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements HandlerAction, View.OnClickListener {

        private final Context mContext;
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle;
        private int mGravity = Gravity.CENTER;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        /** Inflates the layout at once, so findViewById works before create() */
        public B setContentView(@LayoutRes int id) {
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            mAnimStyle = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        /** false: neither back nor an outside touch closes the dialog */
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        /** Sends clicks on these views to onClick */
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

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public Activity getActivity() {
            return findActivity(mContext);
        }

        /** The window takes the content's layout_width and wraps its height */
        public BaseDialog create() {
            mDialog = new BaseDialog(this);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(mGravity);
            if (mAnimStyle != 0) window.setWindowAnimations(mAnimStyle);
            window.setLayout(mContentView.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return mDialog;
        }

        public BaseDialog show() {
            if (mDialog == null) create();
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) mDialog.dismiss();
        }

        public BaseDialog getDialog() {
            return mDialog;
        }
    }
}
