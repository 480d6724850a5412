/*
 * Exposes methods that page JavaScript calls through the WebView bridge. Opening a link in a new
 * window is routed by scheme. navto and goto go to the navigation controller on the UI thread, and
 * file and http URIs go straight to the controller. Any other URI is offered to other apps through
 * the external intent handler, with the overlay id passed for analytics. Touch events and scroll
 * queries from the page are passed unchanged to the handler given at construction.
 */
package fr.evtara.journal.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Bridge interface used so that java methods can be called from javascript.
 * Events received from javascript are forwarded to the {@link JavascriptEventHandler}.
 */
public class DpsWebViewJavascriptInterface
{

    /**
     * Never null after construction; every event and scroll query is forwarded to it.
     */
    private JavascriptEventHandler _handler;
    /**
     * May be null; it is only used as the analytics id for URIs handed to other apps.
     */
    private String _webOverlayId;

    @Inject
    NavigationController _navigationController;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    ThreadUtils _threadUtils;


    /**
     * Sets up the interface.
     *
     * @param handler The handler for the class that instantiated this javascript interface, must not be null.
     * @param overlayId The id of the web overlay, used for analytics.
     */
    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String overlayId)
    {
        // Injection happens before the null check, so a null handler is still injected into and
        // then throws.
        MainApplication.getApplication()
                        .getApplicationGraph()
                        .inject(this);

        if (handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }

        this._handler = handler;
        this._webOverlayId = overlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(final String uriText)
    {
        // Null or empty text is ignored without logging.
        if (!Strings.isNullOrEmpty(uriText))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", uriText);

            final Uri uri = Uri.parse(uriText);

            // Scheme matching ignores case, so NAVTO and navto take the same path.
            if ("navto".equalsIgnoreCase(uri.getScheme()))
            {
                // Bridge methods are called on a WebView background thread, so controller
                // navigation is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            }
            else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri))
            {
                // Unlike the navto and goto branches, this call is not posted to the UI thread.
                _navigationController.handleUri(uri, true);
            }
            else //here we cannot handle the uri itself: let Android find an application to handle it.
            {
                // A false result means no activity accepted the URI, and that is only logged.
                if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW))
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uriText);
                }
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String type, int initialX, int initialY, int currentX, int currentY, boolean consumed)
    {
        // Only the initial position is logged; the current coordinates are forwarded but not
        // shown.
        DpsLog.d(DpsLogCategory.JS_BRIDGE,
                "received event! Type: [%s], Position: [%d, %d], consumed: %s",
                type,
                initialX,
                initialY,
                consumed);

        _handler.onJSEvent(type, initialX, initialY, currentX, currentY, consumed);
    }


    @JavascriptInterface
    public boolean api15CanScroll(int dx, int dy, int orientation, int source)
    {
        // The handler's answer is returned synchronously to the calling script.
        return _handler.canScroll(dx, dy, orientation, source);
    }

}
