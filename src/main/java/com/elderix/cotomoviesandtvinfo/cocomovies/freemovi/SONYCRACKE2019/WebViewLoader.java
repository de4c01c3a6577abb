package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the subtitle site's home page in the given WebView, JavaScript on, and calls back once
 * the page has finished loading.
 */
public class WebViewLoader {

    public WebViewLoader(Context context, WebView webView, final Callback callback) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onFinished();
            }
        });
        webView.loadUrl("https://subscene.com");
    }

    public interface Callback {
        void onFinished();
    }
}
