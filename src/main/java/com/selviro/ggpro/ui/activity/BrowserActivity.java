/*
 * Opens the URL passed in the url extra in a WebView and shows the loaded page's title in the
 * title bar. start builds the intent; initView sets up the WebView client, and initData then loads
 * the page by reading the extra back.
 */
package com.selviro.ggpro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;

/**
 * Shows a web page (agreement, privacy policy) inside the app.
 */
public final class BrowserActivity extends AppActivity {

    /**
     * The url extra is the only input; initData reads it back under the same key.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_view);
        TextView title = findViewById(R.id.title_bar_title);
        // Links open in this screen; the page's title goes to the title bar.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load, including followed links, so the title tracks the
                // page being shown.
                title.setText(view.getTitle());
            }
        });
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getString("url"));
    }
}
