package fr.evtara.journal.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import fr.evtara.journal.analytics.AnalyticsFolioController;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegateFactory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.concurrent.CalledFromWrongThreadException;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * A custom WebView that loads and displays the given HTML asset.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {

    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject NetworkUtils _networkUtils;

    private final LoadPriority.ContentType _contentType;
    private final Asset _asset;
    private AnalyticsFolioController _analyticsContentTracker;
    private boolean _shouldNotifyContentHeightChanges;

    /**
     * Throws if asset or asset.size is null.
     */
    public HtmlAssetView(Context context, Asset asset, LoadPriority.ContentType contentType, String namedAnchor, boolean navMode, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context, "HTMLArticle", activityLifecycleService);

        if (asset == null) { throw new IllegalArgumentException ("Asset is null"); }
        if (asset.size == null) { throw new IllegalArgumentException ("Asset size is null"); }

        _asset = asset;
        _contentType = contentType;

        _namedAnchor.set(namedAnchor);
        _uri = _asset.uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType, signalFactory);
        // Starts blocked with itself as the requester, so the view stays hidden until that block
        // is removed.
        _lifecycleDelegate.addVisibilityBlocker(this);

        setReadingApiEnabled(navMode);
    }

    // We do nothing when setViewportWhenScaled is called, so we override it in our class
    @Override
    public void setViewportWhenScaled(Rect viewRect, boolean b) {}

    /**
     * Scrolls the page to the given named anchor. Must be called on the main thread.
     */
    @SuppressLint("NewApi")
    public void navToNamedAnchor(String anchor) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }
        // Escape the anchor so it stays inside the JavaScript string literal
        String escapedAnchor = anchor == null ? null : anchor.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // A null anchor is concatenated as the text null.
        String command = "window.location.hash=\"" + escapedAnchor + "\";";
        // evaluateJavascript is not available before KitKat, so the command is run as a
        // javascript: URL there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:" + command);
        } else {
            evaluateJavascript(command, null);
        }
    }

    /**
     * Sets an analytics tracker that will be notified when this content item is scrolled.
     * shouldNotifyContentHeightChanges determines whether or not the content height will be
     * reported to the tracker the next time the content height and view height are known.
     */
    public void setAnalyticsContentTracker(final AnalyticsFolioController analyticsFolioController, boolean shouldNotifyContentHeightChanges) {
        _analyticsContentTracker = analyticsFolioController;
        _shouldNotifyContentHeightChanges = shouldNotifyContentHeightChanges;

    }

    /**
     * Reports the height at most once per setAnalyticsContentTracker call with true. The flag
     * clears only when both heights are positive, so earlier invalidations that see zero keep
     * waiting.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (_analyticsContentTracker != null && _shouldNotifyContentHeightChanges) {
            int contentHeight = getContentHeight();
            int viewHeight = getHeight();
            if (contentHeight > 0 && viewHeight > 0) {
                _shouldNotifyContentHeightChanges = false;
                _analyticsContentTracker.htmlContentHeightUpdated(contentHeight, viewHeight);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_analyticsContentTracker != null) {
            // t is the new vertical scroll offset, reported as the viewed position.
            _analyticsContentTracker.markPageViewedForHtmlContent(t);
        }
    }

    /**
     * After this, neither scrolling nor invalidation reports anything until a tracker is set
     * again.
     */
    public void detachAnalyticsContentTracker() {
        _analyticsContentTracker = null;
        _shouldNotifyContentHeightChanges = false;
    }

}
