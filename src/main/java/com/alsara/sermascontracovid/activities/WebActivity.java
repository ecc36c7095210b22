package com.alsara.sermascontracovid.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alsara.sermascontracovid.R;

/**
 * Web activity
 * - Show a simple web activity navigator
 */
public class WebActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_news);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.webview);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);

        prepareWebView();

        loadWeb();
    }

    /**
     * Prepare webview to hide the loading indicator when the page is loaded
     */
    private void prepareWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingIndicator.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Load web with some initial url
     */
    private void loadWeb() {
        // A missing or empty "url" extra loads the default page.
        String url = getIntent().getStringExtra("url");
        if (url == null || url.length() == 0) {
            url = "https://covid-project.example/2020/";
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first, and only leaves the activity when there is no
        // earlier page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
