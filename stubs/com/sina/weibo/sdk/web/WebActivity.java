/*
 * Stand-in for Weibo's SDK (not served): the activity that shows a Weibo web page, with its load
 * progress bar `e` above its WebView; the plug-in's WeiboWebActivity loads the page it is opened at.
 */
package com.sina.weibo.sdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import sharex.WebRequestParams;
import sharex.WeiboWebActivity;

public class WebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public ProgressBar e;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        e = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        webView = new WebView(this);
        layout.addView(e);
        layout.addView(webView);
        setContentView(layout);
        new WeiboWebActivity(this, new WebRequestParams(getIntent().getStringExtra(EXTRA_URL)));
    }
}
