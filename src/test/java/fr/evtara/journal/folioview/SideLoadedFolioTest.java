package fr.evtara.journal.folioview;

import static fr.evtara.journal.library.StandInLibrary.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.evtara.journal.R;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.placeholder.SdcardBrowserActivity;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A side-loaded folio: a broken top-level Folio.xml, opened first, leaves nothing to open and the
 * reader closes; the sdcard browser lists the directories of external storage, also under a typed
 * path and back up from it, and opens the one holding a Folio.xml in FolioActivity, which reads it
 * and parses its articles in focus order. A broken article Folio.xml is reported and closes the
 * reader.
 */
@RunWith(RobolectricTestRunner.class)
public class SideLoadedFolioTest {
	@Test
	public void opensSideLoadedFolio() throws Exception {
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		copy(new File(getClass().getResource("/sidefolio").toURI()).toPath(), new File(sdcard, "folios/sidefolio").toPath());
		StandInServer server = new StandInServer(8765, new File("stubs/server/data"));
		server.start();
		try {
			// A top-level Folio.xml that does not read, in the first folio opened, leaves nothing to
			// open: the reader finishes and is destroyed.
			Path broken = new File(sdcard, "folios/broken").toPath();
			copy(new File(getClass().getResource("/sidefolio").toURI()).toPath(), broken);
			Files.write(broken.resolve("Folio.xml"), "<folio><article/></folio>".getBytes(StandardCharsets.UTF_8));
			ActivityController<FolioActivity> first = Robolectric.buildActivity(FolioActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class).putExtra("folio_dir", Uri.fromFile(broken.toFile()))).create();
			assertTrue(first.get().isFinishing());
			first.destroy();

			// The browser lists the directories at the storage root; a plain one is entered, one with a
			// Folio.xml is opened.
			SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), SdcardBrowserActivity.class)).setup().get();
			ListView list = find(browser.getWindow().getDecorView(), ListView.class);
			// A path typed without its leading slash is listed too, and BACK returns to the root.
			find(browser.getWindow().getDecorView(), EditText.class).setText("folios/");
			position(list, "sidefolio");
			find(browser.getWindow().getDecorView(), Button.class).performClick();
			shadowOf(list).performItemClick(position(list, "folios"));
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(list).performItemClick(position(list, "sidefolio"));
			Intent intent = shadowOf(browser).getNextStartedActivity();
			assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());

			FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
			Folio folio = activity._viewModel.getCurrentFolio();
			assertEquals("Side-loaded sample", folio.getMagazineTitle());
			waitFor(() -> folio.getArticles().get(0).isArticleManifestLoaded() && folio.getArticles().get(1).isArticleManifestLoaded());
			assertEquals("A story", folio.getArticles().get(1).getTitle());
			assertFalse(activity.isFinishing());

			// An article whose Folio.xml does not read is reported to the logging service, and the
			// reader closes with a message.
			copy(new File(getClass().getResource("/sidefolio").toURI()).toPath(), broken);
			Files.write(broken.resolve("story/Folio.xml"), "<folio><page/></folio>".getBytes(StandardCharsets.UTF_8));
			intent.putExtra("folio_dir", Uri.fromFile(broken.toFile()));
			FolioActivity brokenActivity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
			waitFor(() -> brokenActivity.isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_article), ShadowToast.getTextOfLatestToast());
			waitFor(() -> server.getLoggedEvents().size() > 0);
			String event = server.getLoggedEvents().get(0);
			assertTrue(event, event.contains("code=ViewerArticleError") && event.contains("errorType%3DxmlParse") && event.contains("articleId%3Dstory"));
		} finally {
			server.stop();
		}
	}

	interface Condition {
		boolean holds();
	}

	private static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.holds());
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
