/*
 * Binds each log file to a row that shows only its file name without the directory; rows keep the
 * order of the list the caller sets.
 */
package com.selviro.ggpro.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ggpro.R;

import java.io.File;

/**
 * Log files by name.
 */
public final class LogFileAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    public LogFileAdapter() {
        super(R.layout.log_file_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, File item) {
        holder.setText(R.id.tv_file_name, item.getName());
    }
}
