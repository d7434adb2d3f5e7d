/*
 * Shows a local PDF file with the name passed to start as the title bar text. The path stored
 * under "data" is opened as a File and loaded once in initView, and initData has no work to do.
 */
package com.selviro.ggpro.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;

import java.io.File;

public final class PDFActivity extends AppActivity {

    public static void start(AppActivity activity, String name, String filePath) {
        Intent intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("data", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_activity;
    }

    @Override
    protected void initView() {
        PDFView pdfView = findViewById(R.id.pdfView);
        ((TextView) findViewById(R.id.title_bar_title)).setText(getString("name"));
        // The "data" extra must hold a path; a null one would make the File constructor throw.
        pdfView.fromFile(new File(getString("data"))).load();
    }

    @Override
    protected void initData() {
    }
}
