package fr.evtara.journal.webview;

import android.view.MotionEvent;
import android.view.View;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.analytics.UrlDestination;
import fr.evtara.journal.content.overlays.web.WebOverlayView;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.WebviewOverlay;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.utils.UriUtils;

import javax.inject.Inject;

/**
 * Decides whether touches on a web view are taken by it, and loads a not-yet-visible view on a
 * single tap.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener
{

    @Inject
    TrackerService _trackerService;

    private final DpsAbstractWebView _dpsWebView;


    /**
     * Injection runs in the constructor, so _trackerService is set as soon as the listener exists.
     */
    DpsWebViewGestureListener(final DpsAbstractWebView dpsWebView)
    {
        super();
        _dpsWebView = dpsWebView;

        MainApplication.getApplication()
                        .getApplicationGraph()
                        .inject(this);
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        boolean canReceiveGesture;
        // For overlays, every touch-down starts tracking, whether or not the gesture is accepted.
        if (_dpsWebView instanceof WebOverlayView)
        {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }
        // get all gestures from webview if this view is fully displayed.
        if (_dpsWebView.getVisibility() == View.VISIBLE)
        {

            // A visible view accepts gestures only while user interaction is enabled; a hidden
            // view always returns true.
            if (_dpsWebView.isUserInteractionEnabled())
            {
                canReceiveGesture = true;
            }
            else
            {
                // if not allow user interaction ignore gestures here.
                canReceiveGesture = false;
            }

        }
        else
        {
            //Not visible yet, so allow gestures to pass through webview.
            canReceiveGesture = true;
        }


        return canReceiveGesture;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        // A tap on a visible view is never consumed here. On a hidden view it is always consumed,
        // even if loading fails.
        boolean consumed = false;
        //This deals with single tap gestures on a webview that is not visible yet.
        if (_dpsWebView.getVisibility() != View.VISIBLE)
        {
            consumed = true;
            boolean loaded = _dpsWebView.loadContent();
            if (loaded)
            {
                /**
                 * This is a web overlay. Check if the URI is http, and track a URL click if it is. Note: An NPE is unlikely, as the overlay must exist to inflate the corresponding webview
                 * into the view hierarchy
                 */
                if (_dpsWebView instanceof WebOverlayView)
                {
                    WebOverlayView overlayView = (WebOverlayView) _dpsWebView;
                    WebviewOverlay webOverlay = overlayView.getFolioOverlay();
                    // Only http URIs are tracked as URL clicks; file and other schemes are not.
                    if (UriUtils.isHttpUri(webOverlay.uri))
                    {
                        _trackerService.trackURLClicks(webOverlay.uri.toString(),
                                UrlDestination.IN_WEB_VIEWER,
                                webOverlay.id,
                                OverlayType.WEBVIEW);
                    }
                }
            }
        }

        return consumed;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D direction)
    {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", direction.x, direction.y);
        // Scrolling is never restricted here: the requested direction is returned unchanged.
        return direction;
    }
}
