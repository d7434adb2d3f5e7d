/*
 * Builds a small popup menu anchored to the top right, with two entries, edit name and find
 * device, drawn on an arrow-shaped background. Tapping either entry first dismisses the popup,
 * then passes the popup window to the matching callback of the listener. setListener has to be
 * called before any tap, because onClick calls mListener directly.
 */
package com.selviro.ggpro.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.hjq.base.BasePopupWindow;
import com.hjq.base.action.AnimAction;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.other.ArrowDrawable;

public final class DeviceMenuPopup {

    public interface OnListener<T> {
        void onEditName(BasePopupWindow window);

        void onFindDevice(BasePopupWindow window);
    }

    public static final class Builder
            extends BasePopupWindow.Builder<Builder> {

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.device_menu_pop);

            // 描边尖角布局根view
            View root_view = findViewById(R.id.root_view);
            setGravity(Gravity.TOP | Gravity.RIGHT);
            setAnimStyle(AnimAction.ANIM_IOS);
            // The arrow points up from the right edge, matching the TOP | RIGHT gravity above, and
            // the background is applied to root_view with a shadow sized from the dp_10 dimension.
            new ArrowDrawable.Builder(context)
                    .setArrowOrientation(Gravity.TOP)
                    .setArrowGravity(Gravity.RIGHT)
                    .setShadowSize((int) getResources().getDimension(R.dimen.dp_10))
                    .setBackgroundColor(0xFFF8FFDF)
                    .apply(root_view);

            setOnClickListener(R.id.layout_edit_name, R.id.layout_find_device);
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Dismissal comes before dispatch, so each callback gets a window that is already
            // closing.
            dismiss();

            if (view.getId() == R.id.layout_edit_name) {
                mListener.onEditName(getPopupWindow());
            } else if (view.getId() == R.id.layout_find_device) {
                mListener.onFindDevice(getPopupWindow());
            }

        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
