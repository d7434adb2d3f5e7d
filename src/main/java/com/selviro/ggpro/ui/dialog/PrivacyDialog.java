/*
 * Builds a consent dialog on top of the shared confirm/cancel dialog builder. The constructor sets
 * the privacy layout, the title and the agree and disagree labels. Callers then fill the message
 * view through getTextView and register an OnListener. A click on either button calls autoDismiss
 * and then tells the listener which button was pressed.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;

/**
 *    desc   : 隐私协议对话框
 */
public final class PrivacyDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final TextView mTextView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.privacy_dialog);
            setTitle(R.string.frame_privacy_title);
            setConfirm(R.string.frame_privacy_agree);
            setCancel(R.string.frame_privacy_disagree);
            // Only the two buttons close it
            setCancelable(false);
            // The id belongs to the privacy layout, so this lookup depends on setCustomView having
            // run earlier in the constructor.
            mTextView = findViewById(R.id.tv_privacy_message);
        }

        /**
         * The text view the consent text and its links go into
         */
        public TextView getTextView() {
            return mTextView;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // autoDismiss runs even when no listener is set. A click on any view other than the
            // two buttons reaches neither callback.
            autoDismiss();
            if (mListener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                // Each callback receives the dialog itself, so the listener can still act on it
                // after the click.
                mListener.onConfirm(getDialog());
            } else if (view.getId() == R.id.tv_ui_cancel) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 同意时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 不同意时回调
         */
        void onCancel(BaseDialog dialog);
    }
}
