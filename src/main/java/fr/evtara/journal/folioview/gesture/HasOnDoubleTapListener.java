package fr.evtara.journal.folioview.gesture;

import android.view.GestureDetector;

/**
 * A view to which the FolioViewGestureDetector offers taps through the listener it returns.
 */
public interface HasOnDoubleTapListener {
	GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
