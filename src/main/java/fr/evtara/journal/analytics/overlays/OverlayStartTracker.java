package fr.evtara.journal.analytics.overlays;

import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.model.Article;

/*
 * Keeps a flag stating if the start event has already been sent, so that it is only sent once
 * until the overlay is stopped.
 */
public class OverlayStartTracker extends OverlayTracker {

    /**
     * Whether the start event has already been sent.
     */
    private boolean _isStartAlreadyTracked;

    public OverlayStartTracker(Overlay overlay, Article article, OverlayType overlayType) {
        super(overlay, article, overlayType);
    }

    @Override
    public void trackStart(boolean hasAutoStarted) {
        // Repeated starts are dropped until a stop clears the flag, so only the first start
        // reaches the base tracker.
        if (!_isStartAlreadyTracked) {
            _isStartAlreadyTracked = true;
            super.trackStart(hasAutoStarted);
        }
    }

    @Override
    public void trackStop() {
        // A stop with no tracked start is dropped, so stop events never outnumber start events.
        if (_isStartAlreadyTracked) {
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }

    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }

    public void setStartAlreadyTracked(boolean trueIsAlreadyTracked) {
        _isStartAlreadyTracked = trueIsAlreadyTracked;
    }
}
