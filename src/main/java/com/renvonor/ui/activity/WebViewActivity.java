package com.renvonor.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the page of the "url" extra under a navigation bar titled with the "title" extra: adverts,
 * the FAQ and the talent terms. Links stay inside the page; back goes back through the pages
 * first, then closes the screen.
 */
public class WebViewActivity extends BaseActivity {

    NavigationBar mNavBar;
    ProgressBar mProgressBar;
    WebView mWebView;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_web_view_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar = (NavigationBar) findViewById(R.id.web_view_nav_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_pbar);
        mWebView = (WebView) findViewById(R.id.web_view);

        String title = getIntent().getStringExtra("title");
        mNavBar.titleTv.setText(title == null ? "" : title);
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets the web view load the link itself instead of handing it to a browser.
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Redirects do not always pass through shouldOverrideUrlLoading.
                if (handleUrl(url)) {
                    view.stopLoading();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        String url = getIntent().getStringExtra("url");
        Logger.d("WebView url: " + url);
        if (StringUtils.isNotBlank(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Called with every page the view is about to show. true means the screen has dealt with the
     * address and the web view must not load it. Plain pages load everything.
     */
    protected boolean handleUrl(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops page scripts and timers still running in the view.
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
