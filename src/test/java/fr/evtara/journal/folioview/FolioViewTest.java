package fr.evtara.journal.folioview;

import static fr.evtara.journal.library.StandInLibrary.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.R;
import fr.evtara.journal.content.overlays.ButtonOverlayView;
import fr.evtara.journal.folioview.toc.TocListItemView;
import fr.evtara.journal.folioview.toc.TocListView;
import fr.evtara.journal.folioview.view.FolioDrawerLayout;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Folio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The folio view of the side-loaded sample, driven by touches and the action bar: a swipe pages to
 * the next article and one within an article scrolls it, a double tap zooms, a tap shows and hides
 * the HUD, the table of contents opens, lists the articles and jumps, a navto:// link jumps, and a
 * goto:// link and the go-back item return. In the sample made right-bound with its story laid
 * out across, a navto:// link to a point inside the story's last page lands on that page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioViewTest {
	private FolioActivity _activity;

	@Test
	public void pagesZoomsAndNavigates() throws Exception {
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		File dir = new File(getClass().getResource("/sidefolio").toURI());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra("folio_dir", Uri.fromFile(dir));
		_activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
		Folio folio = _activity._viewModel.getCurrentFolio();
		for (int i = 0; i < 100 && !folio.getArticles().get(1).isArticleManifestLoaded(); i++) {
			Thread.sleep(50);
		}
		settle();

		// Paging: a swipe to the left moves to the second article, a swipe up scrolls within it.
		swipe(250, 200, 30, 200);
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
		swipe(160, 400, 160, 100);
		assertEquals(1, folio.getArticles().get(1).getScrollPosition().getFocusIndex());
		assertEquals(1, folio.getScrollPosition().getFocusIndex());

		// Zoom: a double tap doubles the article's scale, another one restores it.
		ScrollView2D folioScroll = (ScrollView2D) ((ViewGroup) _activity.findViewById(R.id.folio_view)).getChildAt(0);
		ScrollView2D storyScroll = (ScrollView2D) ((ViewGroup) folioScroll.findViewById(1)).getChildAt(0);
		doubleTap(160, 200);
		assertEquals(2f, storyScroll.getContentView().getScaleX(), 0.01f);
		doubleTap(160, 200);
		assertEquals(1f, storyScroll.getContentView().getScaleX(), 0.01f);

		// HUD: a tap shows the action bar, another hides it.
		tap(160, 200);
		assertTrue(_activity.getActionBar().isShowing());
		tap(160, 200);
		assertFalse(_activity.getActionBar().isShowing());

		// Table of contents: the drawer opens and lists the articles; a row jumps to its article.
		shadowOf(_activity).clickMenuItem(R.id.menu_item_toc);
		settle();
		FolioDrawerLayout drawer = (FolioDrawerLayout) _activity.findViewById(R.id.folio_view).getParent();
		TocListView toc = (TocListView) _activity.findViewById(R.id.folio_toc_list);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(2, toc.getChildCount());
		assertEquals("Welcome", ((TocListItemView) toc.getChildAt(0)).getArticle().getTitle());
		shadowOf(toc).performItemClick(0);
		settle();
		assertEquals(0, folio.getScrollPosition().getFocusIndex());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		shadowOf(_activity).clickMenuItem(R.id.menu_item_toc);
		settle();
		shadowOf(toc).performItemClick(1);
		settle();
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
		assertEquals(0, folio.getArticles().get(1).getScrollPosition().getFocusIndex());

		// A navto:// link on the story's first page jumps to the article it names; the go-back item
		// returns to the story, and so does the goto:// link there, to the last view.
		ScrollView2D introScroll = (ScrollView2D) ((ViewGroup) folioScroll.findViewById(0)).getChildAt(0);
		tapOn(find(storyScroll, ButtonOverlayView.class));
		assertEquals(0, folio.getScrollPosition().getFocusIndex());
		shadowOf(_activity).clickMenuItem(R.id.menu_item_goback);
		settle();
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
		tapOn(find(storyScroll, ButtonOverlayView.class));
		assertEquals(0, folio.getScrollPosition().getFocusIndex());
		tapOn(find(introScroll, ButtonOverlayView.class));
		assertEquals(1, folio.getScrollPosition().getFocusIndex());

		// Made right-bound with its story laid out across, the sample lists the story first and its
		// two pages in reverse, so a navto:// link to page 1.5 lands inside the first tile.
		Path from = dir.toPath();
		Path right = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "rightfolio").toPath();
		SideLoadedFolioTest.copy(from, right);
		replace(right.resolve("Folio.xml"), "isRightBinding=\"false\"", "isRightBinding=\"true\"");
		replace(right.resolve("story/Folio.xml"), "layout=\"vertical\"", "layout=\"horizontal\"");
		intent.putExtra("folio_dir", Uri.fromFile(right.toFile()));
		_activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
		Folio rightFolio = _activity._viewModel.getCurrentFolio();
		for (int i = 0; i < 100 && !rightFolio.getArticles().get(0).isArticleManifestLoaded(); i++) {
			Thread.sleep(50);
		}
		settle();
		assertEquals("A story", rightFolio.getArticles().get(0).getTitle());
		_activity._navigationController.handleNavToUri(Uri.parse("navto://story#1.5"));
		settle();
		assertEquals(0, rightFolio.getScrollPosition().getFocusIndex());
		assertEquals(0, rightFolio.getArticles().get(0).getScrollPosition().getFocusIndex());
	}

	private static void replace(Path file, String from, String to) throws Exception {
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the main looper for two seconds, drawing the window as the display would, so that
	 * animations run to their end.
	 */
	private void settle() {
		View screen = _activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen.draw(new Canvas(bitmap));
		}
	}

	private void touch(int action, long down, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		_activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void swipe(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, t, t + i * 20, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, t, t + 220, x1, y1);
		settle();
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		settle();
	}

	private void tapOn(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		tap(location[0] + 10, location[1] + 10);
	}

	private void doubleTap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(MotionEvent.ACTION_UP, t, t + 30, x, y);
		touch(MotionEvent.ACTION_DOWN, t + 100, t + 100, x, y);
		touch(MotionEvent.ACTION_UP, t + 100, t + 130, x, y);
		settle();
	}
}
