/*
 * Builds a modal message dialog on top of the common dialog builder, with an optional success or
 * error icon, a message, and confirm and cancel buttons routed to a listener. The constructor
 * inflates the layout and looks up its views, the setters fill them, and create() refuses to build
 * without message text. onClick tells the two buttons apart by view id, then calls autoDismiss()
 * and, if a listener is set, the matching callback with the built dialog.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;

/**
 *    desc   : 消息对话框
 */
public final class MessageDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private final TextView mMessageView;
        private final ImageView mIvStatus;

        /**
         * May stay null, in which case a button click only runs autoDismiss() and no callback
         * fires.
         */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);
            mMessageView = findViewById(R.id.tv_message_message);
            mIvStatus = findViewById(R.id.iv_status);
            setCancelable(false);
            setAnimStyle(AnimAction.ANIM_IOS);
        }

        /**
         * true shows the success icon and false the error icon; the icon view is made visible only
         * when this is called.
         */
        public Builder setStatus(boolean status) {
            mIvStatus.setImageResource(status ? R.mipmap.ic_tips_success : R.mipmap.ic_tips_error);
            mIvStatus.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mMessageView.setGravity(gravity);
            return this;
        }

        /**
         * 设置点击回调
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * 创建对话框显示
         */
        @Override
        public BaseDialog create() {
            // Blank message text, whether never set or set to an empty value, makes create()
            // throw, so setMessage must run before create().
            if ("".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        /**
         * {@link View.OnClickListener}
         */

        @Override
        @SingleClick
        public void onClick(View v) {
            // Any click whose view id is neither the confirm nor the cancel id is ignored.
            int viewId = v.getId();
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss(); // 点击按钮后自动消失
                if (mListener == null) {
                    return;
                }
                mListener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss(); // 点击按钮后自动消失
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }

    /**
     * onCancel has an empty default body, so an implementation only has to supply onConfirm.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
