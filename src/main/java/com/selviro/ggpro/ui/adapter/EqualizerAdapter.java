/*
 * Lists EQ presets by the names MyUtils gives them. The row at the selected position gets the
 * accent colour and the others the normal text colour.
 */
package com.selviro.ggpro.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppAdapter;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.EqInfo;

/**
 * EQ presets; one row can be highlighted.
 */
public final class EqualizerAdapter extends AppAdapter<EqInfo> {

    /**
     * -1 matches no position, so no row is highlighted until selectItem is called with a real one.
     */
    private int mSelectPosition = -1;

    public EqualizerAdapter(Context context) {
        super(context);
    }

    /**
     * Highlights that row; -1 highlights none.
     */
    public void selectItem(int position) {
        mSelectPosition = position;
        // Redraws every row, so the old highlight is cleared in the same pass that draws the new
        // one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView mNameView;

        ViewHolder() {
            super(R.layout.equalizer_item);
            mNameView = (TextView) findViewById(R.id.tv_eq_name);
        }

        @Override
        public void onBindView(int position) {
            mNameView.setText(MyUtils.getEqName(getItem(position)));
            // The highlight follows the position, not the preset, so a reordered or replaced list
            // keeps highlighting the same index.
            mNameView.setTextColor(ContextCompat.getColor(mNameView.getContext(), position == mSelectPosition
                    ? R.color.common_accent_color : R.color.screens_text));
        }
    }
}
