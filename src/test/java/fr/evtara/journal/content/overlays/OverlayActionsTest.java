package fr.evtara.journal.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Taps on the buttons of the sample overlay folio run their actions: a change of state of a
 * multi-state overlay, a sequence that sleeps before it changes the state back, a slideshow's
 * button that shows its slide and a tap on the slide that shows the next one, and a hyperlink
 * that opens its link in the device's browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayActionsTest {
	@Test
	public void buttonTapsRunTheirActions() throws Exception {
		OverlayFolio folio = new OverlayFolio();
		final ViewGroup box = (ViewGroup) folio.overlay("box");
		assertEquals("red", shownState(box));

		folio.tap(folio.overlay("toBlue"));
		folio.settle();
		assertEquals("blue", shownState(box));

		long tapped = System.nanoTime();
		folio.tap(folio.overlay("later"));
		folio.settle();
		assertEquals("blue", shownState(box));
		folio.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "red".equals(shownState(box));
			}
		});
		assertEquals("red", shownState(box));
		assertTrue(System.nanoTime() - tapped >= 300000000L);

		ViewGroup slideshow = (ViewGroup) folio.overlay("show");
		assertEquals("one", shownState(slideshow));
		folio.tap(folio.overlay("show/one/two"));
		folio.settle();
		assertEquals("two", shownState(slideshow));
		folio.tap(folio.overlay("two"));
		folio.settle();
		assertEquals("one", shownState(slideshow));

		Uri link = Uri.parse("http://127.0.0.1/news");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(folio.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
		folio.tap(folio.overlay("link"));
		folio.settle();
		Intent opened = shadowOf(folio.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getData());
	}

	/** The state of the multi-state overlay that is on the screen. */
	static String shownState(ViewGroup overlay) {
		String shown = null;
		for (int i = 0; i < overlay.getChildCount(); i++) {
			View state = overlay.getChildAt(i);
			if (state.getVisibility() == View.VISIBLE) {
				shown = shown == null ? ((StateView) state).getName() : shown + "+" + ((StateView) state).getName();
			}
		}
		return shown;
	}
}
