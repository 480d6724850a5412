/*
 * Shows a folio article's web overlay as a scalable web view. The constructor copies the overlay's
 * settings (address, fit, transparency, interaction, automation label, trust) into the base web
 * view and builds a lifecycle delegate from the injected factory. The tracker created there is
 * stopped when content unloads. While a scale gesture is active, scroll calls are ignored.
 * setScalingFactor scales the view about its top-left corner and shrinks its layout size by the
 * same factor, so it keeps its original on-screen footprint.
 */
package fr.evtara.journal.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory;
import fr.evtara.journal.content.overlays.IOverlayDataStore;
import fr.evtara.journal.content.overlays.IOverlayView;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.WebviewOverlay;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.webview.DpsAbstractWebView;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{
    ///////////////////////////////////////////////////////////////////////////
    //// DEPENDENCY INJECTION
    ///////////////////////////////////////////////////////////////////////////

    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    ///////////////////////////////////////////////////////////////////////////
    //// MEMBERS
    ///////////////////////////////////////////////////////////////////////////

    private final WebviewOverlay _overlay;
    private final OverlayTracker _tracker;
    private final Article _article;

    // local scaling factor applied to this view
    private float _localScalingFactor;

    // original layout size, saved so the view can resize itself when scaled
    private int _origHeight;
    private int _origWidth;

    ///////////////////////////////////////////////////////////////////////////
    //// INITIALIZATION
    ///////////////////////////////////////////////////////////////////////////

    public WebOverlayView(Context context, Article article, WebviewOverlay overlay, IOverlayDataStore dataStore, ActivityLifecycleService lifecycleService, SignalFactory signalFactory)
    {
        super(context, overlay.id, lifecycleService);
        // Each view gets one tracker, tagged as a web view overlay; getTracker exposes it and
        // unloadContent stops it.
        _tracker = new OverlayTracker(overlay, article, OverlayType.WEBVIEW);
        _overlay = overlay;
        _article = article;

        // configure webview
        _uri = _overlay.uri;
        _scaleContentToFit = _overlay.scaleContentToFit;
        _useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;
        // The description is set only when the overlay provides one, so a missing value leaves the
        // view's default in place.
        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }
        // Start behaviour comes from the overlay's autoStart flag and autoStartDelay; the delegate
        // also gets the base class's background executor and the constructor's lifecycle service.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _backgroundExecutor, lifecycleService, signalFactory);
        _lifecycleDelegate.addVisibilityBlocker(this);
        // The reading API is turned on only when the overlay is marked as trusted content.
        setReadingApiEnabled(_overlay.isTrustedContent);
        // With the pivot at the top-left corner, the scale set in setScalingFactor grows the view
        // right and down from its layout position instead of around its centre, which is the
        // default pivot.
        setPivotX(0.f);
        setPivotY(0.f);
    }

    /**
     * Returns the same object as getData, but typed as WebviewOverlay for callers that need
     * web-specific fields.
     */
    public WebviewOverlay getFolioOverlay()
    {
        return _overlay;
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public void unloadContent()
    {
        // The base class unloads first; then the tracker records the stop.
        super.unloadContent();
        _tracker.trackStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    //// IOVERLAYVIEW
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }

    ///////////////////////////////////////////////////////////////////////////
    //// LAYOUT
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void scrollBy(int x, int y)
    {
        // do NOT scroll this view while scaling
        if (!_centralGestureDetector.isScaling()) {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // do NOT scroll this view while scaling
        if (!_centralGestureDetector.isScaling()) {
            super.scrollTo(x, y);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //// IScalableContent
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setViewportWhenScaled(Rect tileBounds,
                                        boolean firstTileInEpisode)
    {
        // nothing to do: scaling is handled in setScalingFactor
    }

    @Override
    public void setScalingFactor(float fitScale,
                                 float maxScale,
                                 Rect currentTileBounds,
                                 boolean newEpisode)
    {
        super.setScalingFactor(fitScale, maxScale, currentTileBounds, newEpisode);
        float oldLocalScalingFactor = _localScalingFactor;
        // Example: fitScale 0.5 and maxScale 1.0 give 2.0. The field starts at 0, so the first
        // call with a non-zero ratio always differs and is applied.
        _localScalingFactor = maxScale / fitScale;
        if (Float.compare(_localScalingFactor, oldLocalScalingFactor) != 0) {
            setScaleX(_localScalingFactor);
            setScaleY(_localScalingFactor);

            // in addition to the scale, adjust the size of the view
            if (getLayoutParams() != null)
            {
                // Original sizes are captured once, the first time they are positive, so later
                // calls divide the original and not an already shrunk size.
                if (_origHeight < 1)
                {
                    // first time we get here, save initial dimensions so that we can adjust them
                    _origHeight = getLayoutParams().height;
                }
                if (_origWidth < 1)
                {
                    _origWidth = getLayoutParams().width;
                }
                // Dividing by the factor cancels the visual scale. A 400 px tall layout at factor
                // 2 becomes 200 px, drawn at twice its size, so it still covers 400 px on screen.
                // A later factor of 4 gives 100 px, again worked out from the saved 400.
                getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }
}
