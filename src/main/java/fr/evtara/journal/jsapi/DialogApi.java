/*
 * Handles "dialogService" calls from JavaScript. call reads a method name and a URL from the
 * action data. "open" starts WebViewActivity from the current activity with the URL as an extra,
 * and "openExternal" passes the parsed URI to the injected ExternalIntentHandler. getInitJson only
 * announces the service path. Unknown methods and missing keys are logged, never thrown.
 */
package fr.evtara.journal.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.WebViewActivity;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService
{
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler)
    {
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName()
    {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            json.put("path", getName());
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            json = null;
        }

        // Null is returned when the init JSON cannot be built.
        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // getString throws when "method" or "url" is absent, so both keys are required, even
            // for unsupported methods. The catch below logs the action and drops it.
            final String method = action.data.getString("method");
            final String url = action.data.getString("url");

            if(method.equals("open"))
            {
                openUrl(url);
            }else if(method.equals("openExternal"))
            {
                _externalIntentHandler.handleUri(Uri.parse(url));
            }else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException ex)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    private void openUrl(String url)
    {
        final Activity currentActivity = MainApplication.getCurrentActivity();

        if(currentActivity != null)
        {
            final Intent intent = new Intent(currentActivity, WebViewActivity.class);

            intent.putExtra("url", url);
            // REORDER_TO_FRONT brings an already running WebViewActivity in the task to the front
            // instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            currentActivity.startActivity(intent);
        }else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
