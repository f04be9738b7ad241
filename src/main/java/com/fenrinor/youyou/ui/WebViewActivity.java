/*
 * Shows one web page in a WebView under a title chosen by the "tag" extra. Tags "1" and "2" and
 * any unlisted value load fixed server pages, while tag "5" loads whatever "url" extra the caller
 * passed. The WebViewClient shows a progress indicator while a page loads and hands links with
 * non-web schemes to other apps. ButterKnife fills the view fields and wires the back button.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.utils.MyWebChromeClient;
import com.fenrinor.youyou.utils.util;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.webView)
    WebView webView;

    public Unbinder unbinder;
    private String mTag;
    /**
     * Keeps http and https navigation inside this WebView and routes other schemes out through an
     * intent.
     */
    WebViewClient mWebviewclient = new WebViewClient() {

        // 开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应。
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Pairs with dismissProgress in onPageFinished, so the indicator stays up until the
            // page finishes.
            util.showProgress();
        }

        // 在页面加载结束时调用。我们可以关闭loading 条，切换程序动作。
        @Override
        public void onPageFinished(WebView view, String url) {
            util.dismissProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself; returning true means the app
            // handled it.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // Otherwise allow the OS to handle it
            else {
                // If no app can handle the scheme, the exception is dropped and true is still
                // returned, so the WebView does not try to load the link either.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        unbinder = ButterKnife.bind(this);
        // The tag is compared as a string; a missing extra is null, matches no branch and falls to
        // the last branch, the help page.
        mTag = getIntent().getStringExtra("tag");
        String url = getIntent().getStringExtra("url");
        if ("1".equals(mTag)) {
            titleTv.setText(getResources().getString(R.string.about_agreement));
            url = "https://www.app.example/app_server/index.php/Api/about/agree";
        } else if ("2".equals(mTag)) {
            titleTv.setText(getResources().getString(R.string.about_intro));
            url = "https://www.app.example/app_server/index.php/Api/about/intro";

        } else if ("5".equals(mTag)) {
            // Only this branch keeps the url passed in the "url" extra; it sets the title and
            // leaves the address to the caller.
            titleTv.setText(getResources().getString(R.string.adv));
        } else {
            titleTv.setText(getResources().getString(R.string.help));
            url = "https://www.app.example/app_server/index.php/Api/about/help";
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                //允许使用js
        webSettings.setBlockNetworkImage(false);            // 是否显示图片
        webSettings.setUseWideViewPort(true);            // 自适应屏幕
        webSettings.setSupportZoom(true);                // support zoom
        webSettings.setDomStorageEnabled(true);// dom storage api
        webSettings.setPluginState(WebSettings.PluginState.ON);   //加载插件
        // Cached content is used when present, even if it is stale, and the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存:
        webSettings.setAllowFileAccess(true);                // allow access file
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // support js window open
        webSettings.setLoadsImagesAutomatically(true);            // make sure image can be loaded
        webSettings.setDefaultTextEncodingName("utf-8");        // set default encoding
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Only this later SINGLE_COLUMN call takes effect, since each call replaces the previous
        // algorithm.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The client and chrome client are attached before loadUrl so the first page load already
        // goes through them.
        webView.setWebViewClient(mWebviewclient);
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (webView != null) {
            try {
                webView.clearCache(true);
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Bound to the title back image and closes the page.
     */
    @OnClick(R.id.title_back_img)
    public void onClick() {
        finish();
    }

}
