/*
 * Routes web page console output into the app log at a matching level, and silences JavaScript
 * alert dialogs unless they are enabled. It also answers database quota requests by granting a
 * fixed multiple of the estimated size. Each console message is logged with its source and line,
 * then reported as handled.
 */
package fr.evtara.journal.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient
{

    // The new quota is this multiple of the estimated database size.
    private final static long QUOTA_MULTIPLIER = 2L;
    /**
     * False by default, so alerts are logged and auto-confirmed until setJsAlertsEnabled(true) is
     * called.
     */
    private boolean _jsAlertsEnabled = false;


    @Override
    public boolean onConsoleMessage(ConsoleMessage msg)
    {
        String messageFormat = "%s\n    at %s:%s";
        // Levels are checked in the order ERROR, LOG, WARNING; TIP, DEBUG and any other level fall
        // through to debug logging.
        if (ConsoleMessage.MessageLevel.ERROR.equals(msg.messageLevel()))
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, messageFormat, msg.message(), msg.sourceId(), msg.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.LOG.equals(msg.messageLevel()))
        {
            DpsLog.i(DpsLogCategory.WEBVIEW, messageFormat, msg.message(), msg.sourceId(), msg.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.WARNING.equals(msg.messageLevel()))
        {
            DpsLog.w(DpsLogCategory.WEBVIEW, messageFormat, msg.message(), msg.sourceId(), msg.lineNumber());
        }
        else
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, messageFormat, msg.message(), msg.sourceId(), msg.lineNumber());
        }
        // Returning true tells the WebView the message was handled, so its default console output
        // is skipped.
        return true;


    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        boolean consumed = true;
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        // When alerts are disabled, confirming the result unblocks the page's alert() call, and
        // returning true suppresses the system dialog. Returning false lets the WebView show its
        // own dialog.
        if (!_jsAlertsEnabled)
        {
            // take care of alert dialog here
            result.confirm();
        }
        else
        {
            //else show a system alert dialog
            consumed = false;
        }
        return consumed;
    }


    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {


        // Only the estimate is used; currentQuota and totalUsedQuota play no part in the new
        // quota.
        quotaUpdater.updateQuota(QUOTA_MULTIPLIER * estimatedSize);


    }


    public void setJsAlertsEnabled(boolean jsAlertsEnabled)
    {
        this._jsAlertsEnabled = jsAlertsEnabled;
    }
}
