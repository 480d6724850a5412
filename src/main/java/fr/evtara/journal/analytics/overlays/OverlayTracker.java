/*
 * Sends view, start and stop events for one folio overlay through the injected TrackerService,
 * tagging each with the overlay id, its type, the article's index and a screen index. The
 * constructor must inject dependencies before it computes the screen index. Trackers form a chain
 * through setParent: a user-initiated start is also reported on every ancestor, with the inner
 * overlay named as its source. setOwnTrackingEnabled mutes only this tracker's own start and stop
 * events, not views and not the propagation to parents.
 */
package fr.evtara.journal.analytics.overlays;

import android.graphics.Rect;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.EngagementType;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.model.Article;

import javax.inject.Inject;

public class OverlayTracker {
    @Inject
    protected TrackerService _trackerService;
    @Inject
    FolioViewUtils _folioViewUtils;

    protected String _overlayName;
    protected OverlayType _overlayType;
    protected int _stackIndex;
    protected int _screenIndex;
    protected OverlayTracker _parent;
    protected boolean _ownTrackingEnabled;

    public OverlayTracker(Overlay overlay, Article article, OverlayType overlayType) {
        _overlayName = overlay.id;
        _overlayType = overlayType;
        _ownTrackingEnabled = true;
        _stackIndex = article.getIndex();
        // Must run before computeScreenIndex, which reads _folioViewUtils; that field is still
        // null until injection fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _screenIndex = computeScreenIndex(overlay, article);
    }

    protected int computeScreenIndex(Overlay overlay, Article article) {
        // Stays 0 while the article is smooth-scrolling, and becomes -1 when the overlay bounds
        // are missing.
        int screenIndex = 0;

        // not computed in smoothscroll
        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
            Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
            Dimension dimensions = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

            if (overlayBounds == null) {
                DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
                screenIndex = -1;
            } else {
                LayoutType layoutType = _folioViewUtils.getCurrentArticleLayoutPolicy(article);
                // Integer division picks the screen holding the overlay's centre: in a vertical
                // layout with centerY 2500 and a folio height of 1024, 2500 / 1024 gives screen 2;
                // other layouts divide centerX by the width.
                screenIndex = layoutType == LayoutType.VERTICAL ? overlayBounds.centerY() / dimensions.height :
                        overlayBounds.centerX() / dimensions.width;
            }
        }
        return screenIndex;
    }

    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }

    /**
     * Walks up the parent chain, sending a user-initiated start on each ancestor whose own
     * tracking is enabled, and always passes on the original inner overlay as source.
     */
    protected void trackUserInitiatedStartTriggeredByInnerOverlay(String sourceOverlayName, OverlayType sourceOverlayType) {
        doOwnTrackStart(false, sourceOverlayName, sourceOverlayType);
        if (_parent != null) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(sourceOverlayName, sourceOverlayType);
        }
    }

    public void trackStart(boolean hasAutoStarted) {
        doOwnTrackStart(hasAutoStarted, null, null);

        // Track start of the direct parent overlay
        if (_parent != null && !hasAutoStarted) {
            // Auto-starts stay local; only user-initiated starts are credited to ancestors.
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }

    protected void doOwnTrackStart(boolean hasAutoStarted, String sourceOverlayName, OverlayType sourceOverlayType) {
        if (_ownTrackingEnabled) {
            // Source name and type are null when the overlay itself was started rather than an
            // inner one.
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex,
                    hasAutoStarted ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED, sourceOverlayName, sourceOverlayType);
        }
    }

    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
        }
    }

    // Set the direct parent tracker
    public void setParent(OverlayTracker parent) {
        _parent = parent;
    }

    // Enables or disables this tracker's own start/stop events.
    public void setOwnTrackingEnabled(boolean tracked) {
        _ownTrackingEnabled = tracked;
    }
}
