/*
 * Receives analytics calls from JavaScript and turns them into TrackerService events. call reads
 * the "method" name and the event's "variables" object from the action data. It maps
 * trackPurchaseStart, trackPurchaseComplete and trackCustomEvent onto tracker calls and logs a
 * warning for any other name. getInitJson announces the service to the page only by its path,
 * "analyticsService".
 */
package fr.evtara.journal.jsapi;

import fr.evtara.journal.analytics.PurchaseType;
import fr.evtara.journal.analytics.TrackEventType;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {

    /**
     * Set once by the injecting constructor; every tracking call in call goes through it.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {

        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // On a JSON failure the method returns null instead of a partly built object.
        JSONObject initJson = null;
        try {
            initJson = new org.json.JSONObject();
            initJson.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initJson = null;
        }

        return initJson;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString and getJSONObject throw JSONException when a key is missing, so "method",
            // "event" and "event.variables" are all required. If any one is absent, the catch
            // below logs and nothing is tracked, even for a method name that is not supported.
            String methodName = action.data.getString("method");
            JSONObject event = action.data.getJSONObject("event");
            // The individual fields are read with optString, which gives "" for a missing key, so
            // the tracker always receives a string for each of them.
            JSONObject properties = event.getJSONObject("variables");

            // Method names are matched exactly and with case, so "TrackPurchaseStart" falls
            // through to the unsupported-method warning.
            if (methodName.equals("trackPurchaseStart")) {
                // At purchase start no price is known yet, so the price position gets "" where
                // trackPurchaseComplete passes "purchasePrice". The other "" and the two nulls are
                // the same in both purchase calls.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(properties.optString("entitlementCategory")),
                        properties.optString("productId"), "",
                        properties.optString("folioManifestId"), "", null, null,
                        properties.optString("screenId"), properties.optString("stackId"),
                        properties.optString("stackTitle"),
                        properties.optString("customVariable1"),
                        properties.optString("customVariable2"),
                        properties.optString("customVariable3"),
                        properties.optString("customVariable4"),
                        properties.optString("customVariable5"),
                        properties.optString("customVariable6"),
                        properties.optString("customVariable7"),
                        properties.optString("customVariable8"),
                        properties.optString("customVariable9"),
                        properties.optString("customVariable10")
                );
            } else if (methodName.equals("trackPurchaseComplete")) {
                // Same argument layout as the start event, except that the sixth argument carries
                // the purchase price from the page.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(properties.optString("entitlementCategory")),
                        properties.optString("productId"), "",
                        properties.optString("folioManifestId"),
                        properties.optString("purchasePrice"), null, null,
                        properties.optString("screenId"),
                        properties.optString("stackId"),
                        properties.optString("stackTitle"),
                        properties.optString("customVariable1"), properties.optString("customVariable2"),
                        properties.optString("customVariable3"), properties.optString("customVariable4"),
                        properties.optString("customVariable5"), properties.optString("customVariable6"),
                        properties.optString("customVariable7"), properties.optString("customVariable8"),
                        properties.optString("customVariable9"), properties.optString("customVariable10")
                );
            } else if(methodName.equals("trackCustomEvent")) {
                // The event name is read from the event object itself, not from "variables". For
                // example, {"analyticsEvent":"customEvent3"} maps to CUSTOM_EVENT3.
                TrackEventType evt = getCustomEventType(event.optString("analyticsEvent"));
                // Names outside customEvent1 to customEvent10 give null, and the call is then
                // dropped without any log entry.
                if(evt != null) {
                    _trackerService.trackCustom(evt,
                            properties.optString("productId"),
                            properties.optString("folioManifestId"),
                            properties.optString("purchasePrice"),
                            properties.optString("screenId"),
                            properties.optString("stackId"),
                            properties.optString("stackTitle"),
                            properties.optString("customVariable1"), properties.optString("customVariable2"),
                            properties.optString("customVariable3"), properties.optString("customVariable4"),
                            properties.optString("customVariable5"), properties.optString("customVariable6"),
                            properties.optString("customVariable7"), properties.optString("customVariable8"),
                            properties.optString("customVariable9"), properties.optString("customVariable10")
                    );
                }

            } else {
                // Reached only after "event.variables" was parsed successfully, because the
                // lookups before the branch would have thrown first.
                DpsLog.w(DpsLogCategory.JS_BRIDGE,"Warning: the method received from javascript is not supported by native viewer");
            }

        } catch (JSONException e) {
            // Covers missing keys and values of the wrong type; either way no event is tracked.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Exact, case-sensitive lookup of the ten custom event names. Anything else, including null,
     * returns null.
     */
    private TrackEventType getCustomEventType(String name) {
        TrackEventType evt = null;
        if(name != null) {
            if (name.equals("customEvent1")) {
                evt = TrackEventType.CUSTOM_EVENT1;
            } else if (name.equals("customEvent2")) {
                evt = TrackEventType.CUSTOM_EVENT2;
            } else if (name.equals("customEvent3")) {
                evt = TrackEventType.CUSTOM_EVENT3;
            } else if (name.equals("customEvent4")) {
                evt = TrackEventType.CUSTOM_EVENT4;
            } else if (name.equals("customEvent5")) {
                evt = TrackEventType.CUSTOM_EVENT5;
            } else if (name.equals("customEvent6")) {
                evt = TrackEventType.CUSTOM_EVENT6;
            } else if (name.equals("customEvent7")) {
                evt = TrackEventType.CUSTOM_EVENT7;
            } else if (name.equals("customEvent8")) {
                evt = TrackEventType.CUSTOM_EVENT8;
            } else if (name.equals("customEvent9")) {
                evt = TrackEventType.CUSTOM_EVENT9;
            } else if (name.equals("customEvent10")) {
                evt = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return evt;
    }

}
