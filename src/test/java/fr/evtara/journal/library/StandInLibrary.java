package fr.evtara.journal.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.R;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support for the library jobs: the stand-in server on a copy of its data (which a test may
 * change), the library screen as the launcher opens it, and its covers, buttons and alerts.
 */
public final class StandInLibrary {
	public final File data;
	public final StandInServer server;
	public ActivityController<LibraryActivity> controller;
	public LibraryActivity activity;

	/**
	 * Copies stubs/server/data into the folder (keeping the files' times, so that a test's change
	 * is newer than the folio list the app has) and starts the stand-in server on it.
	 */
	public StandInLibrary(File folder) throws IOException {
		data = folder;
		Path source = new File("stubs/server/data").toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = data.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		server = new StandInServer(8765, data);
		server.start();
	}

	/**
	 * Mounts the storage, opens the library and lets it pull the folio list on the metered
	 * network ("once"), then waits for the covers.
	 */
	public LibraryActivity open(String... coverTitles) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		activity = controller.get();
		ShadowEnvironment.setExternalStorageState(activity.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1000, 1000, 1000);
		answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
		for (final String title : coverTitles) {
			waitFor("the cover of " + title, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return cover(title) != null;
				}
			});
		}
		return activity;
	}

	public void close() {
		server.stop();
	}

	/**
	 * Idles the main looper until the condition holds, for at most 20 seconds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	/**
	 * The cover with this title, or null.
	 */
	public CoverView cover(String title) {
		return find(activity.getWindow().getDecorView(), title);
	}

	/**
	 * The first view of the type in the tree, or null.
	 */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static CoverView find(View view, String title) {
		if (view instanceof CoverView && view.isShown()
				&& title.contentEquals(((TextView) view.findViewById(R.id.cover_title)).getText())) {
			return (CoverView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CoverView cover = find(((ViewGroup) view).getChildAt(i), title);
				if (cover != null) {
					return cover;
				}
			}
		}
		return null;
	}

	/**
	 * The cover's state line and its shown buttons, e.g. "Download paused [Resume, Cancel]".
	 */
	public String coverState(String title) {
		CoverView cover = cover(title);
		assertNotNull("No cover " + title, cover);
		StringBuilder state = new StringBuilder(((TextView) cover.findViewById(R.id.cover_state)).getText()).append(" [");
		for (int id : new int[] {R.id.cover_action, R.id.cover_secondary_action}) {
			TextView button = (TextView) cover.findViewById(id);
			if (button.isShown()) {
				state.append(id == R.id.cover_action ? "" : ", ").append(button.getText());
			}
		}
		return state.append("]").toString();
	}

	/**
	 * Waits until the cover shows this state (as coverState gives it).
	 */
	public void waitForCover(final String title, final String state) throws Exception {
		waitFor("the state " + state + " of " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coverState(title).equals(state);
			}
		});
	}

	/**
	 * Clicks the cover's button (R.id.cover_action or R.id.cover_secondary_action).
	 */
	public void click(String title, int buttonId) {
		View button = cover(title).findViewById(buttonId);
		assertTrue(button.isShown());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The shown alert whose title or message is this text, or null.
	 */
	public static AlertDialog alert(String text) {
		List<Dialog> dialogs = ShadowAlertDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
				AlertDialog dialog = (AlertDialog) dialogs.get(i);
				if (text.contentEquals(String.valueOf(shadowOf(dialog).getTitle()))
						|| text.contentEquals(String.valueOf(shadowOf(dialog).getMessage()))) {
					return dialog;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for the alert with this title or message and presses its button.
	 */
	public void answer(int text, int button) throws Exception {
		final String string = activity.getString(text);
		waitFor("the alert " + string, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alert(string) != null;
			}
		});
		alert(string).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
