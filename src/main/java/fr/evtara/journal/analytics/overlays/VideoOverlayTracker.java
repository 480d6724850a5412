/*
 * Sends video start, stop, pause and resume events for a video overlay, using the name, article
 * index and screen index computed by OverlayTracker. A start is sent once and then suppressed
 * until trackVideoStop re-arms it, so two starts without a stop give a single event.
 */
package fr.evtara.journal.analytics.overlays;

import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.model.Article;

/*
 * In case of multiple start, video tracker doesn't re-send start events until the video is stopped
 */
public class VideoOverlayTracker extends OverlayTracker {

    private boolean _shouldSendVideoStart;

    public VideoOverlayTracker(Overlay overlay, Article article) {
        super(overlay, article, OverlayType.VIDEO);
        _shouldSendVideoStart = true;
    }

    public void trackVideoStart(int startOffset, int length) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, startOffset, length);
        }
    }

    public void trackVideoStop(int length) {
        // Re-arms the start whether or not one was sent, and the stop event is sent every time.
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, length);
    }

    public void trackVideoPause(int videoTime) {
        _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, videoTime);
    }

    public void trackVideoResume(int videoTime) {
        _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, videoTime);
    }
}
