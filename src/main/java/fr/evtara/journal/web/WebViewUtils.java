package fr.evtara.journal.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{

    @Inject
    public WebViewUtils()
    {
    }

    /**
     * Turns on DOM storage, the Database API and JavaScript for viewer content.
     */
    @SuppressLint(value =
                          { "SetJavaScriptEnabled", "NewApi" })
    public void applyViewerConfig(WebView webView)
    {
        // enable DOM storage for this webview
        webView.getSettings().setDomStorageEnabled(true);

        // below KITKAT the webview needs an explicit database path
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            //Required for Database API (work on API levels before KitKat only)
            File databaseDir = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
            // The path is set only below KitKat, since later versions ignore it.
            webView.getSettings().setDatabasePath(databaseDir.getPath());
        }
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);

        //enable web debugging for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            // This switch is global to every WebView in the process, and it is turned on only when
            // the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(true);
        }


    }


}
