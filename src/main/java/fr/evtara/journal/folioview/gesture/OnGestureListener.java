package fr.evtara.journal.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callbacks for folio views. A move is handled in three steps: canScroll asks whether the
 * view can scroll, allowScroll lets each parent cut the delta down, and doScroll applies what is
 * left.
 */
public interface OnGestureListener {
	
	/*================================
	 * Simple events
	 *================================*/

	void onCancel(); //for any reason, the gesture has been interrupted. May be because a second finger was used, or because the event was intercepted
	
	boolean onDown(MotionEvent e); //the gesture started. Some other events may have been dispatched before.
	
	void onShowPress(MotionEvent e); // the user made a long press. This is dispatched before onLongPress
	
	boolean onSingleTapUp(MotionEvent e); // the user is directly going down-up for %singleTapTimeout, and this is not a long press. This is dispatched before onLongPress
	
	void onLongPress(MotionEvent e); //the user made a long press. This is dispatched after onShowPress
	
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY); //the gesture performed a scroll. MotionEvents are the original events for the down and for the last move event. Velocity are the coordinates of the initial velocity.
	
	/*===============================
	 * Scroll events
	 *===============================*/

	boolean onUp(MotionEvent e); // the user released the screen.
	
	// the user make a move gesture, starting with the supplied offser. Return how much the view may scroll by the supplied delta. returns null if the view may not scroll.
	// the delta is within the same coords scheme as the view (so inverting delta can be custom).
	// the delta is not necessarily linear - non constant increase accepted.
	ScrollDescriptor canScroll(Vector2D delta);
	
	// the user wants to scroll by the supplied delta. But the current view might be child of several other views, and these views may want to consume more of the delta.
	// this call will be made on the parents, which must adjust the delta to the amout of scroll that they consume.
	// delta is within the view scheme
	Vector2D allowScroll(Vector2D delta);
	
	// perform the scroll. Deltas are in the view scheme. Scroll may either be a form of alteration
	// to the underlying true scroll value of the view, or to simple the visible translation if the view.
	// Parent views should use allowScroll to change their behavior.
	// Returns the delta that remains to scroll - stuff that could not be or was not consumed. The returned vector may point toward the same direction whatever the magnintude of the input vector are.
	Vector2D doScroll(Vector2D deltaIn, Vector2D prescaledDeltaOut, ScrollDescriptor descriptor);
	
	/**
	 * Both vectors start at (0, 0), so a new descriptor describes no scroll. A null descriptor,
	 * not an empty one, means the view may not scroll.
	 */
	public class ScrollDescriptor {
		public Vector2D consumed = new Vector2D(0, 0);
		public Vector2D delta = new Vector2D(0, 0);
	}
	
	/**
	 * Extends Point, so x and y are public mutable ints. The copy constructor gives a separate
	 * instance that later changes to the source do not affect.
	 */
	public class Vector2D extends Point {
		public Vector2D(int x, int y) {
			super(x, y);
		}
		public Vector2D(Vector2D d) {
			super(d.x, d.y);
		}
	}
	
	/**
	 * No-op defaults for this interface and for double-tap events, so a subclass overrides only
	 * the callbacks it uses.
	 */
	public static class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {

		@Override
		public void onCancel() {
			
		}
		
		@Override
		public boolean onUp(MotionEvent ev) {
			return false;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			// Null means this listener never scrolls.
			return null;
		}

		@Override
		public Vector2D allowScroll(Vector2D delta) {
			// Returns the delta unchanged, so by default a parent consumes none of it.
			return delta;
		}

		@Override
		public Vector2D doScroll(Vector2D deltaIn,
				Vector2D prescaledDeltaOut, ScrollDescriptor descriptor) {
			// Returns null instead of a remaining delta, so callers must handle null.
			return null;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
	}
}
