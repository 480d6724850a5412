package fr.evtara.journal.folioview.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import fr.evtara.journal.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one detector for the touches of the folio view: the folio activity and the web views feed
 * it their events, and it turns them into gestures for the FolioViewGestureListener. A second
 * pointer or a cancel interrupts the gesture; two pointers scale.
 */
@Singleton
public class FolioViewGestureDetector {

	private final FolioViewGestureListener _listener;
	private final GestureDetector _gestureDetector;
	private final ScaleGestureDetector _scaleDetector;
	private volatile boolean _dpsHandlingPointer = false;

	@Inject
	public FolioViewGestureDetector(FolioViewGestureListener listener) {
		_listener = listener;
		Handler handler = new Handler(Looper.getMainLooper());
		_gestureDetector = new GestureDetector(MainApplication.getAppContext(), listener, handler);
		_scaleDetector = new ScaleGestureDetector(MainApplication.getAppContext(), listener, handler);
		_scaleDetector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		_scaleDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_CANCEL) {
			_listener.onCancel();
		}
		// Moves of a scale are not scrolls.
		if (action != MotionEvent.ACTION_MOVE || !_scaleDetector.isInProgress()) {
			_gestureDetector.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_UP) {
			_listener.onUp(event);
		}
		return true;
	}

	public boolean isScaling() {
		return _scaleDetector.isInProgress();
	}

	/**
	 * Whether a web view is currently handling a pointer, set by the web views themselves.
	 */
	public boolean isDpsHandlingPointer() {
		return _dpsHandlingPointer;
	}

	public void setDpsHandlingPointer(boolean dpsHandlingPointer) {
		_dpsHandlingPointer = dpsHandlingPointer;
	}
}
