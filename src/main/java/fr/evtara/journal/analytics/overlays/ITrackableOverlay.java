/*
 * Lets an overlay expose the tracker that reports its events.
 */
package fr.evtara.journal.analytics.overlays;

public interface ITrackableOverlay {

    OverlayTracker getTracker();
}
