package fr.evtara.journal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.library.settings.SettingsActivity;
import fr.evtara.journal.library.settings.SettingsFragment;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Usage tracking: the library's opt-in prompt answers yes, which reaches TrackerService, and the
 * app start goes to the stand-in's analytics collection, and so does a purchase, priced from micros
 * on a French device or from a formatted price of a thousand or more; in a folio, turning to the
 * next article sends its page view. The settings screen, opened from the library's menu, turns
 * tracking off: turning pages then sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsageTrackingTest {
	private FolioActivity _folio;

	@Test
	public void optInPageViewsAndOptOut() throws Exception {
		StandInServer server = new StandInServer(8765, new File("stubs/server/data"));
		server.start();
		try {
			LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
			AlertDialog prompt = null;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (library.getString(R.string.enable_usage_tracking_prompt_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
					prompt = (AlertDialog) dialog;
				}
			}
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			TrackerService tracker = MainApplication.getApplication().getApplicationGraph().get(TrackerService.class);
			FolioViewModel viewModel = MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(library);
			String optIn = library.getString(R.string.analytics_reporting_preference);
			assertTrue(preferences.getBoolean(optIn, false));
			assertTrue(tracker.getTrackerEnabled());
			waitForHit(server, "pageName=App+Startup");

			// A purchase on a French device: the price from micros goes out with a dot, and the folio
			// name, cut to the context's 27 bytes, keeps whole emoji.
			Locale locale = Locale.getDefault();
			Locale.setDefault(Locale.FRANCE);
			try {
				tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "p1", "f1", "a" + "\uD83D\uDE00".repeat(7), null, "4990000", "USD");
			} finally {
				Locale.setDefault(locale);
			}
			String purchase = waitForHit(server, "pageName=Issue+Purchase+Completed");
			assertTrue(purchase, purchase.contains("%3B4.99&"));
			assertTrue(purchase, purchase.contains("context=PurComplet+%7C+a" + "%F0%9F%98%80".repeat(6) + "&"));
			// With no micros, a formatted price of a thousand or more, grouped by a no-break space or
			// by a comma, goes out without its grouping.
			tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "p2", "f2", "b", "1\u00a0234,50\u00a0\u20ac", null, null);
			waitForHit(server, "%3B1234.50&");
			tracker.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, "p3", "f3", "c", "\u00a51,234", null, null);
			waitForHit(server, "%3B1234&");

			// A side-loaded folio of two articles; turning to the second one sends its page view.
			ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
			Intent open = new Intent(library, FolioActivity.class);
			open.putExtra("folio_dir", Uri.fromFile(new File(getClass().getResource("/sidefolio").toURI())));
			_folio = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
			waitForHit(server, "pageName=Content+View");
			swipe(250, 30);
			assertEquals(1, viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
			String pageView = waitForHit(server, "stackId=1");
			assertTrue(pageView, pageView.startsWith("GET /analytics/b/ss/") && pageView.contains("pageName=Content+View"));

			// Settings, from the library's menu: usage tracking off.
			shadowOf(library).clickMenuItem(R.id.menuSettings);
			Intent intent = shadowOf(library).getNextStartedActivity();
			assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
			SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
			Preference usage = fragment.findPreference(settings.getString(R.string.analytics_reporting_preference));
			assertNotNull(usage);
			ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) == usage) {
					shadowOf(list).performItemClick(i);
				}
			}
			assertFalse(preferences.getBoolean(optIn, true));
			assertFalse(tracker.getTrackerEnabled());
			Thread.sleep(300);
			int hits = server.getAnalyticsHits().size();
			swipe(30, 250);
			assertEquals(0, viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
			Thread.sleep(300);
			assertEquals(hits, server.getAnalyticsHits().size());
		} finally {
			server.stop();
		}
	}

	/** Waits (at most 10 s) for a hit holding the text, and returns it. */
	private static String waitForHit(StandInServer server, String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			List<String> hits = server.getAnalyticsHits();
			for (String hit : hits) {
				if (hit.contains(text)) {
					return hit;
				}
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no hit with " + text + " in " + server.getAnalyticsHits());
	}

	/** A horizontal swipe across the folio view, then two seconds of the main looper. */
	private void swipe(float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, t, t + i * 20, x0 + (x1 - x0) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, t, t + 220, x1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void touch(int action, long down, long time, float x) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, 200, 0);
		_folio.dispatchTouchEvent(event);
		event.recycle();
	}
}
