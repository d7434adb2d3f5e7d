/*
 * Lists the log files from the JieLi SDK log directory and from LogUtils in a single list, and
 * shares a tapped file as plain text through MyUtils.shareFile.
 */
package com.selviro.ggpro.ui.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.jieli.bluetooth.utils.JL_Log;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.ui.adapter.LogFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFileActivity extends AppActivity {


    TextView tv_path;
    RecyclerView recycler_view;
    LogFileAdapter mLogFileAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.log_file_activity;
    }

    @Override
    protected void initView() {
        tv_path = findViewById(R.id.tv_path);
        recycler_view = findViewById(R.id.recycler_view);
        mLogFileAdapter = new LogFileAdapter();
        mLogFileAdapter.setOnItemClickListener((adapter, view, position) -> {
            MyUtils.shareFile(this, mLogFileAdapter.getItem(position).getAbsolutePath(), "text/plain");
        });

        recycler_view.setAdapter(mLogFileAdapter);
    }

    @Override
    protected void initData() {
        String dir = JL_Log.getSaveLogPath(this);
        tv_path.setText("Dir：" + dir);
        List<File> fileList = FileUtils.listFilesInDir(dir);
        // A missing or unreadable directory gives null, which is replaced by an empty list so the
        // LogUtils files can still be added.
        if (fileList == null) fileList = new ArrayList<>();
        fileList.addAll(LogUtils.getLogFiles());
        // Reversing the combined list puts the LogUtils files first, followed by the directory
        // files in reverse listing order.
        Collections.reverse(fileList);
        mLogFileAdapter.setNewInstance(fileList);
    }
}
