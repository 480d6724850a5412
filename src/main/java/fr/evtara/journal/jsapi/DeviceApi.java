/*
 * Tells the page about the device and its network. getInitJson sends the device ID, OS release,
 * device name, whether purchasing exists, the online state and the network type. onActivate
 * subscribes to NetworkUtils' network-change signal and pushes an update with the new online state
 * and type each time the signal fires.
 */
package fr.evtara.journal.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.NetworkType;
import fr.evtara.journal.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    /**
     * Kept in a field, set in onActivate, so the registered listener stays referenced.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initJson = null;
        try {
            initJson = new JSONObject();
            JSONObject updateInitValues = new JSONObject();

            initJson.put("path", getName());


            // Device init info
            updateInitValues.put("deviceId", _deviceUtils.getDeviceId());
            // Example: on release "13" the value is "Android 13".
            updateInitValues.put("os", "Android " + Build.VERSION.RELEASE);
            updateInitValues.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled only when the factory returns a service, not when it
            // returns null.
            updateInitValues.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null));
            updateInitValues.put("isOnline", _networkUtils.isOnline());
            updateInitValues.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The device ID is sent a second time under this key, so the two values are always the
            // same.
            updateInitValues.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            initJson.put("update", updateInitValues);

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initJson = null;
        }

        return initJson;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject networkStateJson = new JSONObject();
                JSONObject networkStateInitValues = new JSONObject();
                // Offline covers both a null NetworkInfo and one that is not connected.
                boolean isOnline = networkInfo != null && networkInfo.isConnected();

                try {
                    // When offline, the type is reported as UNKNOWN without asking NetworkType
                    // about the info, which may be null.
                    networkStateInitValues.put("networkType", isOnline ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                    networkStateInitValues.put("isOnline", isOnline);
                    networkStateJson.put("update", networkStateInitValues);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

                // Network updates carry no "path" key, only "update" with "networkType" and
                // "isOnline".
                sendUpdate(networkStateJson);
            }
        };
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        // The listener is registered before the supertype's activation runs.
        return super.onActivate();
    }
}
