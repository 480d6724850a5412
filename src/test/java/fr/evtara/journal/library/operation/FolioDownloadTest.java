package fr.evtara.journal.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.signal.Signal;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Folio downloads from the stand-in server, as the library's covers start them on a metered
 * network: a free folio downloads with progress and a notification and becomes viewable; a paid
 * one is refused by the server's entitlement check; a part whose package no longer matches the
 * manifest's MD5 fails with its error, and the download then resumes to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void downloads() throws Exception {
		final StandInLibrary library = new StandInLibrary(_folder.newFolder("data"));
		try {
			library.open("Evtara Journal Sample 1", "Evtara Journal Sample 2", "Evtara Journal Issue 1");
			LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);

			// A free folio: its download reports growing progress, ends viewable with its parts
			// unpacked, and leaves a "downloaded" notification.
			final Folio free = model.getFolios().get("sample-free1");
			library.waitForCover("Evtara Journal Sample 1", "Free [Download]");
			final List<Long> progress = new ArrayList<Long>();
			final List<BaseFolioDownload<?>> downloads = watchDownloads(free, progress);
			library.click("Evtara Journal Sample 1", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			StandInLibrary.waitFor("the download's end", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return downloads.size() == 1 && downloads.get(0).isDone() && free.getCurrentStateChangingOperation() == null;
				}
			});
			assertEquals(OperationState.COMPLETED, downloads.get(0).getState());
			assertTrue(free.isViewable() && free.isInstalled());
			assertEquals(Long.valueOf(free.getDownloadSize()), progress.get(progress.size() - 1));
			assertTrue(progress.get(0) < free.getDownloadSize());
			assertEquals(2, free.getArticles().size());
			for (Article article : free.getArticles()) {
				assertTrue(new File(article.getRoot(), "Folio.xml").isFile());
			}
			Notification notification = shadowOf((NotificationManager) library.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals(library.activity.getString(R.string.noti_downloaded), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(R.drawable.notificationicondone, notification.getSmallIcon().getResId());
			library.waitForCover("Evtara Journal Sample 1", "Ready to read [Read, Archive]");

			// A paid folio that this device is not entitled to: the server refuses it, the
			// download fails with the entitlement error's text, and cancelling it leaves the folio
			// to buy.
			final Folio paid = model.getFolios().get("sample-paid1");
			final FolioDownload refused = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).createFolioDownload(paid);
			refused.start(Executors.newSingleThreadExecutor());
			StandInLibrary.waitFor("the refusal", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return refused.getState() == OperationState.FAILED
							&& StandInLibrary.alert(library.activity.getString(R.string.download_error_entitlement)) != null;
				}
			});
			assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, ((ViewerException) refused.getThrowable()).getErrorCode());
			assertFalse(paid.isInstalled());
			library.waitForCover("Evtara Journal Issue 1", "Download paused [Resume, Cancel]");
			library.click("Evtara Journal Issue 1", R.id.cover_secondary_action);
			assertEquals(OperationState.CANCELLED, refused.getState());
			library.waitForCover("Evtara Journal Issue 1", "€2.99 [Buy]");

			// A part changed on the server after the download read the manifest: its package fails
			// the MD5 check, the download stops with that error, and a resume reads the manifest
			// again and completes.
			final Folio twoSections = model.getFolios().get("sample-free2");
			final List<BaseFolioDownload<?>> secondDownloads = watchDownloads(twoSections, new ArrayList<Long>());
			Section culture = twoSections.getSections().get("02-culture");
			final File review = new File(library.data, "folios/sample-free2/content/02-culture/02-review/Folio.xml");
			final AtomicBoolean changed = new AtomicBoolean(false);
			Signal.Handler<List<PropertyChange<Section>>> changeOnServer = new Signal.Handler<List<PropertyChange<Section>>>() {
				@Override
				public void onDispatch(List<PropertyChange<Section>> changes) {
					for (PropertyChange<Section> change : changes) {
						if (change.getPropertyName().equals("currentStateChangingOperation") && change.getNewValue() != null
								&& !changed.getAndSet(true)) {
							try {
								Files.write(review.toPath(), "\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
							} catch (IOException e) {
								throw new UncheckedIOException(e);
							}
						}
					}
				}
			};
			culture.getChangedSignal().add(changeOnServer);
			_handlers.add(changeOnServer);
			library.click("Evtara Journal Sample 2", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			StandInLibrary.waitFor("the MD5 failure", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return secondDownloads.size() == 1 && secondDownloads.get(0).getState() == OperationState.FAILED
							&& StandInLibrary.alert(library.activity.getString(R.string.download_error_invalid_md5)) != null;
				}
			});
			assertEquals(ViewerExceptionCode.INVALID_MD5, ((ViewerException) secondDownloads.get(0).getThrowable()).getErrorCode());
			assertFalse(culture.isInstalled());
			library.waitForCover("Evtara Journal Sample 2", "Download paused [Resume, Cancel]");
			library.click("Evtara Journal Sample 2", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			StandInLibrary.waitFor("the resumed download's end", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return twoSections.getCurrentStateChangingOperation() == null;
				}
			});
			assertEquals(OperationState.COMPLETED, secondDownloads.get(0).getState());
			assertTrue(twoSections.isInstalled() && culture.isInstalled());
			assertArrayEquals(Files.readAllBytes(review.toPath()),
					Files.readAllBytes(new File(twoSections.getPartsMap().get("sample-free2-02-review").getRoot(), "Folio.xml").toPath()));
		} finally {
			library.close();
		}
	}

	/**
	 * Signals hold their handlers weakly: the test keeps them here.
	 */
	private final List<Object> _handlers = new ArrayList<Object>();

	/**
	 * Collects the folio's downloads as they start, and their downloaded bytes as they grow.
	 */
	private List<BaseFolioDownload<?>> watchDownloads(Folio folio, final List<Long> progress) {
		final List<BaseFolioDownload<?>> downloads = new ArrayList<BaseFolioDownload<?>>();
		final Signal.Handler<Operation<FolioDownloadProgress>> progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
			@Override
			public void onDispatch(Operation<FolioDownloadProgress> download) {
				progress.add(download.getProgress().getBytesDownloaded());
			}
		};
		Signal.Handler<List<PropertyChange<Folio>>> folioHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> changes) {
				for (PropertyChange<Folio> change : changes) {
					if (change.getPropertyName().equals("currentStateChangingOperation") && change.getNewValue() instanceof BaseFolioDownload) {
						BaseFolioDownload<?> download = (BaseFolioDownload<?>) change.getNewValue();
						downloads.add(download);
						download.getProgressSignal().add(progressHandler);
					}
				}
			}
		};
		folio.getChangedSignal().add(folioHandler);
		_handlers.add(progressHandler);
		_handlers.add(folioHandler);
		return downloads;
	}
}
