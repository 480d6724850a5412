package fr.evtara.journal.analytics;

import android.content.SharedPreferences;

import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.SharedPreferencesFactory;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the logic for determining when the "App Start" and "App Close" events should be dispatched.
 * That is:
 * - The first activity started after initialization (or after an "App Close") is considered as the app start.
 * - The last started activity being stopped is considered as the app close.
 */
@Singleton
public class AnalyticsAppStartCloseMonitor {
    /**
     * Class names of activities started and not yet stopped. This is a list, not a set, so two
     * live instances of one class count twice and need two stops. It stays null until
     * initWithHandler runs.
     */
    private List<String> _startedActivities;

    /**
     * True until the next start dispatches APP_START; an APP_CLOSE sets it again.
     */
    private boolean _shouldDispatchStartupEvent;

    private Signal.Handler<TrackEvent> _handler = null;

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public AnalyticsAppStartCloseMonitor() {
    }

    /**
     * Only the first call has any effect; later handlers are ignored. Until it runs, both monitor
     * methods do nothing.
     */
    public void initWithHandler(Signal.Handler<TrackEvent> handler) {
        if (_handler != null) return;

        _handler = handler;

        _startedActivities = new LinkedList<>();
        _shouldDispatchStartupEvent = true;
    }

    /**
     * Determine whether an "App Start" event must be dispatched:
     * i.e. the first activity started since initialization or since the last "App Close".
     *
     * @param startedEvent event corresponding to an activity start.
     */
    public void monitorActivityStarted(final TrackEvent startedEvent) {
        if (_handler == null) return;

        // Added before the start check, so an APP_CLOSE needs this activity to stop as well.
        _startedActivities.add(startedEvent.activityClassName);

        if (_shouldDispatchStartupEvent) {
            startedEvent.activity.getCacheDir();

            TrackEvent tpEvent = TrackEvent.duplicateEventWithBasicProperties(startedEvent, TrackEventType.APP_START);
            _handler.onDispatch(tpEvent);

            // Let's check whether we need to notify of an APP_INSTALL event:
            if (isFreshInstall()) {
                TrackEvent tpInstallEvent = TrackEvent.duplicateEventWithBasicProperties(startedEvent, TrackEventType.APP_INSTALL);
                _handler.onDispatch(tpInstallEvent);

                // Stored only after dispatch. A failure before this line leaves the flag unset, so
                // the next app start sends APP_INSTALL again.
                persistInstalledFlag();
            }

            _shouldDispatchStartupEvent = false;
        }
    }

    /**
     * Get the list of started activity class names.
     *
     * @return The list of started activity class names
     */
    public List<String> getStartedActivitiesList() {
        // Returns the live list, not a copy. Changing it changes when APP_CLOSE fires.
        return _startedActivities;
    }

    /**
     * @return true if we never dispatched an "App Install" event
     */
    private boolean isFreshInstall() {
        // Key and file must match persistInstalledFlag. A missing key counts as a fresh install.
        return !(_sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", android.content.Context.MODE_PRIVATE).getBoolean("appInstalled", false));
    }

    /**
     * Flag to keep track of install event.
     */
    private void persistInstalledFlag() {
        SharedPreferences preference = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("appInstalled", true);
        // apply() writes asynchronously. The in-memory value is updated at once, so the next
        // isFreshInstall call already sees true.
        editor.apply();
    }

    /**
     * Determine whether an "App Close" event must be dispatched:
     * This happens just when we stop an activity while there are no more started activities.
     *
     * @param stoppedEvent event corresponding to an activity stop.
     */
    public void monitorActivityStopped(TrackEvent stoppedEvent) {
        if (_handler == null) return;

        // Do nothing if the activity was unknown:
        if (!_startedActivities.remove(stoppedEvent.activityClassName)) {
            return;
        }

        // Do nothing if it will be re-created due to changing configuration:
        if (stoppedEvent.isChangingConfigurations) {
            return;
        }

        // Dispatch app close iff. there are no other started activities:
        if (_startedActivities.size() == 0) {
            TrackEvent tpEvent = TrackEvent.duplicateEventWithBasicProperties(stoppedEvent, TrackEventType.APP_CLOSE);

            _handler.onDispatch(tpEvent);

            _shouldDispatchStartupEvent = true;
        }
    }

}
