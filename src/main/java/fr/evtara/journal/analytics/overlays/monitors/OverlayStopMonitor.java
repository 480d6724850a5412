/*
 * Remembers the first start event of each overlay by name. When that overlay stops, or when all of
 * them are flushed, it turns the same event object into a folio overlay stop and dispatches it to
 * the handler. Reusing the start event keeps its engagement type and other properties, and only
 * network and orientation are refreshed from the causing event. Each entry is removed before
 * dispatch, so an overlay stops at most once per start. During the onDispatch call,
 * shouldSendOverlayStop returns true only for that overlay.
 */
package fr.evtara.journal.analytics.overlays.monitors;

import fr.evtara.journal.analytics.AnalyticsEventHelper;
import fr.evtara.journal.analytics.EngagementType;
import fr.evtara.journal.analytics.TrackEvent;
import fr.evtara.journal.analytics.TrackEventType;
import fr.evtara.journal.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the start events of started overlays and dispatches the matching stop events.
 */
public class OverlayStopMonitor {
    protected Signal.Handler<TrackEvent> _handler;
    protected Map<String, TrackEvent> _overlayStartEvents;

    private String _currentOverlayBeingStopped;

    public OverlayStopMonitor(Signal.Handler<TrackEvent> dispatchHandler) {
        _handler = dispatchHandler;
        _overlayStartEvents = new HashMap<>();
    }

    public boolean isOverlayMonitored(String overlayName) {
        return _overlayStartEvents.containsKey(overlayName);
    }

    public boolean shouldSendOverlayStop(String overlayName) {
        // Only true while this monitor is dispatching the stop event of the given overlay
        return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayName);
    }

    public void dispatchOverlayStoppedEvents(TrackEvent eventCause) {
        // Copy the keys, as the map is modified during the loop
        for (String overlayName : _overlayStartEvents.keySet().toArray(new String[0])) {
            dispatchOverlayStoppedEvent(overlayName, eventCause);
        }
    }

    public void monitorOverlayStarted(TrackEvent trackEvent) {
        if (!isOverlayMonitored(trackEvent.overlayName)) {
            // A repeated start of an overlay that is already monitored is ignored, so the first
            // start's engagement type is kept.
            _overlayStartEvents.put(trackEvent.overlayName, trackEvent);
        }
    }

    public void monitorOverlayStopped(TrackEvent trackEvent) {
        // A stop with no cached start is dropped, so no stop event goes out for it.
        if (isOverlayMonitored(trackEvent.overlayName)) {
            dispatchOverlayStoppedEvent(trackEvent.overlayName, trackEvent);
        }
    }

    protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent eventCause) {
        TrackEvent startEvent = _overlayStartEvents.get(overlayName);

        if (startEvent != null) {
            // Transform start event into a stop event. (keep the engagement type of the start)
            startEvent.eventTypes.clear();
            startEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startEvent, eventCause);

            // Removing the entry before dispatch means a stop for the same name, issued from
            // within the handler, finds nothing and sends nothing.
            _overlayStartEvents.remove(overlayName);
            _currentOverlayBeingStopped = overlayName;
            _handler.onDispatch(startEvent);
            _currentOverlayBeingStopped = null;
        }
    }

    public EngagementType getEngagementTypeOfTriggeringOverlay(String overlayName) {
        TrackEvent trackEvent = _overlayStartEvents.get(overlayName);
        // Null when the overlay was never started or has already been stopped.
        return trackEvent != null ? trackEvent.engagementType : null;
    }
}
