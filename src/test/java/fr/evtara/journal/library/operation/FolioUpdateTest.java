package fr.evtara.journal.library.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioPart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An installed folio whose version rose on the server: back on the library, its cover offers the
 * update, which downloads the changed section only. Archiving it then removes its content, and a
 * new download brings all of it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioUpdateTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void updatesAndArchives() throws Exception {
		final StandInLibrary library = new StandInLibrary(_folder.newFolder("data"));
		try {
			library.open("Evtara Journal Sample 2");
			LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
			final Folio folio = model.getFolios().get("sample-free2");
			library.click("Evtara Journal Sample 2", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			library.waitForCover("Evtara Journal Sample 2", "Ready to read [Read, Archive]");
			FolioPart<?> briefs = folio.getPartsMap().get("sample-free2-01-briefs");
			FolioPart<?> review = folio.getPartsMap().get("sample-free2-02-review");
			File briefsRoot = briefs.getRoot();
			File reviewRoot = review.getRoot();

			// Version 2 on the server changes the culture section only.
			File properties = new File(library.data, "folios/sample-free2/folio.properties");
			Files.write(properties.toPath(), new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8)
					.replace("serverVersion=1", "serverVersion=2\nsection.01-news.version=1").getBytes(StandardCharsets.UTF_8));
			File serverReview = new File(library.data, "folios/sample-free2/content/02-culture/02-review/Folio.xml");
			Files.write(serverReview.toPath(), "<!-- version 2 -->\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			library.controller.pause().resume();
			library.waitForCover("Evtara Journal Sample 2", "Ready to read [Read, Update]");

			library.click("Evtara Journal Sample 2", R.id.cover_secondary_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			library.waitForCover("Evtara Journal Sample 2", "Ready to read [Read, Archive]");
			assertEquals(2, folio.getInstalledVersion());
			assertSame(briefs, folio.getPartsMap().get("sample-free2-01-briefs"));
			assertEquals(briefsRoot, briefs.getRoot());
			FolioPart<?> newReview = folio.getPartsMap().get("sample-free2-02-review");
			assertNotSame(review, newReview);
			assertTrue(newReview.isInstalled());
			assertFalse(reviewRoot.exists());
			assertArrayEquals(Files.readAllBytes(serverReview.toPath()), Files.readAllBytes(new File(newReview.getRoot(), "Folio.xml").toPath()));

			// Archive: the content goes, and the folio is downloadable again.
			File root = folio.getRoot();
			library.click("Evtara Journal Sample 2", R.id.cover_secondary_action);
			library.waitForCover("Evtara Journal Sample 2", "Free [Download]");
			assertFalse(folio.isInstalled() || folio.isViewable());
			assertFalse(root.exists());
			assertTrue(folio.canDownload());

			// Downloaded again, it has all its content back.
			library.click("Evtara Journal Sample 2", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			library.waitForCover("Evtara Journal Sample 2", "Ready to read [Read, Archive]");
			assertEquals(2, folio.getSections().size());
			for (FolioPart<?> part : folio.getPartsMap().values()) {
				assertTrue(part.isInstalled() && new File(part.getRoot(), "Folio.xml").isFile());
			}
		} finally {
			library.close();
		}
	}
}
