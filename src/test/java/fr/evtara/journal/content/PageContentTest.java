package fr.evtara.journal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.controller.NavigationController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The pages of a sample folio in the reader: a raster page shows its image; a PDF page shows the
 * stand-in renderer's page in place of its thumbnail, and the second page of the paginated PDF
 * article the PDF's second page; an HTML page loads once it comes near, and the raster page, now
 * far from view, is unloaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageContentTest {
	@Test
	public void showsLoadsAndUnloadsThePages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra("folio_dir", new File("src/test/resources/pagefolio").getAbsolutePath());
		FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();

		final AssetView raster = assetView(activity, "page.png");
		final AssetView pdf = assetView(activity, "page.pdf#1");
		final AssetView thumbnail = assetView(activity, "thumb.png");
		final HtmlAssetView html = find(activity.getWindow().getDecorView(), HtmlAssetView.class).get(0);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return centre(raster) != Color.TRANSPARENT && pdf.isShown() && !thumbnail.isShown();
			}
		});
		assertEquals(Color.rgb(200, 30, 30), centre(raster));
		assertEquals(Color.WHITE, centre(pdf));
		assertNull(shadowOf(html).getLastLoadedUrl());

		NavigationController navigation = MainApplication.getApplication().getApplicationGraph().get(NavigationController.class);
		navigation.setArticlePosition(1, 1, false);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AssetView second = assetView(activity, "page.pdf#2");
				return second != null && centre(second) == Color.WHITE;
			}
		});
		assertEquals(Color.WHITE, centre(assetView(activity, "page.pdf#2")));

		navigation.setFolioPosition(2, NavigationController.SetFolioPositionOptions.NONE);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(html).getLastLoadedUrl() != null && centre(raster) == Color.TRANSPARENT;
			}
		});
		assertTrue(shadowOf(html).getLastLoadedUrl().endsWith("pagefolio/web/index.html"));
		assertEquals(Color.TRANSPARENT, centre(raster));
		assertFalse(activity.isFinishing());
	}

	private static AssetView assetView(FolioActivity activity, String file) {
		for (AssetView view : find(activity.getWindow().getDecorView(), AssetView.class)) {
			// A PDF page is named with its page number, as page.pdf#1.
			String name = view._asset.uri.getLastPathSegment() + (view._asset instanceof PdfAsset ? "#" + ((PdfAsset) view._asset).pageIndex : "");
			if (name.equals(file)) {
				return view;
			}
		}
		return null;
	}

	private static int centre(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the main looper, while the renderers work in the background, until the condition holds. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
