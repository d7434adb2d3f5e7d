/*
 * Provides a dialog builder with a title, a slot for custom content, and confirm and cancel
 * buttons, which subclasses extend to add their own views and click handling. The constructor
 * inflates the frame and binds its views, so each setter works on them straight away. The setters
 * return B so a subclass's chained calls keep its own type.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.selviro.ggpro.R;

/**
 *    desc   : 带标题和确定/取消按钮的对话框框架
 */
public final class CommonDialog {

    /**
     * The casts to B hold only when each subclass passes itself as B.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        private final ViewGroup mContainerLayout;
        private final TextView mTitleView;
        private final TextView mCancelView;
        private final View mLineView;
        private final TextView mConfirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.common_dialog);
            setAnimStyle(BaseDialog.ANIM_IOS);
            mContainerLayout = findViewById(R.id.fl_ui_container);
            mTitleView = findViewById(R.id.tv_ui_title);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            mLineView = findViewById(R.id.v_ui_line);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            // Both buttons are routed to the builder's onClick, which subclasses override to act
            // on them.
            setOnClickListener(R.id.tv_ui_confirm, R.id.tv_ui_cancel);
        }

        /**
         * 设置内容布局，放在标题和按钮之间
         */
        public B setCustomView(@LayoutRes int id) {
            // Each call adds one more view to the container; passing the parent with attach set to
            // false keeps the inflated layout's own layout params.
            mContainerLayout.addView(LayoutInflater.from(getContext()).inflate(id, mContainerLayout, false));
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            // A null or empty title collapses the title row, so the content sits at the top.
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return (B) this;
        }

        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        /**
         * null or empty hides the cancel button
         */
        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
            mCancelView.setVisibility(visibility);
            // The divider is shown or hidden together with the cancel button, so the two always
            // match.
            mLineView.setVisibility(visibility);
            return (B) this;
        }

        /**
         * 点击按钮后关闭对话框
         */
        public void autoDismiss() {
            dismiss();
        }
    }
}
