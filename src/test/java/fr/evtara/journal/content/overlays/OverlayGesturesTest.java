package fr.evtara.journal.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.foliomodel.ImageSequenceOverlay;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gestures on the sample folio's overlays: a drag steps the image sequence through its frames and a
 * tap turns it, a drag scrolls the scrollable frame, and the image pan, shown by a tap, pans with a
 * drag and zooms with a pinch. A swipe across the slideshow shows the next slide or the previous
 * one, and one along the container's vertical swipe changes its state, while one across it pages
 * the folio. Past an end, each wraps only when circular.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayGesturesTest {
	@Test
	public void swipesTurnsScrollsPansAndZooms() throws Exception {
		OverlayFolio folio = new OverlayFolio();

		// A drag steps a frame per third of the sequence's width, forward to the left; it wraps
		// past an end only when the sequence is circular.
		final ViewGroup sequence = (ViewGroup) folio.overlay("spin");
		assertEquals(0, shownFrame(sequence));
		Rect bounds = new Rect();
		sequence.getGlobalVisibleRect(bounds);
		folio.drag(sequence, bounds.width() / 2f, 0);
		assertEquals(0, shownFrame(sequence));
		folio.drag(sequence, -bounds.width() * 7 / 6f, 0);
		assertEquals(2, shownFrame(sequence));
		((ImageSequenceOverlay) ((IOverlayView) sequence).getData()).circularViewEnabled = true;
		folio.drag(sequence, -bounds.width() / 2f, 0);
		assertEquals(0, shownFrame(sequence));
		folio.settle();
		folio.tap(sequence);
		folio.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownFrame(sequence) == 2;
			}
		});
		assertEquals(2, shownFrame(sequence));
		folio.settle();

		View frame = folio.described("frame");
		assertEquals(0, frame.getScrollY());
		folio.drag(frame, 0, -40);
		folio.settle();
		assertTrue(frame.getScrollY() > 0);
		assertEquals(0, frame.getScrollX());

		ViewGroup pan = (ViewGroup) folio.described("pan");
		View image = pan.getChildAt(0);
		assertEquals(View.INVISIBLE, image.getVisibility());
		folio.tap(pan);
		folio.settle();
		assertEquals(View.VISIBLE, image.getVisibility());
		folio.drag(pan, -30, -30);
		folio.settle();
		assertTrue(pan.getScrollX() > 0 && pan.getScrollY() > 0);
		assertEquals(1f, image.getScaleX(), 0f);
		folio.pinch(pan, 280, 140);
		folio.settle();
		assertNotEquals(1f, image.getScaleX(), 0.01f);
		assertTrue(image.getScaleX() < 1f);

		// Swipes: the looping slideshow goes to its next slide, back, and before its first to its last.
		ViewGroup show = (ViewGroup) folio.overlay("show");
		folio.drag(show, -60, 0);
		folio.settle();
		assertEquals("two", OverlayActionsTest.shownState(show));
		folio.drag(show, 60, 0);
		folio.settle();
		assertEquals("one", OverlayActionsTest.shownState(show));
		folio.drag(show, 60, 0);
		folio.settle();
		assertEquals("two", OverlayActionsTest.shownState(show));

		// The container swipes up to its next state, stays at its last, and a swipe across pages.
		ViewGroup box = (ViewGroup) folio.overlay("box");
		folio.drag(box, 0, -60);
		folio.settle();
		assertEquals("blue", OverlayActionsTest.shownState(box));
		folio.drag(box, 0, -60);
		folio.settle();
		assertEquals("blue", OverlayActionsTest.shownState(box));
		assertTrue(box.getGlobalVisibleRect(bounds));
		folio.drag(box, -200, 0);
		folio.settle();
		assertFalse(box.getGlobalVisibleRect(bounds));
	}

	/** The index of the frame of the image sequence that is on the screen. */
	private static int shownFrame(ViewGroup sequence) {
		int shown = -1;
		for (int i = 0; i < sequence.getChildCount(); i++) {
			if (sequence.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown = i;
			}
		}
		return shown;
	}
}
