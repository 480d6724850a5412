/*
 * Web view that shows folio content and decides, gesture by gesture, whether touches go to the
 * page or to the viewer's central gesture detector. The constructor injects dependencies,
 * registers the JavaScript bridge and builds the local gesture listener. loadContent loads the
 * page once, subscribes to activity pause and resume, and clears the visibility blocker.
 * unloadContent blanks the page and reverses those steps, and touches stay refused until
 * onPageFinished reports a completed load. On API 15, events are cached while the page's
 * JavaScript has not answered the down event through setDownReturned, then either handed to the
 * central detector or left to the page.
 */
package fr.evtara.journal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;
import fr.evtara.journal.folioview.gesture.FolioViewGestureListener;
import fr.evtara.journal.folioview.gesture.HasOnDoubleTapListener;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.folioview.gesture.VisibilityOverrider;
import fr.evtara.journal.jsapi.JsApiMediator;
import fr.evtara.journal.jsapi.ReadingApiMediator;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.web.DpsWebChromeClient;
import fr.evtara.journal.web.WebViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView
		extends WebView
		implements IContent, IScalableContent, HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider {

	@Inject
	protected SignalFactory            _signalFactory;
	@Inject
	protected FolioViewGestureDetector _centralGestureDetector;
	@Inject
	protected FolioViewGestureListener _centralGestureListener;
	@Inject
	protected BackgroundExecutor       _backgroundExecutor;
	@Inject
	protected NetworkUtils             _networkUtils;
	@Inject
	WebViewUtils                      _webViewUtils;

	protected DpsWebViewGestureListener _localGestureListener = null;

	protected IContentLifecycle _lifecycleDelegate = null;
	protected boolean       _scaleContentToFit      = true;
	protected boolean       _useTransparentBackground = false;
	protected boolean       _userInteractionEnabled   = true;

	protected Uri _uri         = null;
	protected AtomicReference<String> _namedAnchor = new AtomicReference<>(null);

	protected boolean _hasLoaded     = false;
	protected boolean _loadCompleted = false;

	/**
	 * Only the FolioActivity's pause and resume reach WebView.onPause and onResume. loadContent
	 * registers this handler and its paired one, and unloadContent removes them.
	 */
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity item) {
			if (item instanceof FolioActivity) {
				onResume();
			}
		}
	};

	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity item) {
			if (item instanceof FolioActivity) {
				onPause();
			}
		}
	};

	/**
	 * Cleared on each DOWN by resetGestureState and set through setDownReturned. Being volatile, a
	 * write from another thread is visible to the UI-thread reads in onTouchEvent and the replay
	 * runnable.
	 */
	private volatile boolean _downReturned;
	/**
	 * Posted 100 ms after an API-15 UP while the target is still UNKNOWN. If the down is still
	 * unanswered when it runs, every cached event is replayed to the central detector, logging a
	 * warning for each one.
	 */
	private Runnable _replayToCentral = new Runnable() {
		@Override
		public void run() {

			if (!_downReturned) {

				for (MotionEvent event : _motionEventCache) {
					DpsLog.w(DpsLogCategory.WEBVIEW,
					         "JavaScript is unable to process events, so now replaying events to viewer.");
					_centralGestureDetector.onTouchEvent(event);
				}
			}
		}
	};

	private float   _latestX;
	private float   _latestY;
	protected boolean _hasSentDownToWebView = false;
	/**
	 * Set back to UNKNOWN on every DOWN. It then changes to WEBVIEW on a second pointer or a
	 * switch inside routeEvent, or to CENTRAL when the API-15 cache is handed over.
	 */
	protected GestureTarget   _gestureTarget = GestureTarget.UNKNOWN;
	private MotionEvent _latestDownEvent   = null;
	private MotionEvent _latestUpEvent     = null;

	/**
	 * Holds copies made with MotionEvent.obtain, because the framework may reuse the originals
	 * after dispatch. Cleared on each DOWN.
	 */
	private List<MotionEvent> _motionEventCache = new ArrayList<>();

	/**
	 * Grows in step with _motionEventCache, so once it passes 3 the cache holds at least four
	 * events.
	 */
	private int _numUnansweredEvents = 0;

	/**
	 * Injection has to come before initViews, since initViews calls _webViewUtils, which injection
	 * fills in.
	 */
	public DpsAbstractWebView(Context context, String interfaceName, ActivityLifecycleService activityLifecycleService) {

		super(context);
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		this._activityLifecycleService = activityLifecycleService;

		initViews(interfaceName);

		_localGestureListener = new DpsWebViewGestureListener(this);

	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Only on API 19+ and while the content is IN_VIEW: when the input method accepts text,
		// the layer switches to software and then back to hardware. It ends up hardware whatever
		// the previous layer type was.
		if (Build.VERSION.SDK_INT >= 19 && IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isAcceptingText()) {
				DpsLog.w(DpsLogCategory.WEBVIEW,
				         "Now toggling hardware acceleration in webview with URI: %s.",
				         this._uri);
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		return super.onCreateInputConnection(outAttrs);
	}

	/**
	 * Routes touch events either to the webview itself or to the central gesture detector.
	 * <p/>
	 * On API 15, events are cached until the JavaScript answers the down event; if too many events stay unanswered,
	 * the cache is handed over to the central gesture detector unless the webview can still scroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent originalEvent) {

		//This tricks the onScrollChanged method in order to force any views whose
		//content depends on scrollX and scrollY coordinates to repaint itself.
		if (Build.VERSION.SDK_INT > 15) {
			onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
		}

		boolean result;

		// Until onPageFinished sets _loadCompleted, or while interaction is disabled, every event
		// is refused.
		if (_userInteractionEnabled && _loadCompleted) {

			final int action = originalEvent.getActionMasked();

			// A down event is refused while the viewer is already handling a pointer.
			if (_centralGestureDetector.isDpsHandlingPointer() && action == MotionEvent.ACTION_DOWN) {
				// Returning false for a DOWN means this view gets no further events from that
				// gesture.
				result = false;
			}
			else {

				if (action == MotionEvent.ACTION_POINTER_DOWN) { //Multi-touch gestures go to the webview.
					setGestureTarget(GestureTarget.WEBVIEW);

					// ICE_CREAM_SANDWICH_MR1 is API 15. There the page is sent a cancel followed
					// by the stored down, so it starts the multi-touch gesture from its first
					// touch.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						//cancel and replay the latest down event on the webview
						MotionEvent consume = MotionEvent.obtain(_latestDownEvent);
						consume.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(consume);
						super.onTouchEvent(_latestDownEvent);
					}
				}

				int[] loc = new int[2];
				getLocationOnScreen(loc);

				if (action == MotionEvent.ACTION_DOWN) {
					// Another view's DOWN is refused through the check above until an UP or CANCEL
					// here clears the flag.
					_centralGestureDetector.setDpsHandlingPointer(true);

					resetGestureState(originalEvent, loc);
				}
				else if (action == MotionEvent.ACTION_UP) {
					_centralGestureDetector.setDpsHandlingPointer(false);
					// Stored as a copy for retrieveLatestUpEventForConsumption. The next DOWN
					// recycles it.
					setLatestUpEvent(MotionEvent.obtain(originalEvent));
				}
				else if (action == MotionEvent.ACTION_CANCEL) {
					_centralGestureDetector.setDpsHandlingPointer(false);
				}

				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1  //only for ics
				    && getGestureTarget() == GestureTarget.UNKNOWN) {
					//first, we dish out the cache if there are too many unanswered events.
					if (_numUnansweredEvents > 3) {
						DpsLog.w(DpsLogCategory.WEBVIEW,
						         "Too many unanswered events so cutting our losses to allow folio navigation.");
						// dX and dY are the first cached position minus the last one, in view
						// coordinates. For example, a cache running from (100, 200) to (110, 140)
						// gives dX -10 and dY 60.
						if (canWebViewScroll(
								Math.round(_motionEventCache.get(0).getX() - _motionEventCache.get(_motionEventCache.size() - 1)
										.getX()),
								Math.round(_motionEventCache.get(0).getY() - _motionEventCache.get(_motionEventCache.size() - 1)
										.getY()))) {
							setGestureTarget(GestureTarget.WEBVIEW);
						}
						else {
							// The page cannot scroll that way, so the viewer gets the whole cached
							// gesture. The page's own gesture is then ended with a cancel copy of
							// the stored down.
							setGestureTarget(GestureTarget.CENTRAL);
							for (MotionEvent e : _motionEventCache) {
								DpsLog.d(DpsLogCategory.WEBVIEW,
								         "SENDING TO CENTRAL FROM CACHE Action=%d [%f, %f].",
								         action,
								         e.getRawX(),
								         e.getRawY());
								_centralGestureDetector.onTouchEvent(e);
							}
							if (_latestDownEvent != null) {
								MotionEvent consume = MotionEvent.obtain(_latestDownEvent);
								consume.setAction(MotionEvent.ACTION_CANCEL);
								consumeTouchEvent(consume);
							}
						}
					}
					else if (originalEvent.getActionMasked() == MotionEvent.ACTION_UP) {
						// An UP that arrives before the threshold schedules the replay.
						// setDownReturned removes it if JavaScript answers first.
						postDelayed(_replayToCentral, 100);
					}

					// Events are cached only while JavaScript has not answered. Once the target
					// leaves UNKNOWN, this block is skipped for the rest of the gesture.
					if (!_downReturned) {
						_numUnansweredEvents++;
						_motionEventCache.add(MotionEvent.obtain(originalEvent));
					}
				}

				// Raw screen coordinates, exposed through getLatestX and getLatestY.
				_latestX = originalEvent.getRawX();
				_latestY = originalEvent.getRawY();
				DpsLog.d(DpsLogCategory.WEBVIEW,
				         "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s",
				         action,
				         originalEvent.getRawX(),
				         originalEvent.getRawY(),
				         _gestureTarget);

				routeEvent(originalEvent);
				// Reported as handled even while the target is still UNKNOWN, so the rest of the
				// gesture keeps coming to this view.
				result = true;
			}
		}
		else {
			DpsLog.d(DpsLogCategory.WEBVIEW,
			         "Refusing touch event. userInteractionEnabled? %s, loadCompleted? %s",
			         _userInteractionEnabled,
			         _loadCompleted);
			result = false;
		}
		return result;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _localGestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _localGestureListener;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		boolean isHandleableLayerType = false;

		// Only hardware and software layers are applied. Any other type, such as LAYER_TYPE_NONE,
		// leaves the layer unchanged and returns false.
		if ((layerType == LAYER_TYPE_HARDWARE) || (layerType == LAYER_TYPE_SOFTWARE)) {
			super.setLayerType(layerType, null);
			isHandleableLayerType = true;
		}
		return isHandleableLayerType;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		// Every lifecycle state reports 0.
		return 0;
	}

	/**
	 * The visibility of this view relies on the lifecycle, so this always returns true.
	 */
	@Override
	public boolean actingVisible() {
		return true;
	}

	@Override
	public void setScalingFactor(float xScaleFactor, float yScaleFactor, Rect visibleRect, boolean isTouchScaling) {
		// Acts only on API 15, and only when the x and y scale factors differ. It switches to a
		// software layer and never switches back; in every other case the call changes nothing.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
		    (Float.compare(xScaleFactor, yScaleFactor) != 0) &&
		    (this.getLayerType() != View.LAYER_TYPE_SOFTWARE)) {
			DpsLog.i(DpsLogCategory.WEBVIEW, "Now scaling on ICS, so turning off hardware acceleration");
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Hands the stored down event to the caller and clears it, so a second call returns null until
	 * the next DOWN stores a new copy.
	 */
	public MotionEvent retrieveLatestDownEventForConsumption() {
		//keep the reference before we obliterate the local one.
		final MotionEvent downEvent = getLatestDownEvent();
		//obliterate the local reference to it, so that other parts of the program cannot consume the event.
		setLatestDownEvent(null);
		return downEvent;
	}

	public MotionEvent retrieveLatestUpEventForConsumption() {
		//keep the reference before we obliterate the local one.
		final MotionEvent upEvent = getLatestUpEvent();
		//Set the local reference to null so that the application cannot consume the up event more than once.
		setLatestUpEvent(null);
		return upEvent;
	}

	public float getLatestX() {
		return _latestX;
	}

	public float getLatestY() {
		return _latestY;
	}

	/**
	 * Also cancels any pending replay, so once JavaScript answers, the events cached for an UP are
	 * not sent to the viewer.
	 */
	public void setDownReturned(boolean downReturned) {
		this._downReturned = downReturned;
		removeCallbacks(_replayToCentral);
	}

	/**
	 * Passes the event straight to WebView's own handling, bypassing the routing in this class's
	 * onTouchEvent.
	 */
	public void consumeTouchEvent(MotionEvent e) {
		if (e != null) {
			super.onTouchEvent(e);
		}
		else {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
		}
	}

	/**
	 * True once the page is scrolled away from its left edge. isOffsetY does the same for the top
	 * edge.
	 */
	public boolean isOffsetX() {
		return (getScrollX() > 0);
	}

	public boolean isOffsetY() {
		return (getScrollY() > 0);
	}

	protected final ActivityLifecycleService _activityLifecycleService;

	public boolean isUserInteractionEnabled() {
		return _userInteractionEnabled;
	}

	public GestureTarget getGestureTarget() {
		return _gestureTarget;
	}

	public void setGestureTarget(GestureTarget gestureTarget) {
		this._gestureTarget = gestureTarget;
	}

	public MotionEvent getLatestDownEvent() {
		return _latestDownEvent;
	}

	/**
	 * These getters expose the protected compute*Scroll* values that canWebViewScroll uses.
	 */
	public int getVerticalScrollExtent() {
		return computeVerticalScrollExtent();
	}

	public int getVerticalScrollOffset() {
		return computeVerticalScrollOffset();
	}

	public int getVerticalScrollRange() {
		return computeVerticalScrollRange();
	}

	public int getHorizontalScrollExtent() {
		return computeHorizontalScrollExtent();
	}

	public int getHorizontalScrollOffset() {
		return computeHorizontalScrollOffset();
	}

	public int getHorizontalScrollRange() {
		return computeHorizontalScrollRange();
	}

	public boolean loadContent() {

		DpsLog.d(DpsLogCategory.WEBVIEW,
		         "loadContent(). hasLoaded=%s for DpsAbstractWebView: %s",
		         _hasLoaded,
		         this._uri);

		// Read before a transparent background can force a software layer, so the earlier type can
		// be restored at the end.
		final int layerType = getLayerType();
		WebSettings settings = getSettings();

		// The zoom settings are applied on every call. The steps guarded below run only while no
		// load has succeeded.
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		boolean didLoadNow = false;

		if (!_hasLoaded) {
			if (_scaleContentToFit) {
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
			}

			if (_useTransparentBackground) {
				setBackgroundColor(Color.TRANSPARENT);

				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				else if (Build.VERSION.SDK_INT >= 19) {
					// Transparent backgrounds use a software layer on KitKat and above.
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}

			// When the URI cannot be resolved, _hasLoaded stays false and a later call tries
			// again, yet didLoadNow is still reported true.
			if (UriUtils.isResolvableUri(this._uri, _networkUtils)) {
				Uri.Builder uriBuilder = _uri.buildUpon();
				// The named anchor is taken and cleared at the same time, so it applies to this
				// load only.
				uriBuilder.encodedFragment(_namedAnchor.getAndSet(null));
				String url = uriBuilder.build().toString();
				DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", url);
				loadUrl(url);
				_hasLoaded = true;
			}
			didLoadNow = true;

			_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
			_activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		}

		makeVisible();
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		// Restore the layer type that was in place before loading, unless a transparent background needs the software layer.
		if (Build.VERSION.SDK_INT >= 19 && !_useTransparentBackground) {
			setLayerType(layerType, null);
		}

		return didLoadNow;
	}

	/**
	 * Makes the next loadContent call load the page again.
	 */
	public void forceNextReload() {
		DpsLog.d(DpsLogCategory.WEBVIEW,
		         "forceNextReload(). hasLoaded=%s for DpsAbstractWebView: %s",
		         _hasLoaded,
		         this._uri);
		_hasLoaded = false;
	}

	public void unloadContent() {

		DpsLog.d(DpsLogCategory.WEBVIEW,
		         "unloadContent(). hasLoaded=%s for DpsAbstractWebView: %s",
		         _hasLoaded,
		         this._uri);

		// The blocker stays in place until loadContent calls makeVisible.
		_lifecycleDelegate.addVisibilityBlocker(this);

		loadUrl("about:blank");
		_hasLoaded = false;
		// Touches are refused from here until onPageFinished runs for the next load.
		_loadCompleted = false;
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

		_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
		_activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
	}

	/**
	 * Called once a page load finishes. From then on, onTouchEvent accepts events.
	 */
	public void onPageFinished() {
		_loadCompleted = true;
	}

	/**
	 * Removes the blocker added by unloadContent, then reports an unchanged scroll position so
	 * scroll-dependent views repaint.
	 */
	void makeVisible() {
		_lifecycleDelegate.removeVisibilityBlocker(this);
		onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
	}

	@SuppressLint("NewApi")
	void initViews(String interfaceName) {

		_webViewUtils.applyViewerConfig(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
		// The bridge object JavaScript uses to send gestures and answers to the viewer is
		// registered under a fixed name. It wraps a JavascriptEventToViewerGesture bound to this
		// view.
		addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), interfaceName),
		                       "_adobedps_native_overlay");

		this.setWebViewClient(new DpsWebViewClient());
		this.setWebChromeClient(new DpsWebChromeClient());
	}

	private void setLatestDownEvent(MotionEvent latestDownEvent) {
		_latestDownEvent = latestDownEvent;
	}

	private MotionEvent getLatestUpEvent() {
		return _latestUpEvent;
	}

	private void setLatestUpEvent(MotionEvent latestUpEvent) {
		_latestUpEvent = latestUpEvent;
	}

	/**
	 * UNKNOWN and WEBVIEW targets go straight to the page. A CENTRAL target may switch to WEBVIEW
	 * partway through a move, as the view slides across its starting screen position.
	 */
	private void routeEvent(MotionEvent event) {

		if (_gestureTarget == GestureTarget.CENTRAL) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The view's own screen x moves as the viewer drags it, so comparing it with the
				// previous reading gives the drag direction.
				getLocationOnScreen(_viewLocation);
				if (_viewLocation[0] < _gestureMotionState.prevXPos) {
					_gestureMotionState.direction = Direction.LEFT;
				}
				else if (_viewLocation[0] > _gestureMotionState.prevXPos) {
					_gestureMotionState.direction = Direction.RIGHT;
				}
				// The switch happens when the view crosses its starting x. For example, with
				// offsetXPos 0, prevXPos 30 and a new x of -5 moving LEFT, the page takes over if
				// it is not already at its right edge.
				if (_gestureMotionState.direction == Direction.LEFT
						&& _gestureMotionState.prevXPos > _gestureMotionState.offsetXPos
						&& _viewLocation[0] <= _gestureMotionState.offsetXPos
						&& willWebViewScroll(_gestureMotionState)) {
					setGestureTarget(GestureTarget.WEBVIEW);
				}
				else if (_gestureMotionState.direction == Direction.RIGHT
						&& _gestureMotionState.prevXPos < _gestureMotionState.offsetXPos
						&& _viewLocation[0] >= _gestureMotionState.offsetXPos
						&& willWebViewScroll(_gestureMotionState)) {
					setGestureTarget(GestureTarget.WEBVIEW);
				}
				_gestureMotionState.prevXPos = _viewLocation[0];
			}

			if (_gestureTarget == GestureTarget.CENTRAL) {
				// The central gesture detector gets the event; the webview also sees the end of the gesture.
				sendToCentral(event);
				// The page sees the UP or CANCEL as well, so its gesture ends even though the
				// viewer handled the moves.
				if ((event.getActionMasked() == MotionEvent.ACTION_UP)
						|| (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
					super.onTouchEvent(event);
				}
			}
			else { // We were switched to WEBVIEW so let's handle it.
				super.onTouchEvent(event);
			}
		}
		else {
			super.onTouchEvent(event);
		}
	}

	private void sendToCentral(MotionEvent event) {
		// Rewrites the event in place to raw screen coordinates, so the central detector works in
		// screen space wherever this view sits.
		event.setLocation(event.getRawX(), event.getRawY());
		_centralGestureDetector.onTouchEvent(event);
	}

	/**
	 * The slope |dY/dX| picks the axis: above 1 checks vertical room, otherwise horizontal. dX of
	 * 0 with a nonzero dY forces vertical. When both are 0, the slope stays 1 and the horizontal
	 * branch logs the dX=0 error. With dX -10 and dY 60, the slope is 6 and a positive dY needs
	 * content below: extent 800, offset 100 and range 1500 leave availableY 600, so the result is
	 * true.
	 */
	private boolean canWebViewScroll(int dX, int dY) {
		boolean willScroll = false;
		float slope = 1f;
		if (dX != 0) {
			slope = Math.abs((float) dY / (float) dX);
		}
		else if (dY != 0) {
			slope = Float.MAX_VALUE;
		}

		if (slope > 1f) {
			int vScrollOffsetY = getVerticalScrollOffset();
			if (dY < 0) { //Finger moving down
				if (vScrollOffsetY > 0) {
					DpsLog.d(DpsLogCategory.WEBVIEW,
					         "Finger DOWN / scrolling UP. Returning true since vScrollOffset =%d.",
					         vScrollOffsetY);
					willScroll = true;
				}
			}
			else if (dY > 0) {
				int vScrollExtentHeight = getVerticalScrollExtent();
				int vScrollRangeHeight = getVerticalScrollRange();
				int availableY = vScrollRangeHeight - (vScrollExtentHeight + vScrollOffsetY);
				if (vScrollExtentHeight + vScrollOffsetY < vScrollRangeHeight) {
					if (availableY > 0) {
						DpsLog.d(DpsLogCategory.WEBVIEW,
						         "Finger UP / scrolling DOWN. Returning true since availableY =%d.",
						         availableY);
						willScroll = true;
					}
				}
			}
			else {
				DpsLog.e(DpsLogCategory.WEBVIEW,
				         "WebOverlayView is being asked to move in a y direction, because slope is > 1 [%f], yet " +
						         "dY=0.",
				         slope);
			}
		}
		else {
			int hScrollOffsetX = getHorizontalScrollOffset();
			if (dX < 0) { //Finger moving right
				if (hScrollOffsetX > 0) {
					DpsLog.d(DpsLogCategory.WEBVIEW,
					         "Finger RIGHT / scrolling LEFT. Returning true since hScrollOffset =%d.",
					         hScrollOffsetX);
					willScroll = true;
				}
			}
			else if (dX > 0) {
				int hScrollExtentHeight = getHorizontalScrollExtent();
				int hScrollRangeHeight = getHorizontalScrollRange();
				int availableX = hScrollRangeHeight - (hScrollExtentHeight + hScrollOffsetX);
				if (hScrollExtentHeight + hScrollOffsetX < hScrollRangeHeight) {
					DpsLog.d(DpsLogCategory.WEBVIEW,
					         "Finger LEFT / scrolling RIGHT. Returning true since availableX =%d.",
					         availableX);
					willScroll = true;
				}
			}
			else {
				DpsLog.e(DpsLogCategory.WEBVIEW,
				         "WebOverlayView is being asked to move in an x direction, because slope is < 1 [%f], yet dX=0.",
				         slope);
			}
		}

		return willScroll;
	}

	/**
	 * Recycles the previous up and down copies before storing a fresh copy of this DOWN. It then
	 * clears the routing target, the JavaScript answer flag, the cache and the drag state, so each
	 * gesture starts from scratch.
	 */
	private void resetGestureState(MotionEvent event, int[] loc) {

		MotionEvent oldUpEvent = getLatestUpEvent();

		setLatestUpEvent(null);

		if (oldUpEvent != null) {
			oldUpEvent.recycle();
		}

		MotionEvent oldDownEvent = getLatestDownEvent();
		setLatestDownEvent(MotionEvent.obtain(event));
		if (oldDownEvent != null) {
			oldDownEvent.recycle();
		}

		//Force a repaint of scroll-dependent content at the start of each gesture.
		onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

		_hasSentDownToWebView = false;
		setGestureTarget(GestureTarget.UNKNOWN); //no idea yet
		_downReturned = false;

		_numUnansweredEvents = 0;
		_motionEventCache.clear();

		_gestureMotionState.reset();
	}

	/**
	 * Both mediators are registered under the same interface name, so the later call replaces the
	 * earlier object.
	 */
	protected void setReadingApiEnabled(boolean isReadingApiEnabled) {
		if (isReadingApiEnabled) {
			addJavascriptInterface(new ReadingApiMediator(this), "_adobedps_native_bridge");
		}
		else {
			addJavascriptInterface(new JsApiMediator(this), "_adobedps_native_bridge");
		}
	}

	private final GestureMotionState _gestureMotionState   = new GestureMotionState();
	private final int[]              _viewLocation         = new int[2];

	/**
	 * LEFT can scroll unless the right edge is reached: with a width of 1000 and scrollX 0, a
	 * range of 1000 gives false and a range of 2500 gives true. RIGHT can scroll whenever scrollX
	 * is not 0.
	 */
	private boolean willWebViewScroll(GestureMotionState gestureMotionState) {
		boolean willScroll = false;
		final int scrollRange = computeHorizontalScrollRange();
		final int viewWidth = getWidth();
		int scrollX = getScrollX();
		if (gestureMotionState.direction == Direction.LEFT) {
			if (viewWidth + scrollX != scrollRange) {
				willScroll = true;
			}
		}
		else if (gestureMotionState.direction == Direction.RIGHT) {
			if (scrollX != 0) {
				willScroll = true;
			}
		}
		return willScroll;
	}

	/**
	 * offsetXPos is the view's screen x when the gesture began, and prevXPos is the x from the
	 * last move. direction comes from comparing the two in routeEvent.
	 */
	private class GestureMotionState {

		public int       offsetXPos;
		public int       prevXPos;
		public Direction direction;

		public GestureMotionState() {
			offsetXPos = 0;
			prevXPos = 0;
			direction = Direction.NONE;
		}

		public void reset() {
			// Re-reads the view's screen position and writes it through the outer field. That
			// field is this same single instance, so both x values start at the current position.
			DpsAbstractWebView.this.getLocationOnScreen(_viewLocation);
			_gestureMotionState.offsetXPos = _viewLocation[0];
			_gestureMotionState.prevXPos = _viewLocation[0];
			direction = Direction.NONE;
		}
	}

	private enum Direction {NONE, LEFT, RIGHT}
}
