package fr.evtara.journal.folioview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the gestures of the FolioViewGestureDetector to the views under the touch. On each down,
 * the views under the touch point are collected from the root, innermost first. Taps are offered
 * to them inward-out until one handles it; a tap none handles goes to the unhandled listener. A
 * tap taken on its way up (onSingleTapUp) does not reach the unhandled listener. A
 * move is offered the same way: the first listener whose canScroll accepts it scrolls, after the
 * listeners outside it have cut the delta down with allowScroll, and the delta it leaves goes on
 * outward.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

	private View _root = null;
	private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener = null;

	/**
	 * Views under the touch of the current gesture, innermost first. Kept after the up, because
	 * the confirmed single tap arrives later.
	 */
	private final List<View> _views = new ArrayList<>();
	/**
	 * Gesture listeners of those views that accepted the down, innermost first.
	 */
	private final List<OnGestureListener> _listeners = new ArrayList<>();
	private ScaleGestureDetector.OnScaleGestureListener _scaleListener = null;
	private boolean _tapHandledOnUp = false;
	private float _remainderX = 0;
	private float _remainderY = 0;
	private final Rect _hitRect = new Rect();

	@Inject
	public FolioViewGestureListener() {
	}

	/**
	 * Sets the view whose descendants receive the gestures.
	 */
	public void setRoot(View root) {
		_root = root;
	}

	/**
	 * Sets the listener that gets the taps no view under the touch handled.
	 */
	public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		_unhandledOnDoubleTapListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		_views.clear();
		_listeners.clear();
		_scaleListener = null;
		_tapHandledOnUp = false;
		_remainderX = 0;
		_remainderY = 0;
		if (_root != null) {
			collectViews(_root, (int) e.getRawX(), (int) e.getRawY());
		}
		for (View view : _views) {
			if (view instanceof HasOnGestureListener) {
				OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
				if (listener != null && listener.onDown(e)) {
					_listeners.add(listener);
				}
			}
		}
		DpsLog.v(DpsLogCategory.GESTURE, "onDown: %d views, %d listeners", _views.size(), _listeners.size());
		return true;
	}

	/**
	 * Adds the views under the point, the topmost child first, after their descendants. Views that
	 * are not shown are skipped with their descendants. Returns whether the view is under the point.
	 */
	private boolean collectViews(View view, int x, int y) {
		boolean shown = view.getVisibility() == View.VISIBLE
				|| (view instanceof VisibilityOverrider && ((VisibilityOverrider) view).actingVisible());
		if (!shown || !view.getGlobalVisibleRect(_hitRect) || !_hitRect.contains(x, y)) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (collectViews(group.getChildAt(i), x, y)) {
					break;
				}
			}
		}
		_views.add(view);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		for (OnGestureListener listener : _listeners) {
			listener.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		for (OnGestureListener listener : _listeners) {
			if (listener.onSingleTapUp(e)) {
				_tapHandledOnUp = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		for (OnGestureListener listener : _listeners) {
			listener.onLongPress(e);
		}
	}

	/**
	 * Turns the move into whole pixels and offers it inward-out.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		_remainderX += distanceX;
		_remainderY += distanceY;
		OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D((int) _remainderX, (int) _remainderY);
		_remainderX -= delta.x;
		_remainderY -= delta.y;

		for (int i = 0; i < _listeners.size() && !isZero(delta); i++) {
			OnGestureListener listener = _listeners.get(i);
			OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(delta);
			if (descriptor != null) {
				OnGestureListener.Vector2D allowed = new OnGestureListener.Vector2D(delta);
				for (int j = i + 1; j < _listeners.size() && allowed != null; j++) {
					allowed = _listeners.get(j).allowScroll(allowed);
				}
				delta = allowed == null ? null
						: listener.doScroll(allowed, new OnGestureListener.Vector2D(0, 0), descriptor);
			}
		}
		return true;
	}

	private static boolean isZero(OnGestureListener.Vector2D delta) {
		return delta == null || (delta.x == 0 && delta.y == 0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		for (OnGestureListener listener : _listeners) {
			listener.onFling(e1, e2, velocityX, velocityY);
		}
		return true;
	}

	/**
	 * The pointer went up.
	 */
	public void onUp(MotionEvent e) {
		for (OnGestureListener listener : _listeners) {
			listener.onUp(e);
		}
	}

	/**
	 * The gesture was interrupted; the listeners get no more of it.
	 */
	public void onCancel() {
		for (OnGestureListener listener : _listeners) {
			listener.onCancel();
		}
		_listeners.clear();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		for (GestureDetector.OnDoubleTapListener listener : getDoubleTapListeners()) {
			if (listener.onSingleTapConfirmed(e)) {
				return true;
			}
		}
		return _tapHandledOnUp
				|| (_unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(e));
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		for (GestureDetector.OnDoubleTapListener listener : getDoubleTapListeners()) {
			if (listener.onDoubleTap(e)) {
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		for (GestureDetector.OnDoubleTapListener listener : getDoubleTapListeners()) {
			if (listener.onDoubleTapEvent(e)) {
				return true;
			}
		}
		return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTapEvent(e);
	}

	/**
	 * The tap listeners of the views under the touch, innermost first. A view with a gesture
	 * listener is left out when that listener refused the down.
	 */
	private List<GestureDetector.OnDoubleTapListener> getDoubleTapListeners() {
		List<GestureDetector.OnDoubleTapListener> result = new ArrayList<>();
		for (View view : _views) {
			if (view instanceof HasOnDoubleTapListener && (!(view instanceof HasOnGestureListener)
					|| _listeners.contains(((HasOnGestureListener) view).getOnGestureListener()))) {
				GestureDetector.OnDoubleTapListener listener = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
				if (listener != null) {
					result.add(listener);
				}
			}
		}
		return result;
	}

	/**
	 * Offers the scale inward-out to the views under the touch; the first that accepts gets it.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		_scaleListener = null;
		for (View view : _views) {
			if (view instanceof ScaleGestureDetector.OnScaleGestureListener
					&& ((ScaleGestureDetector.OnScaleGestureListener) view).onScaleBegin(detector)) {
				_scaleListener = (ScaleGestureDetector.OnScaleGestureListener) view;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return _scaleListener != null && _scaleListener.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (_scaleListener != null) {
			_scaleListener.onScaleEnd(detector);
			_scaleListener = null;
		}
	}
}
