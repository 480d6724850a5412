/*
 * Serves settings read from a local source and overwrites a fixed set of endpoint URLs with values
 * fetched from a configuration service. When a service origin is set, the constructor either
 * starts a background fetch at once or waits for the network-change signal to report the device
 * online. The fetch writes into the same map the getters read. Reading a mapped endpoint key
 * before a successful fetch retries the fetch on the calling thread when online. Typed getters
 * parse the stored strings and return null when a value is missing or cannot be parsed.
 */
package fr.evtara.journal.configuration;

import android.net.NetworkInfo;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.library.model.Marketplace;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
    /**
     * Maps each local settings key to the name the service response uses for that endpoint. Only
     * these keys are overwritten by a fetch, and only they make getString trigger one.
     */
    static Map<String, String> _endpointMap = new HashMap<String, String>();
    static {
        _endpointMap.put("Endpoints/DirectEntitlement", "external_signin");
        _endpointMap.put("Endpoints/DirectEntitlementVersion", "external_signin_version");
        _endpointMap.put("Endpoints/ExplodedContentService", "exploded_content");
        _endpointMap.put("Endpoints/FulfillmentEdge", "edge");
        _endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
        _endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
        _endpointMap.put("Endpoints/LoggingService", "logging");
    }

    private ConfigService _configService;
    private LocalSettingsReader _localSettingsReader;
    private BackgroundExecutor _backgroundExecutor;
    private NetworkUtils _networkUtils;

    private Map<String, Object> _settings;

    @Inject
    public SettingsService(ConfigService configService,
                           LocalSettingsReader localSettingsReader,
                           BackgroundExecutor backgroundExecutor,
                           NetworkUtils networkUtils) {
        this._configService = configService;
        this._localSettingsReader = localSettingsReader;
        this._backgroundExecutor = backgroundExecutor;
        this._networkUtils = networkUtils;

        this._settings = this._localSettingsReader.getSettings();

        // Without a service origin, no fetch is ever scheduled or triggered, and the endpoints
        // keep their local values.
        if(Strings.isNullOrEmpty(this.getString("Endpoints/ConfigurationServiceOrigin"))) {
            DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
        } else {
            if(this._networkUtils.isOnline()) {
                this._backgroundExecutor.execute(_endpointSettingsRefresher);
            } else {
                // The device is offline at start, so the fetch waits for the network-change
                // handler, which stays registered until a fetch succeeds.
                this._networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
            }
        }
    }

    private Runnable _endpointSettingsRefresher = new Runnable() {
        // Synchronized on this runnable, so a background run and a synchronous run from getString
        // cannot overlap. The later run sees hasRetrievedEndpoints true and does nothing.
        @Override
        public synchronized void run() {
            if(!_configService.hasRetrievedEndpoints()) {
                ConfigService.ViewerRoleResponse response =
                        _configService.getViewerRoleEndpoints(
                                getString("Endpoints/ConfigurationServiceOrigin"),
                                getString("AccountId"),
                                getString("IntegratorId"), null);
                // Checked again after the request. If it still reports false, nothing is written
                // and the handler stays registered, so the next network change retries.
                if(_configService.hasRetrievedEndpoints()) {
                    DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : Apply configuration from service: ");
                    for(Map.Entry<String, String> e : _endpointMap.entrySet()) {
                        DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : " + e.getKey() + " : " + response.endpoints.get(e.getValue()));
                        String value = response.endpoints.get(e.getValue());
                        // Replace server root path if needed.
                        if(_settings.containsKey(e.getKey())) {
                            value = replaceRootPath(value,
                                    _settings.get(e.getKey()).toString());
                        }
                        _settings.put(e.getKey(),  value);
                    }

                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                }
            }
        }
    };

    private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
        @Override
        public void onDispatch(NetworkInfo data) {
            // Fires on every network change but schedules a fetch only when online. Runs queued
            // after the first success return without doing anything.
            if(_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            }
        }
    };

    /**
     * Takes the protocol, host and port from the service URL and appends the local setting's path
     * to the service path. For example, service path "/root" and local path "/api/v1" give
     * "/root/api/v1". If either input fails to parse, the local setting is returned unchanged.
     */
    private String replaceRootPath(String baseUrl, String settingUrl) {
        URL originUrl = null;
        URL settingsUrlParsed = null;
        try {
            originUrl = new URL(baseUrl);
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + baseUrl);
            return settingUrl;
        }
        try {
            settingsUrlParsed = new URL(settingUrl);
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + settingUrl);
            return settingUrl;
        }
        try {
            originUrl = new URL(originUrl.getProtocol(), originUrl.getHost(),
                    originUrl.getPort(), originUrl.getPath() + settingsUrlParsed.getPath());
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
        }
        // If composing fails, the parsed service URL is returned as it was.
        return originUrl.toString();
    }

    /**
     * Retrieves a string from settings
     * @param key Key of the string setting
     * @return String value or null
     */
    public String getString(String key) {
        // Check if endpoints have been found yet
        if(_endpointMap.containsKey(key)) {
            // The origin key is not in _endpointMap, so this inner call reads the map directly
            // without recursing further.
            if(!Strings.isNullOrEmpty(this.getString("Endpoints/ConfigurationServiceOrigin")) && 
                !_configService.hasRetrievedEndpoints()) {
                if(this._networkUtils.isOnline()) {
                    // Runs the fetch on the calling thread, so this getter blocks until the
                    // configuration service call returns.
                    this._endpointSettingsRefresher.run();
                }
            }
        }

        return (String)_settings.get(key);
    }

    public Integer getInteger(String key) {
        String simpleV = this.getString(key);
        // Ints.tryParse returns null for anything but a plain integer: "42" gives 42, while "4.2"
        // or "" gives null.
        return simpleV!=null ? Ints.tryParse(simpleV) : null;
    }


    public Boolean getBoolean(String key) {
        String value = this.getString(key);
        Boolean returnValue = null;
        if(value != null) {
            // Matching ignores case, so "TRUE" gives true. Any other text, such as "yes" or "1",
            // gives null rather than false.
            if("true".equalsIgnoreCase(value)) {
                returnValue = true;
            } else if("false".equalsIgnoreCase(value)) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    public Float getFloat(String key) {
        String simpleV = this.getString(key);
        // Floats.tryParse accepts decimals: "1.5" gives 1.5 and "abc" gives null.
        return simpleV!=null ? Floats.tryParse(simpleV) : null;
    }

    /**
     * Try to get current Marketplace from PD settings
     * @return Marketplace
     */
    public Marketplace getMarketplace() {
        Marketplace returnValue = Marketplace.NONE;
        try {
            // A missing Marketplace setting makes getString return null and equals throw; the
            // catch turns that into NONE, the same result as any unmatched value.
            if(getString("Marketplace").equals("GooglePlay")) {
                returnValue = Marketplace.GOOGLE;
            } else if(getString("Marketplace").equals("Samsung")) {
                returnValue = Marketplace.SAMSUNG;
            } else if(getString("Marketplace").equals("Amazon")) {
                returnValue = Marketplace.AMAZON;
            } else {
                returnValue = Marketplace.NONE;
            }
        } catch(Throwable e) {
            returnValue = Marketplace.NONE;
        }
        return returnValue;
    }

    public Collection<TargetDimension> getSupportedRenditions() {
        // Read straight from the map because this entry is stored as a collection, not a string,
        // so getString's cast would fail on it.
        return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
    }

    public String getSupportedRenditionsAsServerString() {
        Collection<TargetDimension> supportedRenditions = getSupportedRenditions();
        // Joins each dimension's toString with commas. A null or empty collection gives null, not
        // an empty string.
        return supportedRenditions != null && supportedRenditions.size() > 0 ? Joiner.on(",").join(supportedRenditions) : null;
    }

    public boolean isAdobeContentViewer() {
        return Strings.isNullOrEmpty(getString("AccountId"));
    }
}
