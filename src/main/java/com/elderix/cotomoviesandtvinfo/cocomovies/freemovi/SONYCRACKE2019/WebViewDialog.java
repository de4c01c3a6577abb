/*
 * AlertDialog builder whose content is a WebView that starts loading the given URL when the
 * builder is constructed; the caller still has to create and show the dialog.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

public class WebViewDialog extends AlertDialog.Builder {
    public WebViewDialog(Context context, String url){
        super(context);
        WebView view = new WebView(context);
        view.loadUrl(url);
        setView(view);
    }
}
