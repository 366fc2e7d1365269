/*
 * Shows the web page named by the intent's "url" extra inside the app, with the up navigation of
 * the shared base screen.
 */
package com.bralarix.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralarix.R;

/**
 * Shows the page of the "url" extra, such as the partner's terms.
 */
public class WebViewActivity extends OFCustomActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this view, not in a browser
        webView.setWebViewClient(new WebViewClient());
        // The caller must set the "url" extra. The page loads in the background after onCreate
        // returns.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
