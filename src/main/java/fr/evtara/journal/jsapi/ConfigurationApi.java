/*
 * Exposes application configuration to the page and answers whether a URL can be opened.
 * getInitJson sends the application ID, the marketing version and the viewer version under
 * "update". call handles "canOpenURL" by asking ExternalIntentHandler about the parsed URI and
 * replying with the caller's callbackId, so the page can match the answer to its request.
 */
package fr.evtara.journal.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Any JSONException leaves null as the result, not a partial object.
        JSONObject initJson = null;
        try {
            initJson = new org.json.JSONObject();
            JSONObject updateInitValues = new org.json.JSONObject();

            initJson.put("path", getName());
            updateInitValues.put("applicationID", _deviceUtils.getApplicationId());
            updateInitValues.put("applicationVersion", _deviceUtils.getMarketingVersion());
            updateInitValues.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());

            initJson.put("update", updateInitValues);

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initJson = null;
        }

        return initJson;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String methodName = action.data.getString("method");
            if (methodName.equals("canOpenURL")) {
                // getString throws when "url" or "callbackId" is missing, which sends control to
                // the catch; empty strings are caught by the check below instead.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");

                // If either value is empty, no reply is sent at all, so the page's callback is
                // never answered.
                if(!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject initJson = new org.json.JSONObject();
                    JSONObject updateInitValues = new org.json.JSONObject();

                    updateInitValues.put("callbackId", callbackId);
                    // Example: a reply looks like
                    // {"update":{"callbackId":"7","urlCanBeOpened":true}}, with no "path" key.
                    updateInitValues.put("urlCanBeOpened", canUrlBeOpened(url));
                    initJson.put("update", updateInitValues);

                    sendUpdate(initJson);
                }

            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }

        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Any exception from parsing the URI or from the handler is swallowed, and the answer is then
     * false.
     */
    private boolean canUrlBeOpened(String urlStr) {
        boolean canBeOpened = false;
        try {
            Uri url = Uri.parse(urlStr);
            canBeOpened = _externalIntentHandler.canHandleUri(url);
        } catch (Exception e) {
        }

        return canBeOpened;
    }
}
