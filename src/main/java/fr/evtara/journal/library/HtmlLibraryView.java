/*
 * A WebView that hosts the library page from the app assets with a JavaScript bridge, pinch zoom
 * and wide-viewport settings. The constructor injects dependencies and applies settings.
 * onFinishInflate registers the bridge and clients and then starts the load. Navigation to schemes
 * other than file and http is passed to the external intent handler, and load errors are only
 * logged.
 */
package fr.evtara.journal.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.jsapi.LibraryApiMediator;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.web.DpsWebChromeClient;
import fr.evtara.journal.web.WebViewUtils;

import javax.inject.Inject;

public class HtmlLibraryView extends WebView {
	
	@Inject
	WebViewUtils _webViewUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;

	@SuppressLint("NewApi")
	public HtmlLibraryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        // Depends on the inject call just above having set _webViewUtils.
        _webViewUtils.applyViewerConfig(this);

		// setAllowUniversalAccessFromFileURLs only exists from API 16, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Lets scripts on pages loaded from file URLs make requests to any origin.
			getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

        // Settings for documents with full page views
        getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, the page is laid out at its own width and then zoomed out
        // to fit the view.
        getSettings().setUseWideViewPort(true);

        // Zoom and Pinch
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled; only the on-screen zoom buttons are hidden.
        getSettings().setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        loadUrl("file:///android_asset/library/index.html");

        // Disable long click
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press so no text selection or context menu starts.
                return true;
            }
        });
        setLongClickable(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Errors are only logged; the WebView keeps its default error handling.
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URIs that are neither file nor http are handed to the external intent handler;
                // everything else is loaded by the WebView
                boolean handled = false;
                Uri uri = Uri.parse(url);
                // Example: mailto:x goes to the handler, while an http or file URL skips it.
                if (!UriUtils.isFileUri(uri) && !UriUtils.isHttpUri(uri)) {
                    // If the handler declines, handled stays false and the WebView tries to load
                    // the URL itself.
                    handled = _externalIntentHandler.handleUri(uri);
                }

                if (handled) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
                } else {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                }

                return handled;
            }

        });

        // Enable JS alerts
        DpsWebChromeClient chromeClient = new DpsWebChromeClient();
        // Alerts raised by the library page are shown only because this flag is set on the chrome
        // client.
        chromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(chromeClient);
    }
}
