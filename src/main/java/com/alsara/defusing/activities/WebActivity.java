/*
 * Shows a web page in a full-screen WebView and opens a redirect notice dialog on top of it. A
 * spinner stays visible until a page finishes loading. The address comes from the "url" intent
 * extra, and when that is absent the locale-based link is used. The back key steps through the
 * WebView's history before it leaves the activity.
 */
package com.alsara.defusing.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;
import com.alsara.defusing.apputils.Utils;
import com.alsara.defusing.model.Constants;

public class WebActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar loadingIndicator;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_news);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.webview);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        // The indicator is made visible here and only onPageFinished hides it.
        loadingIndicator.setVisibility(View.VISIBLE);
        showAlert();
        // The client is installed before loadWeb so that the finish callback of the first page is
        // caught.
        prepareWebView();
        loadWeb();
    }

    private void showAlert ()
    {
        Utils.doDialog(this,
                getResources().getString(R.string.WebRedirectingTitle),
                getResources().getString(R.string.WebRedirectingMessage),
                getResources().getString(R.string.WebRedirectingOK));
    }

    private void prepareWebView ()
    {
        // With a WebViewClient set, links that are followed load inside this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url)
            {
                // Later page loads do not show the indicator again; it only covers the first load.
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void loadWeb ()
    {
        String defaultURL = Constants.webResourcesUrlEnglish;
        // This uses the same language rule as StartActivity.goToNews: "es" gives the Spanish news
        // URL and anything else gives the English resources URL.
        String redirectLink = Utils.getCurrentLocale().getLanguage().equalsIgnoreCase("ES")
                ? Constants.webNewsUrlSpanish
                : defaultURL;

        String url = getIntent().getStringExtra("url");

        // A missing or empty "url" extra falls back to the locale-based link.
        if (url == null || url.length() == 0)
        {
            url = redirectLink;
        }

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed ()
    {
        // Back moves through the pages visited inside the WebView first, and only closes the
        // activity when there is no history left.
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }
}
