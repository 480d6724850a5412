package fr.evtara.journal.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gestures on the sample folio's overlays: a tap turns the image sequence, a drag scrolls the
 * scrollable frame, and the image pan, shown by a tap, pans with a drag and zooms with a pinch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayGesturesTest {
	@Test
	public void turnsScrollsPansAndZooms() throws Exception {
		OverlayFolio folio = new OverlayFolio();

		final ViewGroup sequence = (ViewGroup) folio.overlay("spin");
		assertEquals(0, shownFrame(sequence));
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
