/*
 * Builds a dialog in which the user picks a key function from a scrolling picker and gets back the
 * chosen function code. The constructor builds the list of function codes for the current SDK,
 * turns each code into a text label and scrolls the picker to the current function's row.
 * functionDataList and the layout manager's picked position are shared with onClick, which maps
 * the picked row back to a code. OnListener is told of confirm or cancel after the dialog is
 * dismissed.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppAdapter;
import com.selviro.ggpro.manager.PickerLayoutManager;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;

import java.util.ArrayList;

/**
 *    desc   : 按键功能选择对话框
 */
public final class KeySettingDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final RecyclerView mKeyFunctionView;
        private final PickerAdapter mKeyFunctionAdapter;
        private final PickerLayoutManager mKeyFunctionManager;
        /**
         * The function codes shown as picker rows; a code's index in this list is its row number.
         */
        private ArrayList<Integer> functionDataList ;

        private OnListener mListener;

        /**
         * currentFunction is a function code, not a row; its row is looked up in functionDataList
         * below.
         */
        public Builder(Context context, int currentFunction) {
            super(context);

            setCustomView(R.layout.key_setting_dialog);

            setCancel(null);

            mKeyFunctionView = findViewById(R.id.rv_key_function);
            mKeyFunctionAdapter = new PickerAdapter(context);
            functionDataList=new ArrayList<>();
            // Each entry is a function code whose list position is its picker row. The labels must be
            // filled in the same order for labels and codes to line up.
            if (SDKUtils.getInstance().isLanXun()) {
                functionDataList.add(0);
                functionDataList.add(1);
                functionDataList.add(2);
                functionDataList.add(3);
                functionDataList.add(4);
                functionDataList.add(5);
                functionDataList.add(6);
                functionDataList.add(7);
                functionDataList.add(8);
                functionDataList.add(9);
            } else if (SDKUtils.getInstance().isJieLi()){
                functionDataList.add(0);
                functionDataList.add(3);
                functionDataList.add(5);
                functionDataList.add(9);
                functionDataList.add(10);
                functionDataList.add(4);
                functionDataList.add(6);
                functionDataList.add(7);
                functionDataList.add(8);
            }

            // 这几种设备额外提供功能 12
            if (SDKUtils.getInstance().getCurrentDevice().getPid() == 3
                    || SDKUtils.getInstance().getCurrentDevice().getPid() == 2
                    || SDKUtils.getInstance().getCurrentDevice().getPid() == 4){
                // Code 12 is appended after either SDK list, so it is always the last row when
                // present.
                functionDataList.add(12);
            }

            // Stays 0, the first row, when currentFunction is not in the list. For example, JieLi
            // with currentFunction 9 sets it to 3.
            int currentIndex = 0;

            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < functionDataList.size(); i++) {
                if (currentFunction == functionDataList.get(i))  currentIndex = i;
                // The SDK check is repeated for each row, so LanXun rows take their string
                // resource from getKeyLxFunctionStr and all others from getKeyFunctionStr.
                if (SDKUtils.getInstance().isLanXun())
                    labels.add(getString(MyUtils.getKeyLxFunctionStr(functionDataList.get(i))));
                else
                    labels.add(getString(MyUtils.getKeyFunctionStr(functionDataList.get(i))));
            }

            // The labels list is built in the same order as functionDataList, so row i of the
            // adapter shows the label for code i.
            mKeyFunctionAdapter.setData(labels);

            // The constructor creates this manager, and onClick later reads the picked row from
            // it.
            mKeyFunctionManager = new PickerLayoutManager.Builder(context).build();
            mKeyFunctionView.setLayoutManager(mKeyFunctionManager);
            mKeyFunctionView.setAdapter(mKeyFunctionAdapter);

            // 滚动到当前功能所在位置
            mKeyFunctionView.scrollToPosition(currentIndex);
        }

        /**
         * Returns this builder so calls can be chained.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                // The dialog is dismissed before the null check, so confirm closes it even with no
                // listener set.
                dismiss();

                if (mListener == null) {
                    return;
                }

                // Passes the function code at the picked row, not the row number. For example, the
                // third JieLi row gives 5.
                mListener.onSelected(getDialog(), functionDataList.get(mKeyFunctionManager.getPickedPosition()));
            } else if (viewId == R.id.tv_ui_cancel) {
                // Cancel also closes the dialog first and only then calls the listener, if there
                // is one.
                dismiss();

                if (mListener == null) {
                    return;
                }

                mListener.onCancel(getDialog());
            }
        }

        /**
         * Holds the label strings for the picker, one text row per label.
         */
        private static final class PickerAdapter extends AppAdapter<String> {

            private PickerAdapter(Context context) {
                super(context);
            }

            @NonNull
            @Override
            public PickerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PickerAdapter.ViewHolder();
            }

            private final class ViewHolder extends AppAdapter<?>.ViewHolder {

                private final TextView mPickerView;

                ViewHolder() {
                    super(R.layout.picker_item);
                    mPickerView = findViewById(R.id.tv_picker_name);
                }

                @Override
                public void onBindView(int position) {
                    // Shows the label at this row, which matches the function code at the same
                    // index in functionDataList.
                    mPickerView.setText(getItem(position));
                }
            }
        }

    }

    /**
     * onCancel has an empty default, so a listener only has to implement onSelected.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         *
         * @param dialog                对话框对象
         * @param function                选中的功能值
         */
        void onSelected(BaseDialog dialog, int function);

        /**
         * 点击取消时回调
         *
         * @param dialog                对话框对象
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
