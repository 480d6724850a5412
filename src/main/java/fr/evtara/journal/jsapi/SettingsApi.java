/*
 * Exposes the analytics-tracking setting to the JavaScript bridge under the name settingsService,
 * and lets page scripts open the settings screen. getInitJson reports the tracker's current state.
 * call dispatches on the action's method string. onActivate subscribes to the tracker's enabled
 * signal, so later changes are pushed back through sendUpdate under the analytics key.
 */
package fr.evtara.journal.jsapi;

import android.app.Activity;
import android.content.Intent;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.settings.SettingsActivity;
import fr.evtara.journal.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsApiService implementation that exposes the settings service.
 */
public class SettingsApi extends JsApiService {

    private TrackerService _trackerService;

    /**
     * Holds the listener created in onActivate; it stays null until onActivate has run.
     */
    private Signal.Handler<Boolean> _changeHandler = null;

    @Override
    public String getName() {
        return "settingsService";
    }

    @Inject
    public SettingsApi(final TrackerService trackerService) {
        _trackerService = trackerService;
    }


    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            // The result has the shape {path: settingsService, update: {analytics: {update:
            // {isEnabled: tracker state, isSupported: true}}}}.
            json = new JSONObject();

            JSONObject update = new JSONObject();
            json.put("path", getName());
            JSONObject analytics = new JSONObject();
            analytics.put("isEnabled", _trackerService.getTrackerEnabled());
            analytics.put("isSupported", true);
            JSONObject analyticsUpdate = new JSONObject();
            analyticsUpdate.put("update", analytics);
            update.put("analytics", analyticsUpdate);
            json.put("update", update);

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // Any JSONException discards the partly built object, so callers get either the full
            // payload or null.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(final JsApiAction action) {
        try {

            // getString throws JSONException when data has no method key, which lands in the catch
            // below.
            String method = action.data.getString("method");
            if (method.equals("displaySettingsDialog")) {
                // The settings screen is started from whichever activity is current at the time of
                // the call.
                Activity activity = MainApplication.getCurrentActivity();
                Intent settingsActivity = new Intent(activity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity to the front of its task
                // instead of starting a second copy.
                settingsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(settingsActivity, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }

        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    @Override
    public JSONObject onActivate() {
        _changeHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(final Boolean isEnabled) {
                JSONObject update = new JSONObject();
                JSONObject value = new JSONObject();
                try {
                    update.put("path", getName());
                    value.put("isEnabled", isEnabled);
                    update.put("update", value);
                    // Each change sends {path: settingsService, update: {isEnabled: new value}}
                    // tagged with the analytics key, matching the nested analytics entry of the
                    // initial payload.
                    sendUpdate(update, "analytics");
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        // The listener is added before delegating to the superclass's onActivate, whose result is
        // returned unchanged.
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);
        return super.onActivate();
    }
}
