package fr.evtara.journal.folioview.gesture;

/**
 * A view whose gestures the FolioViewGestureDetector hands to the listener it returns.
 */
public interface HasOnGestureListener {
	OnGestureListener getOnGestureListener();
}
