package fr.evtara.journal.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.folioview.gesture.HasOnDoubleTapListener;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Scrolls and scales one content view, a RelativeLayout that receives the views added to this one,
 * in both directions. The scrollable content is a grid of chunks; the scroll may settle on whole
 * chunks along one axis. The scroll offsets of this view are in scaled pixels; positions given to
 * and reported by its methods are in unscaled content pixels. The deltas of the gesture protocol
 * are in screen pixels and are converted through the scale of the views around this one.
 */
public class ScrollView2D extends FrameLayout implements HasOnGestureListener, HasOnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Told of every change of the scroll position, in unscaled content pixels.
	 */
	public interface ScrollListener {
		void onScrollChanged(View view, int left, int top, int oldl, int oldt);
	}

	/**
	 * NONE stops the scroll at the bounds. ELASTIC lets a move go up to a quarter of the viewport
	 * beyond them at half speed, and springs back when the gesture ends.
	 */
	public enum OverscrollType { NONE, ELASTIC }

	/**
	 * The axis along which the scroll settles on whole chunks, while the content is at its default
	 * scale.
	 */
	public enum SnappingType { NONE, HORIZONTAL_ONLY, VERTICAL_ONLY }

	/**
	 * An edge of the viewport, for getChunkIndex.
	 */
	public enum ViewportRegion { LEFT, RIGHT, TOP, BOTTOM }

	/**
	 * Gets the single and double taps before this view handles them itself.
	 */
	public static class ScrollView2DGestureListener extends OnGestureListener.SimpleOnGestureListener {
	}

	private static final float OVERSCROLL_FRACTION = 0.25f;
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final float CHUNK_TOLERANCE = 0.01f;
	private static final int SNAP_DURATION = 300;

	@Inject
	ScrollerFactory _scrollerFactory;

	private final RelativeLayout _contentView;
	private final OverScroller _scroller;
	private final int _minFlingVelocity;
	private final List<ScrollListener> _scrollListeners = new ArrayList<>();
	private ScrollView2DGestureListener _gestureListener = null;
	private OverscrollType _horizontalOverscrollType = OverscrollType.ELASTIC;
	private OverscrollType _verticalOverscrollType = OverscrollType.ELASTIC;
	private SnappingType _snappingType = SnappingType.NONE;
	private boolean _scrollingEnabled = true;
	private boolean _scalingEnabled = true;
	private boolean _doubletapEnabled = true;
	private float _scale = 1;
	private float _defaultScale = 1;
	private float _minScale = 1;
	private float _maxScale = 1;
	private int _chunkWidth = 0;
	private int _chunkHeight = 0;
	private float _chunkCountX = 1;
	private float _chunkCountY = 1;
	private int _contentWidth = 0;
	private int _contentHeight = 0;
	/**
	 * The viewport given with the scaling factor; its size stands in for this view's until laid out.
	 */
	private final Rect _viewport = new Rect();
	private boolean _scrolledInGesture = false;
	private float _velocityX = 0;
	private float _velocityY = 0;
	private final int[] _location = new int[2];

	public ScrollView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_scroller = _scrollerFactory.createOverScroller(context);
		_minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		_contentView = new RelativeLayout(context);
		_contentView.setPivotX(0);
		_contentView.setPivotY(0);
		super.addView(_contentView, -1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Views added to the scroll view go into its content view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == _contentView) {
			super.addView(child, index, params);
		} else {
			_contentView.addView(child, index, params);
		}
	}

	public ViewGroup getContentView() {
		return _contentView;
	}

	public void addScrollListener(ScrollListener listener) {
		_scrollListeners.add(listener);
	}

	public void setGestureListener(ScrollView2DGestureListener listener) {
		_gestureListener = listener;
	}

	public void setHorizontalOverscrollType(OverscrollType type) {
		_horizontalOverscrollType = type;
	}

	public void setVerticalOverscrollType(OverscrollType type) {
		_verticalOverscrollType = type;
	}

	public void setScrollingEnabled(boolean enabled) {
		_scrollingEnabled = enabled;
	}

	public void setScalingEnabled(boolean enabled) {
		_scalingEnabled = enabled;
	}

	public void setDoubletapEnabled(boolean enabled) {
		_doubletapEnabled = enabled;
	}

	/**
	 * Sizes the scrollable content: chunkCountX chunks of chunkWidth across, chunkCountY chunks of
	 * chunkHeight down, in unscaled pixels.
	 */
	public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float chunkCountX,
			int chunkHeight, float chunkCountY) {
		_snappingType = snappingType;
		_chunkWidth = chunkWidth;
		_chunkCountX = chunkCountX;
		_chunkHeight = chunkHeight;
		_chunkCountY = chunkCountY;
		_contentWidth = Math.round(chunkWidth * chunkCountX);
		_contentHeight = Math.round(chunkHeight * chunkCountY);
		_contentView.setLayoutParams(new FrameLayout.LayoutParams(_contentWidth, _contentHeight));
	}

	/**
	 * Sets the default scale and the current one, and the viewport in pixels of this view.
	 */
	public void setScalingFactor(float defaultScale, float scale, Rect viewport, boolean isFinal) {
		_defaultScale = defaultScale;
		if (viewport != null) {
			_viewport.set(viewport);
		}
		setScale(scale);
		scrollTo(getScrollX(), getScrollY());
		notifyContentScaled(isFinal);
	}

	/**
	 * Sets the range of scales a gesture may reach and the default scale, and applies the default
	 * scale if asked to.
	 */
	public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean applyDefault) {
		_minScale = minScale;
		_maxScale = maxScale;
		_defaultScale = defaultScale;
		if (applyDefault) {
			setScale(defaultScale);
			scrollTo(getScrollX(), getScrollY());
			notifyContentScaled(true);
		}
	}

	public void setScaleToDefault() {
		if (_scale != _defaultScale) {
			scaleAround(_defaultScale, 0, 0, true);
		}
	}

	private void setScale(float scale) {
		_scale = scale;
		_contentView.setScaleX(scale);
		_contentView.setScaleY(scale);
	}

	/**
	 * Scrolls so that the given unscaled content point is at the top left, within the bounds.
	 */
	public void scrollToScaledPosition(int x, int y) {
		scrollTo(Math.round(x * _scale), Math.round(y * _scale));
	}

	/**
	 * Keeps the scroll within the bounds.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(clamp(x, 0, getMaxScrollX()), clamp(y, 0, getMaxScrollY()));
	}

	/**
	 * Moves the scroll, going beyond the bounds only as far as an elastic overscroll allows.
	 */
	private void moveBy(int dx, int dy) {
		super.scrollTo(clamp(getScrollX() + dx, -getOverscrollX(), getMaxScrollX() + getOverscrollX()),
				clamp(getScrollY() + dy, -getOverscrollY(), getMaxScrollY() + getOverscrollY()));
	}

	/**
	 * Ends a running animation at its final position.
	 */
	public void finishAnimation() {
		removeCallbacks(_animationRunnable);
		if (!_scroller.isFinished()) {
			_scroller.abortAnimation();
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
		}
	}

	/**
	 * Returns the index of the chunk at the given edge of the viewport.
	 */
	public int getChunkIndex(ViewportRegion region) {
		boolean horizontal = region == ViewportRegion.LEFT || region == ViewportRegion.RIGHT;
		float chunk = getChunkSize(horizontal);
		if (chunk <= 0) {
			return 0;
		}
		float start = horizontal ? getScrollX() : getScrollY();
		float position = (region == ViewportRegion.LEFT || region == ViewportRegion.TOP)
				? start / chunk + CHUNK_TOLERANCE
				: (start + (horizontal ? getViewportWidth() : getViewportHeight())) / chunk - CHUNK_TOLERANCE;
		int count = (int) Math.ceil(horizontal ? _chunkCountX : _chunkCountY);
		return clamp((int) Math.floor(position), 0, count - 1);
	}

	/**
	 * Sets out to the visible part of the content, in unscaled pixels.
	 */
	public void getVisibleContentRect(Rect out) {
		out.set(Math.round(getScrollX() / _scale), Math.round(getScrollY() / _scale),
				Math.round((getScrollX() + getViewportWidth()) / _scale),
				Math.round((getScrollY() + getViewportHeight()) / _scale));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (ScrollListener listener : new ArrayList<>(_scrollListeners)) {
			listener.onScrollChanged(this, Math.round(l / _scale), Math.round(t / _scale),
					Math.round(oldl / _scale), Math.round(oldt / _scale));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(getScrollX(), getScrollY());
	}

	//
	// Bounds
	//

	private int getViewportWidth() {
		return getWidth() > 0 ? getWidth() : _viewport.width();
	}

	private int getViewportHeight() {
		return getHeight() > 0 ? getHeight() : _viewport.height();
	}

	private int getMaxScrollX() {
		return Math.max(0, Math.round(_contentWidth * _scale) - getViewportWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, Math.round(_contentHeight * _scale) - getViewportHeight());
	}

	private int getOverscrollX() {
		return _horizontalOverscrollType == OverscrollType.ELASTIC ? Math.round(getViewportWidth() * OVERSCROLL_FRACTION) : 0;
	}

	private int getOverscrollY() {
		return _verticalOverscrollType == OverscrollType.ELASTIC ? Math.round(getViewportHeight() * OVERSCROLL_FRACTION) : 0;
	}

	private float getChunkSize(boolean horizontal) {
		return (horizontal ? _chunkWidth : _chunkHeight) * _scale;
	}

	/**
	 * Snapping only applies at the default scale.
	 */
	private boolean isSnapping() {
		return _snappingType != SnappingType.NONE && _scale == _defaultScale
				&& getChunkSize(_snappingType == SnappingType.HORIZONTAL_ONLY) > 0;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * How many screen pixels make one pixel of the view: the product of the scales of the views
	 * around it.
	 */
	public static float getScreenScale(View view) {
		float scale = 1;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			scale *= ((View) parent).getScaleX();
		}
		return scale;
	}

	/**
	 * Returns the scroll, in pixels of this view, that the screen delta makes along one axis, and
	 * puts into remainder[0] the part of the screen delta left for the views around this one. An
	 * elastic overscroll takes all of it, at half speed beyond the bounds.
	 */
	private int scrollFor(int screenDelta, float screenScale, int position, int max, int overscroll, int[] remainder) {
		int delta = Math.round(screenDelta / screenScale);
		int target = position + delta;
		remainder[0] = 0;
		if (overscroll > 0) {
			if (target < 0) {
				target = Math.max(-overscroll, Math.min(position, 0) + (target - Math.min(position, 0)) / 2);
			} else if (target > max) {
				target = Math.min(max + overscroll, Math.max(position, max) + (target - Math.max(position, max)) / 2);
			}
		} else {
			target = clamp(target, Math.min(position, 0), Math.max(position, max));
			if (target != position + delta) {
				remainder[0] = Math.round((position + delta - target) * screenScale);
			}
		}
		return target - position;
	}

	/**
	 * Scrolls by the screen delta and returns what is left of it.
	 */
	private OnGestureListener.Vector2D scrollBy(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrolledOut) {
		float screenScale = getScreenScale(this);
		int[] remainderX = new int[1];
		int[] remainderY = new int[1];
		int dx = scrollFor(delta.x, screenScale, getScrollX(), getMaxScrollX(), getOverscrollX(), remainderX);
		int dy = scrollFor(delta.y, screenScale, getScrollY(), getMaxScrollY(), getOverscrollY(), remainderY);
		if (dx != 0 || dy != 0) {
			moveBy(dx, dy);
			_scrolledInGesture = true;
		}
		if (scrolledOut != null) {
			scrolledOut.set(dx, dy);
		}
		return new OnGestureListener.Vector2D(remainderX[0], remainderY[0]);
	}

	//
	// Settling
	//

	/**
	 * Ends a gesture: settles on a chunk when snapping, flings with the gesture's velocity, or
	 * springs back within the bounds.
	 */
	private void settle(boolean withVelocity) {
		final int x = getScrollX();
		final int y = getScrollY();
		final float velocityX = withVelocity ? _velocityX : 0;
		final float velocityY = withVelocity ? _velocityY : 0;
		_velocityX = 0;
		_velocityY = 0;

		if (isSnapping()) {
			boolean horizontal = _snappingType == SnappingType.HORIZONTAL_ONLY;
			float chunk = getChunkSize(horizontal);
			float velocity = horizontal ? velocityX : velocityY;
			float position = (horizontal ? x : y) / chunk;
			if (Math.abs(position - Math.round(position)) < CHUNK_TOLERANCE) {
				position = Math.round(position);
			}
			// A fling goes on to the next chunk in its direction; otherwise the nearest one.
			int target;
			if (Math.abs(velocity) >= _minFlingVelocity) {
				target = velocity < 0 ? (int) Math.floor(position) + 1 : (int) Math.ceil(position) - 1;
			} else {
				target = Math.round(position);
			}
			int targetX = horizontal ? clamp(Math.round(target * chunk), 0, getMaxScrollX()) : clamp(x, 0, getMaxScrollX());
			int targetY = horizontal ? clamp(y, 0, getMaxScrollY()) : clamp(Math.round(target * chunk), 0, getMaxScrollY());
			if (targetX != x || targetY != y) {
				_scroller.startScroll(x, y, targetX - x, targetY - y, SNAP_DURATION);
			}
		} else if (Math.abs(velocityX) >= _minFlingVelocity || Math.abs(velocityY) >= _minFlingVelocity) {
			_scroller.fling(x, y, Math.round(-velocityX), Math.round(-velocityY), 0, getMaxScrollX(), 0, getMaxScrollY(),
					getOverscrollX(), getOverscrollY());
		} else {
			_scroller.springBack(x, y, 0, getMaxScrollX(), 0, getMaxScrollY());
		}
		removeCallbacks(_animationRunnable);
		postOnAnimation(_animationRunnable);
	}

	private final Runnable _animationRunnable = new Runnable() {
		@Override
		public void run() {
			if (_scroller.computeScrollOffset()) {
				ScrollView2D.super.scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
				postOnAnimation(this);
			} else if (_scale != _defaultScale) {
				Rect viewport = new Rect();
				getVisibleContentRect(viewport);
				for (int i = 0; i < _contentView.getChildCount(); i++) {
					View child = _contentView.getChildAt(i);
					if (child instanceof IScalableContent) {
						((IScalableContent) child).setViewportWhenScaled(viewport, true);
					}
				}
			}
		}
	};

	//
	// Scaling
	//

	/**
	 * Scales the content, keeping the content point under the given point of this view in place.
	 */
	private void scaleAround(float scale, float x, float y, boolean isFinal) {
		scale = Math.max(_minScale, Math.min(_maxScale, scale));
		float contentX = (getScrollX() + x) / _scale;
		float contentY = (getScrollY() + y) / _scale;
		setScale(scale);
		scrollTo(Math.round(contentX * scale - x), Math.round(contentY * scale - y));
		notifyContentScaled(isFinal);
	}

	/**
	 * Tells the scalable views of the content their default and current scales on screen, and the
	 * visible part of the content.
	 */
	private void notifyContentScaled(boolean isFinal) {
		Rect viewport = new Rect();
		getVisibleContentRect(viewport);
		float screenScale = getScreenScale(this);
		for (int i = 0; i < _contentView.getChildCount(); i++) {
			View child = _contentView.getChildAt(i);
			if (child instanceof IScalableContent) {
				((IScalableContent) child).setScalingFactor(_defaultScale * screenScale, _scale * screenScale, viewport, isFinal);
			}
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (!_scalingEnabled || _maxScale <= _minScale) {
			return false;
		}
		removeCallbacks(_animationRunnable);
		_scroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		getLocationInWindow(_location);
		float screenScale = getScreenScale(this);
		scaleAround(_scale * detector.getScaleFactor(), (detector.getFocusX() - _location[0]) / screenScale,
				(detector.getFocusY() - _location[1]) / screenScale, false);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		notifyContentScaled(true);
	}

	//
	// Gestures
	//

	@Override
	public OnGestureListener getOnGestureListener() {
		return _onGestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _onGestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _onGestureListener = new OnGestureListener.SimpleOnGestureListener() {

		/**
		 * Catches a running animation where it is.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			removeCallbacks(_animationRunnable);
			_scroller.forceFinished(true);
			_scrolledInGesture = false;
			_velocityX = 0;
			_velocityY = 0;
			return true;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			if (!_scrollingEnabled) {
				return null;
			}
			float screenScale = getScreenScale(ScrollView2D.this);
			int[] remainder = new int[1];
			ScrollDescriptor descriptor = new ScrollDescriptor();
			descriptor.delta.set(scrollFor(delta.x, screenScale, getScrollX(), getMaxScrollX(), getOverscrollX(), remainder),
					scrollFor(delta.y, screenScale, getScrollY(), getMaxScrollY(), getOverscrollY(), remainder));
			if (descriptor.delta.x == 0 && descriptor.delta.y == 0) {
				return null;
			}
			descriptor.consumed.set(delta.x, delta.y);
			return descriptor;
		}

		/**
		 * A view that snaps and stands between two chunks first takes the part of the delta that
		 * brings it back onto a chunk in the delta's direction.
		 */
		@Override
		public Vector2D allowScroll(Vector2D delta) {
			if (!_scrollingEnabled || !isSnapping()) {
				return delta;
			}
			boolean horizontal = _snappingType == SnappingType.HORIZONTAL_ONLY;
			float chunk = getChunkSize(horizontal);
			float screenScale = getScreenScale(ScrollView2D.this);
			int position = horizontal ? getScrollX() : getScrollY();
			int move = Math.round((horizontal ? delta.x : delta.y) / screenScale);
			int boundary = Math.round((move > 0 ? (float) Math.ceil(position / chunk) : (float) Math.floor(position / chunk)) * chunk);
			boundary = clamp(boundary, 0, horizontal ? getMaxScrollX() : getMaxScrollY());
			if (move == 0 || (move > 0 ? boundary <= position : boundary >= position)) {
				return delta;
			}
			int moved = move > 0 ? Math.min(move, boundary - position) : Math.max(move, boundary - position);
			moveBy(horizontal ? moved : 0, horizontal ? 0 : moved);
			_scrolledInGesture = true;
			int left = Math.round((move - moved) * screenScale);
			return horizontal ? new Vector2D(left, delta.y) : new Vector2D(delta.x, left);
		}

		@Override
		public Vector2D doScroll(Vector2D deltaIn, Vector2D prescaledDeltaOut, ScrollDescriptor descriptor) {
			return _scrollingEnabled ? scrollBy(deltaIn, prescaledDeltaOut) : deltaIn;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (_scrolledInGesture) {
				float screenScale = getScreenScale(ScrollView2D.this);
				_velocityX = velocityX / screenScale;
				_velocityY = velocityY / screenScale;
			}
			return false;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			settle(_scrolledInGesture);
			return false;
		}

		@Override
		public void onCancel() {
			settle(false);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
		}

		/**
		 * Zooms in around the tap, or back to the default scale when zoomed in.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
				return true;
			}
			if (!_doubletapEnabled || !_scalingEnabled || _maxScale <= _minScale) {
				return false;
			}
			getLocationOnScreen(_location);
			float screenScale = getScreenScale(ScrollView2D.this);
			scaleAround(_scale > _defaultScale ? _defaultScale : _defaultScale * DOUBLE_TAP_ZOOM,
					(e.getRawX() - _location[0]) / screenScale, (e.getRawY() - _location[1]) / screenScale, true);
			return true;
		}
	};
}
