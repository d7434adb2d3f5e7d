/*
 * Help screen that only supplies its layout. Its view setup, data loading and click handling are
 * all empty.
 */
package com.selviro.ggpro.ui.activity;

import android.view.View;

import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;

public final class HelpActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.help_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {

    }
}
