/*
 * Adds video helpers to the stop monitor that read the start event cached for a video overlay.
 */
package fr.evtara.journal.analytics.overlays.monitors;

import fr.evtara.journal.analytics.AnalyticsEventHelper;
import fr.evtara.journal.analytics.TrackEvent;
import fr.evtara.journal.analytics.TrackEventType;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.signal.Signal;

public class VideoOverlayMonitor extends OverlayStopMonitor {

    public VideoOverlayMonitor(Signal.Handler<TrackEvent> dispatchHandler) {
        super(dispatchHandler);
    }

    public TrackEvent updateEventFromStart(TrackEvent trackEvent) {
        // Only video events whose overlay has a cached start take the start's engagement type;
        // every other event is returned unchanged.
        if (trackEvent.overlayType == OverlayType.VIDEO && _overlayStartEvents.containsKey(trackEvent.overlayName)) {
            TrackEvent startEvent = _overlayStartEvents.get(trackEvent.overlayName);
            trackEvent.engagementType = startEvent.engagementType;
        }
        return trackEvent;
    }

    public TrackEvent getMilestoneVideoEvent(String id, TrackEventType trackEventType) {
        TrackEvent trackEvent = null;

        if (!_overlayStartEvents.containsKey(id)) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", id);
        } else {

            // The cached start event itself is retyped in place and returned, so the map entry now
            // carries the milestone type until a later stop clears and replaces it. With no cached
            // start, the method logs an error and returns null.
            trackEvent = _overlayStartEvents.get(id);

            trackEvent.eventTypes.clear();
            trackEvent.eventTypes.add(trackEventType);

            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(trackEvent, trackEvent);
        }
        return trackEvent;
    }
}
