/*
 * Collects analytics events for the app and hands them to a background thread that forwards them
 * to a tracker signal. Each tracking method that can send first runs
 * checkAnalyticsEnabledAndInitIfNeeded. That method caches the opt-in decision and, once tracking
 * is enabled, lazily starts a HandlerThread, creates the event signal with the injected default
 * tracker as its listener, and records static app details. Each call then builds a TrackEvent
 * through getBasicEvent, which merges those details with the folio and article state set by
 * setFolio and setArticleInformation, and posts it as message 1. handleMessage dispatches the
 * event on the background thread. The service also listens to activity lifecycle callbacks and to
 * preference changes that switch the opt-in.
 */
package fr.evtara.journal.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ConfigurationUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.Version;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asynchronous tracking service.
 * All tracking events are posted to a background handler thread, off the main ui thread.
 * <br>
 * The analytics enabled state dictates if events will be sent, otherwise the calls are ignored.
 */
@Singleton
public class TrackerService implements Application.ActivityLifecycleCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback {
    /**
     * Field injection overwrites the values the constructor gives _preferenceService and
     * _signalFactory; the other four fields stay null until the injector has run.
     */
    @Inject PreferencesService _preferenceService;
    @Inject DeviceUtils _deviceUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject SignalFactory _signalFactory;
    @Inject OmnitureTracker _defaultTracker;

    /**
     * Created only when tracking is first found enabled, and null until then; this is why every
     * path touches _handler and _eventSignal only after the enabled check.
     */
    private SignalFactory.SignalImpl<TrackEvent> _eventSignal;
    /**
     * Created in the constructor, so listeners can subscribe while tracking is off; after each
     * opt-in preference change it receives the re-evaluated enabled state.
     */
    private SignalFactory.SignalImpl<Boolean> _trackerEnabledStatusSignal;

    /**
     * Set in onActivityStopped and cleared in onActivityResumed, and only for the folio activity.
     */
    private boolean _folioActivityChangingConfiguration;

    // The tracking state, according to user opt-in and settings
    private Boolean _analyticsEnabled = null;

    // The current folio/content
    private String _folioId;
    private String _folioName;
    private PurchaseType _entitlementCategory;
    private LayoutType _folioLayoutType;
    private String _subscriberId;
    private String _subscriberType;
    private SupportedOrientations _folioSupportedOrientations;

    /**
     * _stackIndex and _screenIndex are copied as strings into folio-related events; both stay 0
     * until setArticleInformation and trackFolioContentView set them.
     */
    private int _stackIndex;
    /**
     * For ads this already carries the ad prefix added by setArticleInformation.
     */
    private String _contentTitle;
    private boolean _isStackAd;
    private int _screenIndex;

    // static info
    private String _publicationId;
    private String _visitorId;
    private String _viewerVersion;
    private String _appVersion;
    private String _osVersions;
    private AnalyticsMarketPlace _marketplace;
    private AnalyticsMarketPlace _distributionChannel;
    private ViewerType _viewerType;
    private String _segmentId;
    private String _charSet;
    private String _currencyCode;
    /**
     * Holds the fixed prefix, optionally followed by a comma and the configured account id; it is
     * built only through setReportSuiteId.
     */
    private String _reportSuiteId;
    private String _trackerServer;
    /**
     * _handler and _thread are created together on the first enabled check and are never shut down
     * in this class; a null _handler means the background loop has not started.
     */
    private Handler _handler;
    private HandlerThread _thread;

    @Inject
    public TrackerService(PreferencesService preferenceService, SignalFactory signalFactory) {
        // Registers for lifecycle callbacks of every activity in the application and for
        // preference changes, so this object receives events from the moment it is constructed.
        MainApplication.getApplication().registerActivityLifecycleCallbacks(this);

        _preferenceService = preferenceService;
        _preferenceService.registerOnChangedListener(this);

        _signalFactory = signalFactory;
        // Creating the status signal here rather than lazily means getTrackerEnabledSignal never
        // returns null.
        _trackerEnabledStatusSignal = _signalFactory.createSignal();
    }

    /**
     * Resolves the enabled state and caches it in _analyticsEnabled until setTrackerEnabled clears
     * it. On the first enabled result it starts the background loop and records the static
     * properties. It is called on the caller's thread by each tracking method and again on the
     * handler thread by handleMessage.
     */
    private boolean checkAnalyticsEnabledAndInitIfNeeded() {

        boolean status = false;

        Boolean enabled = _analyticsEnabled;
        // Null means the state has not been evaluated yet or was invalidated; a cached false is
        // returned without rereading preference or settings.
        if (enabled == null) {
            enabled = checkAnalyticsEnabled();
            _analyticsEnabled = enabled;
        }

        if (enabled) {
            // Initialisation runs once: later enabled checks find _handler set and skip it, so
            // static properties are not reread after a later settings change.
            if (_handler == null) {
                DpsLog.d(DpsLogCategory.ANALYTICS, "Tracking event: Starting, thread loop created.");
                _thread = new HandlerThread("TrackerService Thread");
                _thread.start();
                Looper serviceLooper = _thread.getLooper();

                _handler = new Handler(serviceLooper, this);
                _eventSignal = _signalFactory.createSignal();
                // The injected default tracker is the only listener added, so every dispatched
                // event goes to it.
                _eventSignal.add(_defaultTracker);
                // Runs before this call returns true, so any event built afterwards by
                // getBasicEvent sees filled static fields.
                initTrackerServiceProperties();
            }
            status = true;
        }


        return status;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The opt-in key is read from resources; a changed key matches when it contains that
        // string.
        String trackerOptinKey = MainApplication.getAppContext().getString(R.string.analytics_reporting_preference);
        if (key.contains(trackerOptinKey)) {
            // A missing value reads as false. setTrackerEnabled uses the flag only to decide
            // whether to send the enabled event; the effective state is recomputed from preference
            // and settings.
            setTrackerEnabled(sharedPreferences.getBoolean(trackerOptinKey, false));
            // Listeners receive the recomputed state, which can be false even after opt-in when no
            // account id is configured.
            _trackerEnabledStatusSignal.dispatch(getTrackerEnabled());
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledStatusSignal;
    }

    /**
     * checkAnalyticsEnabled depends on 2 conditions:
     * 1- The value of the ShowOptInDialog setting
     * 2- Whether the user opted in and saved that into the preference
     * <p/>
     * Possible values for ShowOptInDialog:
     * <pre>
     * TRUE : analytics are enabled only once the user has explicitly opted in.
     * FALSE : analytics are enabled without opt-in.
     * NULL : Same as FALSE.
     * </pre>
     * In all cases analytics are disabled when no account id is set.
     */
    private Boolean checkAnalyticsEnabled() {

        // Either value may be null when the preference or the setting is absent.
        Boolean trackerOptIn = _preferenceService.getBoolean(R.string.analytics_reporting_preference);

        // Worked cases: ShowOptInDialog true with no stored opt-in gives false, ShowOptInDialog
        // true with opt-in true gives true, and ShowOptInDialog false or null gives true; after
        // that, a missing account id forces false.
        Boolean useOptIn = _settingsService.getBoolean("Analytics/ShowOptInDialog");

        /**
         * the 'enabled' decision:
         * if ShowOptIn is true and the user has not opted in, use false; else, use true.
         */
        boolean enabled = !(useOptIn != null && useOptIn && (trackerOptIn == null || !trackerOptIn));

        //Override by missing a report suite id (account id)
        String appId = _settingsService.getString("Analytics/AccountId");
        if (appId == null) {
            enabled = false;
        }

        return enabled;
    }

    /**
     * Clears the cache so the next check rereads preference and settings. Disabling does not stop
     * the background thread: later checks return false, and messages already queued are dropped in
     * handleMessage.
     */
    protected void setTrackerEnabled(boolean enabled) {
        // Invalidate to re-evaluate these values
        _analyticsEnabled = null;
        if (enabled) {
            // trackAnalyticsEnabled re-evaluates at once and, if the result is true, posts an
            // ANALYTICS_ENABLED event.
            trackAnalyticsEnabled();
        }
    }

    public boolean getTrackerEnabled() {
        // Forces evaluation, and startup if enabled.
        return checkAnalyticsEnabledAndInitIfNeeded();
    }

    @Override
    public boolean handleMessage(Message message) {
        // The check runs again on the handler thread, so events queued before tracking was turned
        // off are not dispatched; returning false leaves the message unhandled.
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            // tracking disabled
            return false;
        }
        // only process this type of message
        if (message.what != 1) {
            // Every sender in this class posts with what set to 1.
            return false;
        }

        // process the analytics
        _eventSignal.dispatch((TrackEvent) message.obj);
        return true;
    }

    private void initTrackerServiceProperties() {
        // The marketplace comes from settings, while the distribution channel below comes from the
        // installer package, so the two can differ.
        AnalyticsMarketPlace marketPlace = AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());

        String appId = _settingsService.getString("Analytics/AccountId");
        if (appId != null) {
            // Passes the trimmed id, or an empty string when none is set, which setReportSuiteId
            // turns into the prefix alone.
            setReportSuiteId(appId.trim());
        } else {
            setReportSuiteId("");
        }

        String segmentId = _settingsService.getString("Analytics/SegmentId");
        // With no segment id configured, _segmentId keeps its earlier value, which starts as null.
        if (segmentId != null) {
            setSegmentId(segmentId.trim());
        }

        Context context = MainApplication.getAppContext();

        String publicationId = _settingsService.getString("Analytics/PublicationId");
        // Falls back to the app's package name when no publication id is configured.
        if (publicationId == null) {
            publicationId = context.getPackageName();
        }
        setPublicationId(publicationId.trim());

        // PackageManager returns null when no installer was recorded, and that null is passed on
        // unchanged.
        String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        AnalyticsMarketPlace distributionChannel = AnalyticsMarketPlace.getDistributionChannel(installerPackage);

        if (ConfigurationUtils.isDevelopmentBuild(context)) {
            setViewerType(ViewerType.DEVELOPMENT);
        } else {
            setViewerType(ViewerType.DISTRIBUTION);
        }

        setAppVersion(_deviceUtils.getMarketingVersion());
        // Concatenating with an empty string turns a null release into the text "null" instead of
        // null.
        setOsVersion(Build.VERSION.RELEASE + "");
        setDistributionChannel(distributionChannel);
        setMarketplace(marketPlace);
        setViewerVersion(MainApplication.VIEWER_VERSION);
        // the visitor is identified by the device id
        setVisitorId(_deviceUtils.getDeviceId());
        setCharSet("UTF-8");
        setCurrencyCode("USD");
        // May be null when the setting is absent; it is stored as it is.
        setTrackerServer(_settingsService.getString("Analytics/TrackingServer"));
    }

    /**
     * Reads the local class name of MainApplication's current activity straight away, so a current
     * activity has to be available.
     */
    private boolean trackAnalyticsEnabled() {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // Network info is refreshed before getBasicEvent reads isOnline, so the event reports the
        // current status.
        _networkUtils.updateNetworkInfo();
        TrackEvent event = getBasicEvent(TrackEventType.ANALYTICS_ENABLED);
        event.activity = MainApplication.getCurrentActivity();
        event.activityClassName = event.activity.getLocalClassName();

        Message message = _handler.obtainMessage(1, event);

        return _handler.sendMessage(message);
    }

    private boolean trackActivityStarted(Activity activity) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // Network info is refreshed before the null check, so it updates even when no event is
        // sent.
        _networkUtils.updateNetworkInfo();

        if (activity == null) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_START);
        event.activity = activity;
        event.activityClassName = activity.getLocalClassName();


        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    /**
     * Unlike the start path, pause and resume do not refresh network info, so they report the
     * status from the last refresh.
     */
    private boolean trackActivityPaused(Activity activity) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_PAUSE);
        event.activity = activity;
        event.activityClassName = activity.getLocalClassName();

        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    private boolean trackActivityResumed(Activity activity) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_RESUME);
        event.activity = activity;
        event.activityClassName = activity.getLocalClassName();

        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    /**
     * Stop and destroy events carry no activity reference, only the class name and whether the
     * activity is going away because of a configuration change.
     */
    private boolean trackActivityStopped(String className, boolean isChangingConfigurations) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_STOP);
        event.activityClassName = className;
        event.isChangingConfigurations = isChangingConfigurations;

        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    private boolean trackActivityDestroyed(String className, boolean isChangingConfigurations) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.ACTIVITY_DESTROYED);
        event.activityClassName = className;
        event.isChangingConfigurations = isChangingConfigurations;

        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    /**
     * Maps the raw rotation to a reported orientation relative to the device's default
     * orientation. On a portrait-default device, rotation 1 gives LANDSCAPE, or LANDSCAPE_FLIPPED
     * when the manufacturer and model check matches. On a landscape-default device, rotation 1
     * gives PORTRAIT. A rotation outside 0 to 3, or a default orientation that is neither portrait
     * nor landscape, leaves OTHER.
     */
    private AnalyticsOrientation getOrientation(Boolean isFolioEvent) {
        // Get the current rotation/orientation
        int rotation = _deviceUtils.getCurrentRotation();
        Orientation folioOrientation = _deviceUtils.getDefaultOrientation();
        AnalyticsOrientation orientation = AnalyticsOrientation.OTHER;

        // Amazon devices other than the first Kindle Fire models have swapped landscape rotations
        boolean isAmazonLandscape = (Build.MANUFACTURER.equals("Amazon")
                && !Build.MODEL.equals("Kindle Fire") && !Build.MODEL.equals("KFOT"));

        if (folioOrientation == Orientation.PORTRAIT) {
            switch (rotation) {
                case 0:
                    orientation = AnalyticsOrientation.PORTRAIT;
                    break;
                case 1:
                    if (isAmazonLandscape)
                        orientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    else
                        orientation = AnalyticsOrientation.LANDSCAPE;
                    break;
                case 2:
                    orientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
                case 3:
                    if (isAmazonLandscape)
                        orientation = AnalyticsOrientation.LANDSCAPE;
                    else
                        orientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    break;
                default:
                    break;
            }
        } else if (folioOrientation == Orientation.LANDSCAPE) {
            switch (rotation) {
                case 0:
                    orientation = AnalyticsOrientation.LANDSCAPE;
                    break;
                case 1:
                    orientation = AnalyticsOrientation.PORTRAIT;
                    break;
                case 2:
                    orientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    break;
                case 3:
                    orientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
                default:
                    break;
            }
        }

        // Adjust the orientation to the folio's supported orientations if the event is folio related
        return isFolioEvent ?
                AnalyticsEventHelper.getOrientationForFolio(_folioSupportedOrientations, orientation) :
                orientation;
    }

    /**
     * Shared last step of the tracking methods; the repeated enabled check also guarantees that
     * _handler exists before it is used. Handler.sendMessage returns false when the message cannot
     * be queued.
     */
    private boolean sendTrackEvent(TrackEvent event) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        Message message = _handler.obtainMessage(1, event);
        return _handler.sendMessage(message);
    }

    /**
     * Builds an event from the cached static details and, for folio-related types, the current
     * folio and article state; callers then overwrite or add fields. Static fields read before
     * initialisation are null, which is why the public callers check enablement first.
     */
    TrackEvent getBasicEvent(TrackEventType eventType) {
        TrackEvent event = new TrackEvent(eventType);
        // Boxed here, then unboxed in the if below and in getOrientation.
        Boolean isFolioEvent = TrackEventType.isFolioRelatedEvent(eventType);

        event.publicationId = _publicationId;
        event.segmentId = _segmentId;
        event.visitorId = _visitorId;

        event.viewerVersion = _viewerVersion;
        event.applicationVersion = _appVersion;
        event.osVersion = _osVersions;

        event.marketplace = _marketplace;
        event.distributionChannel = _distributionChannel;
        event.viewerType = _viewerType;

        event.currencyCode = _currencyCode;
        event.charSet = _charSet;
        event.reportSuiteId = _reportSuiteId;
        event.trackerServer = _trackerServer;

        // Reads whatever network info was last refreshed; only some callers refresh it first.
        event.networkStatus = _networkUtils.isOnline() ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;

        event.orientation = getOrientation(isFolioEvent);

        if (isFolioEvent) {
            // folio related properties
            event.stackId = String.valueOf(_stackIndex);

            event.folioFulfillmentId = _folioId;
            event.folioName = _folioName;
            event.screenId = String.valueOf(_screenIndex);
            event.purchaseType = _entitlementCategory;
            event.subscriberId = _subscriberId;
            event.subscriberType = _subscriberType;
            event.contentTitle = _contentTitle;
            event.folioLayoutType = _folioLayoutType;
            event.folioSupportedOrientations = _folioSupportedOrientations;

            // Only one of adTitle or stackTitle is set: an ad article fills adTitle with the
            // prefixed title, such as "AD: Spring", and any other article fills stackTitle.
            if (_isStackAd) {
                event.adTitle = _contentTitle;
            } else {
                event.stackTitle = _contentTitle;
            }
        }

        return event;
    }

    /**
     * Overlay events default to user-initiated; trackFolioOverlayStarted replaces this with the
     * engagement type it is given.
     */
    TrackEvent getBasicOverlayEvent(TrackEventType eventType, String title, OverlayType type) {
        TrackEvent event = getBasicEvent(eventType);
        event.overlayName = title;
        event.overlayType = type;
        event.engagementType = EngagementType.USER_INITIATED;
        return event;
    }

    public void setPublicationId(String publicationId) {
        _publicationId = publicationId;
    }

    public void setSegmentId(String segmentId) {
        _segmentId = segmentId;
    }

    public void setVisitorId(String visitorId) {
        _visitorId = visitorId;
    }

    public void setViewerVersion(Version viewerVersion) {
        // Stores the text form, so a null version throws NullPointerException here.
        _viewerVersion = viewerVersion.toString();
    }

    public void setAppVersion(String version) {
        _appVersion = version;
    }

    public void setOsVersion(String version) {
        _osVersions = version;
    }

    public void setDistributionChannel(AnalyticsMarketPlace distributionChannel) {
        _distributionChannel = distributionChannel;
    }

    public void setMarketplace(AnalyticsMarketPlace marketplace) {
        _marketplace = marketplace;
    }

    public void setViewerType(ViewerType viewerType) {
        _viewerType = viewerType;
    }

    public void setCharSet(String charSet) {
        _charSet = charSet;
    }

    public void setCurrencyCode(String currencyCode) {
        _currencyCode = currencyCode;
    }

    /**
     * Always starts from the fixed prefix and appends a comma and the id only when the id is
     * non-empty. For example, "abc" gives the prefix followed by ",abc", while null or "" gives
     * the prefix alone. Each call replaces the earlier value rather than adding to it.
     */
    public void setReportSuiteId(String reportSuiteId) {
        _reportSuiteId = "adp.sj.sec";
        if (reportSuiteId != null && reportSuiteId.length() > 0) {
            _reportSuiteId += "," + reportSuiteId;
        }
    }

    public void setTrackerServer(String trackerServer) {
        _trackerServer = trackerServer;
    }

    /**
     * Sets the folio context read by later folio-related events; the values last until the next
     * call.
     */
    public void setFolio(String folioId, String folioName, PurchaseType purchaseType, String subscriberId, String subscriberType, SupportedOrientations supportedOrientations) {
        _folioId = folioId;
        _folioName = folioName;
        _entitlementCategory = purchaseType;
        _subscriberId = subscriberId;
        _subscriberType = subscriberType;
        _folioSupportedOrientations = supportedOrientations;
    }

    public void setArticleInformation(String articleTitle, Boolean isStackAd, int stackIndex, LayoutType layoutType) {
        // The ad flag is unboxed, so a null isStackAd throws. An ad titled Spring is stored as
        // "AD: Spring"; the screen index is not set here but by trackFolioContentView.
        if (isStackAd) {
            _contentTitle = "AD: " + articleTitle;
        } else {
            _contentTitle = articleTitle;
        }
        _isStackAd = isStackAd;
        _stackIndex = stackIndex;
        _folioLayoutType = layoutType;
    }

    /*
     * Tracking calls
     * Tracking calls can be attempted at any time. 
     * When the tracking service is not enabled, the calls have no effect.
     */
    public boolean trackFolioContentView(int screenIndex) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // Stored before getBasicEvent runs, so this event's screenId reflects the view, and later
        // folio events reuse the value.
        _screenIndex = screenIndex;

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_CONTENT_VIEW);
        // The ad flag from setArticleInformation selects the extra event type: FOLIO_AD_VIEW for
        // ads and FOLIO_EDIT_VIEW otherwise.
        if (_isStackAd) {
            event.eventTypes.add(TrackEventType.FOLIO_AD_VIEW);
        } else {
            event.eventTypes.add(TrackEventType.FOLIO_EDIT_VIEW);
        }

        return sendTrackEvent(event);
    }

    /**
     * Simple/regular IAP purchase track event
     */
    public boolean trackFolioPurchase(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId, String folioName, String priceFormatted, String priceAmountMicros, String currencyCodeStr) {
        // Delegates with all thirteen optional extras set to null: screen id, stack id, stack
        // title and the ten custom values.
        return trackFolioPurchaseExtra(eventType, purchaseType, productId, folioId, folioName, priceFormatted, priceAmountMicros, currencyCodeStr, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Extended IAP purchase track event with custom values
     */
    public boolean trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId, String folioName, String priceFormatted, String priceAmountMicros, String currencyCodeStr, String screenId, String stackId, String stackTitle, String custom1, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7, String custom8, String custom9, String custom10) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        TrackEvent event = getBasicEvent(eventType);
        event.purchaseType = purchaseType;
        event.productId = productId;

        // These overwrite any folio values getBasicEvent copied, so the event reports the values
        // passed in even when they are null.
        event.screenId = screenId;
        event.stackId = stackId;
        event.stackTitle = stackTitle;

        event.folioFulfillmentId = folioId;
        event.folioName = folioName;

        // When both the micros amount and the currency code are non-empty they are used directly;
        // otherwise both price and currency are parsed from the formatted price string.
        if (!Strings.isNullOrEmpty(priceAmountMicros) && !Strings.isNullOrEmpty(currencyCodeStr)) {
            event.price = AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
            event.currencyCode = currencyCodeStr;
        } else {
            event.price = AnalyticsEventHelper.getPriceFromFormattedPrice(priceFormatted);
            event.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(priceFormatted);
        }

        event.custom1 = custom1;
        event.custom2 = custom2;
        event.custom3 = custom3;
        event.custom4 = custom4;
        event.custom5 = custom5;
        event.custom6 = custom6;
        event.custom7 = custom7;
        event.custom8 = custom8;
        event.custom9 = custom9;
        event.custom10 = custom10;


        return sendTrackEvent(event);
    }

    /**
     * Custom tracking event
     */
    public boolean trackCustom(TrackEventType eventType, String productId, String folioName, String priceFormatted, String screenId, String stackId, String stackTitle, String custom1, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7, String custom8, String custom9, String custom10) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        TrackEvent event = getBasicEvent(eventType);

        event.productId = productId;

        event.screenId = screenId;
        event.stackId = stackId;
        event.stackTitle = stackTitle;

        event.folioName = folioName;

        // Custom events always parse price and currency from the formatted string.
        event.price = AnalyticsEventHelper.getPriceFromFormattedPrice(priceFormatted);
        event.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(priceFormatted);

        event.custom1 = custom1;
        event.custom2 = custom2;
        event.custom3 = custom3;
        event.custom4 = custom4;
        event.custom5 = custom5;
        event.custom6 = custom6;
        event.custom7 = custom7;
        event.custom8 = custom8;
        event.custom9 = custom9;
        event.custom10 = custom10;

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadStarted(String folioId, String folioName, PurchaseType entitlementCategory, String subscriberId, String subscriberType) {
        // A null or empty folio id drops the event before anything is built.
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folioId == null || folioId.isEmpty()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_START);
        event.folioFulfillmentId = folioId;
        event.folioName = folioName;
        event.purchaseType = entitlementCategory;
        event.subscriberId = subscriberId;
        event.subscriberType = subscriberType;

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        // Both the folio and the error type are required; the purchase type comes from the folio's
        // download entitlement type.
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folio == null || errorType == null) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.errorType = errorType;
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folio == null || errorType == null) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.errorType = errorType;
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadResume(String folioId) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folioId == null || folioId.isEmpty()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);
        // Only the id is set here; any other folio fields are whatever getBasicEvent copied from
        // the current folio state.
        event.folioFulfillmentId = folioId;

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadCancelled(Folio folio) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folio == null) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState pathingState) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folio == null) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE);
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.downloadState = pathingState;
        event.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();

        return sendTrackEvent(event);
    }

    public boolean trackFolioDownloadCompleted(String folioId, String folioName, PurchaseType entitlementCategory, String subscriberId, String subscriberType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded() || folioId == null || folioId.isEmpty()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE);
        event.folioFulfillmentId = folioId;
        event.folioName = folioName;
        event.purchaseType = entitlementCategory;
        event.subscriberId = subscriberId;
        event.subscriberType = subscriberType;

        return sendTrackEvent(event);
    }

    public boolean trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackId, int screenId) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
        }
        return false;
    }

    public boolean trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType overlayType) {
        // Uses the stack and screen of the article currently shown, as last set by
        // setArticleInformation and trackFolioContentView.
        return trackFolioOverlayStarted(overlayName, overlayType, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null, null);
    }

    public boolean trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackId, int screenId, EngagementType engagementType, String overlayReferrerId, OverlayType overlayReferrerType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }
        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType);
        event.stackId = String.valueOf(stackId);
        event.screenId = String.valueOf(screenId);
        // Replaces the default engagement type that getBasicOverlayEvent set.
        event.engagementType = engagementType;
        event.triggeringOverlayId = overlayReferrerId;
        event.triggeringOverlayType = overlayReferrerType;
        return sendTrackEvent(event);
    }

    public boolean trackFolioOverlayStopped(String overlayName, OverlayType overlayType) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayName, overlayType);
        return sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayStarted(String overlayName, int stackId, int screenId, int duration, int offset) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }
        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackId);
        event.screenId = String.valueOf(screenId);
        // Integer division truncates, so 2500 becomes 2 and 999 becomes 0.
        event.videoLength = duration / 1000;
        event.videoOffset = offset / 1000;
        sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayStopped(String overlayName, int stackId, int screenId, int offset) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }
        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_STOP, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackId);
        event.screenId = String.valueOf(screenId);
        // Same truncating division as for the start event, so offsets under 1000 report 0.
        event.videoOffset = offset / 1000;
        sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayPaused(String overlayName, int stackId, int screenId, int offset) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }
        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_PAUSE, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackId);
        event.screenId = String.valueOf(screenId);
        event.videoOffset = offset / 1000;
        sendTrackEvent(event);
    }

    public void trackFolioVideoOverlayResumed(String overlayName, int stackId, int screenId, int offset) {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return;
        }
        TrackEvent event = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_RESUME, overlayName, OverlayType.VIDEO);
        event.stackId = String.valueOf(stackId);
        event.screenId = String.valueOf(screenId);
        event.videoOffset = offset / 1000;
        sendTrackEvent(event);
    }

    public boolean trackURLClicks(String url, UrlDestination urlDestination, String overlayName, OverlayType overlayType) {

        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        // An overlay type of APPLICATION selects APP_URL_CLICK; any other type, including null,
        // selects FOLIO_URL_CLICK.
        TrackEventType eventType = overlayType == OverlayType.APPLICATION ?
                TrackEventType.APP_URL_CLICK : TrackEventType.FOLIO_URL_CLICK;

        TrackEvent event = getBasicEvent(eventType);


        // FOLIO_URL_CLICK and APP_URL_CLICK share the same set of properties
        // (different eventType, though).
        event.url = url;
        event.urlDestination = urlDestination;
        event.overlayName = overlayName;
        event.overlayType = overlayType;

        return sendTrackEvent(event);
    }

    public boolean trackFolioEndOfArticleReached() {
        if (!checkAnalyticsEnabledAndInitIfNeeded()) {
            return false;
        }

        TrackEvent event = getBasicEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED);

        return sendTrackEvent(event);
    }

    /**
     * Return true if the folio activity was stopped while changing its configuration, like device rotation
     * or if the user enabled/disabled a physical keyboard,
     * UNTIL the folio activity resumes again.
     */
    public boolean isFolioActivityRecreatedDueToChangingConfiguration() {
        // Stays true from a configuration-change stop of the folio activity until that activity
        // resumes; no other activity changes it.
        return _folioActivityChangingConfiguration;
    }

    /**
     * Creation and saved-state callbacks are not tracked.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trackActivityDestroyed(activity.getLocalClassName(), activity.isChangingConfigurations());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trackActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivityResumed(activity);

        // The folio activity is no longer changing configuration once it resumes
        if (activity.getLocalClassName().equals("folioview.FolioActivity")) {
            _folioActivityChangingConfiguration = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trackActivityStopped(activity.getLocalClassName(), activity.isChangingConfigurations());
        // Matched by local class name, and set after the stop event is posted; during a rotation
        // the flag stays true until onActivityResumed clears it.
        if (activity.getLocalClassName().equals("folioview.FolioActivity")) {
            _folioActivityChangingConfiguration = activity.isChangingConfigurations();
        }
    }
}
