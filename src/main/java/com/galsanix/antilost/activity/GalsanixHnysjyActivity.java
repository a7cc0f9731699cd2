/*
 * Shows an event introduction from a WeChat article page inside a WebView with JavaScript enabled,
 * plus a back image that finishes the activity. HelloWebViewClient keeps links clicked on the page
 * inside the same WebView.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galsanix.antilost.R;

/**
 * GalsanixHnysjyActivity.      活动简介
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class GalsanixHnysjyActivity extends BaseActivity {
    
    private WebView webView;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galsanix_unysjy);
        webView = (WebView) findViewById(R.id.wv_unysjy_details);
        ivBack = (ImageView) findViewById(R.id.iv_common_back);
        
        // 公众号中活动介绍的路径
        String url = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN&scene=0#wechat_redirect";
        // JavaScript is turned on before loadUrl, so the page's scripts can run from the first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
        
        //请求网络，连接指定网页
        webView.loadUrl(url);
        //通过WebViewClient实例，处理回调函数
        webView.setWebViewClient(new HelloWebViewClient());
        
        // 返回按钮
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    //继承自WebViewClient的自定义类
    private class HelloWebViewClient extends WebViewClient {
       //在当前WebView中打开链接
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true tells the WebView that the app has handled
            // the navigation. The page therefore opens in this view rather than being handed to
            // another app.
            view.loadUrl(url);
            return true;
        }

    }

}
