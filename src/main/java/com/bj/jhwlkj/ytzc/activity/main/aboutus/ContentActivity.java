/*
 * Shows a web page full screen: the title bar shows the "title" extra, the WebView loads the "url"
 * extra with JavaScript turned on, and the return area closes the page.
 */
package com.bj.jhwlkj.ytzc.activity.main.aboutus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;

/**
 * 描述：网页内容页面，标题栏显示 extra "title"，WebView 加载 extra "url"
 */
public class ContentActivity extends BaseActivity {

    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_web);

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wv_content = findViewById(R.id.wv_content);
        // JavaScript is on so that pages whose content is built by scripts render as they would in
        // a browser.
        wv_content.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页面打开
        wv_content.setWebViewClient(new WebViewClient());
        wv_content.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed with the activity, so its page, timers and memory are released
        // when the screen closes.
        wv_content.destroy();
        super.onDestroy();
    }
}
