package fr.evtara.journal.analytics.overlays.monitors;

import fr.evtara.journal.analytics.TrackEvent;
import fr.evtara.journal.analytics.TrackEventType;
import fr.evtara.journal.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor {

    public AudioOverlayMonitor(Signal.Handler<TrackEvent> dispatchHandler) {
        super(dispatchHandler);
    }

    @Override
    public void monitorOverlayStarted(TrackEvent trackEvent) {
        // Send audio start only if the audio is not already playing (ie overlay not already monitored)
        boolean isAudioStart = !isOverlayMonitored(trackEvent.overlayName);

        // The flag must be read before this call, because the superclass registers the overlay and
        // it would then look already monitored.
        super.monitorOverlayStarted(trackEvent);

        if (isAudioStart) {
            TrackEvent audioStartedEvent = TrackEvent.duplicateEventWithAllProperties(trackEvent, TrackEventType.AUDIO_STARTED);
            _handler.onDispatch(audioStartedEvent);
        }
    }

    /**
     * Dispatch the overlay stopped event, then an audio stopped event built from the start event
     */
    @Override
    public void dispatchOverlayStoppedEvent(String id, TrackEvent eventCause) {
        // Read before the superclass call, which removes the entry; the same object has by then
        // been turned into the stop event with its updated network and orientation.
        TrackEvent startEvent = _overlayStartEvents.get(id);

        super.dispatchOverlayStoppedEvent(id, eventCause);

        if (startEvent != null) {
            TrackEvent audioStoppedEvent = TrackEvent.duplicateEventWithAllProperties(startEvent, TrackEventType.AUDIO_STOPPED);
            _handler.onDispatch(audioStoppedEvent);
        }
    }
}
