/*
 * Opens a web page under a title bar, and the back button closes the screen.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

/**
 * 网页：TITLE 为标题；有 url 时打开它，否则按标题打开协议/关于我们页面。
 * X5 内核不可用时落到系统 WebView，这里直接用系统 WebView。
 */
public class X5WebViewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        String title = getIntent().getStringExtra("TITLE");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        // When no url extra is given, the page is chosen by an exact title match. Any other title,
        // a missing one included, opens the about page.
        if (url == null) {
            if ("用户使用协议".equals(title)) {
                url = "https://app.example/static/app/dist/#/userAgreement";
            } else if ("隐私政策".equals(title)) {
                url = "https://app.example/static/app/dist/#/privacyPolicy";
            } else {
                url = "https://app.example/static/app/dist/#/aboutUs";
            }
        }
        webView = findViewById(R.id.web_view);
        // 页面是 #/ 路由的单页应用，需要 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }
}
