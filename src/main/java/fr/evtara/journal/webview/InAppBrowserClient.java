package fr.evtara.journal.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link inside this same WebView instead of handing it to another app.
 */
public class InAppBrowserClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        webView.loadUrl(url);
        return true;// consume the request as we have loaded it already
    }
}
