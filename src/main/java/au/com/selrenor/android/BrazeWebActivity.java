/*
 * Reads the page address from the launch intent, closes at once when there is none, and otherwise
 * loads it in a WebView. The WebView's client keeps followed links inside the view and copies each
 * loaded page's title to the action bar. Back steps through the WebView history before leaving the
 * screen.
 */
package au.com.selrenor.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * Shows the web page at the "PageURL" extra (a remote-config banner link from the home tiles)
 * inside the app; links within it open here too. Without a URL the screen closes.
 */
public class BrazeWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_braze_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra("PageURL");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = findViewById(R.id.braze_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Pages without a title keep the previous title rather than blanking it.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }
        });
        webView.loadUrl(url.trim());
    }

    @Override
    public void onBackPressed() {
        // webView stays null when onCreate finished early for a missing URL, so back then just
        // closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
