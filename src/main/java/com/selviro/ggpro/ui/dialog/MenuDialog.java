/*
 * Builds a bottom-sheet dialog that lists any objects by their toString text, with an optional
 * message above and a cancel button. A row tap dismisses the dialog and then reports the position
 * and item to the listener; cancel dismisses and calls onCancel. The listener is optional and can
 * be set before or after the list.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppAdapter;

import java.util.List;

/**
 *    desc   : 菜单选择对话框
 */
public final class MenuDialog {

    /**
     * Raw List and OnListener types are used, so the item type given to onSelected is not checked
     * against the list's contents.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView mMsgView;
        private final MenuAdapter mAdapter;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setGravity(Gravity.BOTTOM);
            setAnimStyle(BaseDialog.ANIM_BOTTOM);

            mMsgView = findViewById(R.id.tv_menu_msg);
            RecyclerView recyclerView = findViewById(R.id.rv_menu_list);
            mAdapter = new MenuAdapter(context);
            // The dialog is dismissed before the listener runs, so getDialog hands over a dialog
            // that is already closing.
            mAdapter.setOnItemClickListener((rv, itemView, position) -> {
                dismiss();
                if (mListener != null) {
                    // mListener is read at tap time, so a listener set after setList still
                    // receives the selection.
                    mListener.onSelected(getDialog(), position, mAdapter.getItem(position));
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(mAdapter);
            setOnClickListener(R.id.tv_menu_cancel);
        }

        public Builder setList(List data) {
            // Any list of objects works here, since each row shows the item's toString.
            mAdapter.setData(data);
            return this;
        }

        /**
         * 菜单上方的提示文字
         */
        public Builder setMsg(CharSequence text) {
            mMsgView.setText(text);
            // A null or empty message hides the line above the menu.
            mMsgView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Only the cancel id is registered for clicks, so no other view reaches this method.
            if (view.getId() == R.id.tv_menu_cancel) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    private static final class MenuAdapter extends AppAdapter<Object> {

        private MenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            private final TextView mTextView;

            ViewHolder() {
                super(R.layout.menu_item);
                mTextView = findViewById(R.id.tv_menu_text);
            }

            @Override
            public void onBindView(int position) {
                // Items must not be null, because each row calls toString on its item.
                mTextView.setText(getItem(position).toString());
            }
        }
    }

    /**
     * onCancel has an empty default, so a listener needs to implement only onSelected.
     */
    public interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        void onSelected(BaseDialog dialog, int position, T t);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
