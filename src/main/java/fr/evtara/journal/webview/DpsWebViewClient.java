/*
 * Intercepts page navigation: unresolvable URIs are blocked, navto and goto schemes go to the
 * navigation controller, and other URIs load normally. Around each page load it reads bridge
 * scripts from the app assets and runs them in the page. An early script runs when loading starts;
 * the main bridge, a DOM walker and a new-window script run when it finishes, and then the hosting
 * view is told the page is done. about:blank gets no scripts in either callback.
 */
package fr.evtara.journal.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

/**
 * WebViewClient that routes navto and goto URIs to the navigation controller and blocks URIs that cannot be resolved.
 * When a page is loaded it injects the javascript event bridge scripts from the assets (webview/adobe_event_bridge_early.js,
 * webview/adobe_event_bridge.js and others) into the page. The bridge sends events back to java, where they are processed
 * by DpsWebViewJavascriptInterface.
 */
public class DpsWebViewClient extends WebViewClient
{

    @Inject
    NetworkUtils _networkUtils;
    @Inject
    NavigationController _navigationController;


    public DpsWebViewClient()
    {


        // Injection runs in the constructor, so both fields are set before the WebView can call
        // back. getAppContext() must return the MainApplication instance, or the cast throws.
        MainApplication application = (MainApplication) MainApplication.getAppContext();
        application.getApplicationGraph()
                    .inject(this);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {

        // Returning true cancels the WebView's own load, so blocking is the default; only the
        // final branch lets a URI load.
        boolean override = true;
        Uri uri = Uri.parse(url);
        // Resolvability is checked first, so a navto or goto URI that fails the check is blocked
        // without reaching the controller.
        if (!UriUtils.isResolvableUri(uri, _networkUtils))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        }
        else if ("navto".equalsIgnoreCase(uri.getScheme()))
        {
            this._navigationController.handleNavToUri(uri);
        }
        else if ("goto".equalsIgnoreCase(uri.getScheme()))
        {
            this._navigationController.handleGoToUri(uri);
        }
        else
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            override = false;
        }

        return override;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s",
                errorCode,
                description,
                failingUrl);
        // The base call keeps the WebView's default error handling after the error is logged.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // A blank placeholder page is excluded, so it never receives the early bridge script.
        if (!url.equals("about:blank"))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);

            String javaScript = readFile(view, "webview/adobe_event_bridge_early.js");
            injectJavascript(view, javaScript);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);

        // Unlike the log above, which runs for every URL, the injection below is skipped for
        // about:blank.
        if (!url.equals("about:blank"))
        {
            /*
             * Install the java script bridge.
             */
            String javaScript = readFile(view, "webview/adobe_event_bridge.js");

            // tell the script whether the device runs on API level 15 or lower.
            final String IS_API_15_VALUE_TO_REPLACE = "VALUE_FROM_JAVA__IS_API_15";
            // JELLY_BEAN is API 16, so this is true on API 15 and below. For example, on API 15
            // every occurrence of the placeholder in the script becomes the literal true.
            boolean isApi15 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
            String replacement = isApi15 ? "true" : "false";
            javaScript = javaScript.replace(IS_API_15_VALUE_TO_REPLACE, replacement);

            // <- API 15 hack end
            injectJavascript(view, javaScript);

            // Walk the DOM elements of the page.
            javaScript = readFile(view, "webview/adobedps_walk_dom_elements.js");
            // Scripts run in the order they are injected: bridge first, then the DOM walker, then
            // the new-window script.
            injectJavascript(view, javaScript);

            javaScript = readFile(view, "webview/adobedps_new_windows.js");
            injectJavascript(view, javaScript);

            // The view must be a DpsAbstractWebView, or this cast throws ClassCastException. It is
            // notified only after all scripts have been injected.
            DpsAbstractWebView dpsAbstractWebView = (DpsAbstractWebView) view;
            dpsAbstractWebView.onPageFinished();

        }

    }

    @SuppressLint(value =
                          { "NewApi" })
    private void injectJavascript(WebView view, String javaScript)
    {
        // evaluateJavascript exists only from KitKat (API 19), so earlier releases run the script
        // by loading a javascript: URL instead; this is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            view.loadUrl("javascript:" + javaScript);
        }
        else
        {
            view.evaluateJavascript(javaScript, null);
        }
    }

    private String readFile(WebView view, String file)
    {
        // Closer closes every registered stream in the finally block, whether reading succeeds or
        // throws.
        Closer closer = Closer.create();
        String result = null;
        try
        {
            InputStream inputStream = closer.register(view.getContext()
                                                          .getAssets()
                                                          .open(file));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            // The asset is decoded as UTF-8 and read whole into one string.
            result = CharStreams.toString(inputStreamReader);
        }
        catch (IOException e)
        {
            // On a read failure the error is logged and null is returned to the caller.
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", file);
        }
        finally
        {
            try
            {
                // Errors while closing are ignored, so any text already read is still returned.
                closer.close();
            }
            catch (IOException ignored)
            {

            }
        }

        return result;
    }

}
