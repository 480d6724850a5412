package fr.evtara.journal.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.library.CoverView;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library update against the stand-in server, on the library screen: on the metered network
 * the empty library asks first, and asks again when re-created (rotated) while asking; with the
 * server down the update fails and says so; then an update lists the sample folios, whose covers
 * show their titles and previews; a second update with nothing changed gets 304 and keeps the
 * library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryUpdateTest {
	private static final String FOLIO_LIST = "GET /fulfillment/accounts/sample-account/folios?";

	@Test
	public void updatesTheLibraryFromTheServer() throws Exception {
		StandInServer server = new StandInServer(8765, new File("stubs/server/data"));

		// On the metered network the empty library asks before it updates. Re-created (rotated)
		// while it asks, it asks again, and "once" starts the update.
		ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		final String ask = controller.get().getString(R.string.metered_library_pull_alert_title);
		waitFor(() -> StandInLibrary.alert(ask) != null);
		final AlertDialog asked = StandInLibrary.alert(ask);
		controller.recreate();
		waitFor(() -> StandInLibrary.alert(ask) != null && StandInLibrary.alert(ask) != asked);
		StandInLibrary.alert(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The server is down: the update fails and the screen tells why.
		LibraryActivity activity = controller.get();
		final LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		waitFor(() -> library.getCurrentStateChangingOperation() == null);
		assertTrue(library.getFolios().isEmpty());
		assertTrue(shownMessages().contains(activity.getString(R.string.distribution_error)));

		server.start();
		try {
			LibraryUpdate update = library.update();
			waitFor(update::isDone);
			assertEquals(OperationState.COMPLETED, update.getState());
			assertEquals(new HashSet<String>(Arrays.asList("sample-free1", "sample-free2", "sample-paid1")), library.getFolios().keySet());
			final View screen = activity.getWindow().getDecorView();
			waitFor(() -> covers(screen).size() == 3);
			assertEquals(new HashSet<String>(Arrays.asList("Evtara Journal Sample 1", "Evtara Journal Sample 2", "Evtara Journal Issue 1")),
					new HashSet<String>(covers(screen)));

			// Nothing changed since: the server answers 304 and the library stays as it is.
			LibraryUpdate second = library.update();
			waitFor(second::isDone);
			assertEquals(OperationState.COMPLETED, second.getState());
			List<String> folioLists = new ArrayList<String>();
			for (String request : server.getRequests()) {
				if (request.startsWith(FOLIO_LIST)) {
					folioLists.add(request.substring(request.lastIndexOf(' ') + 1));
				}
			}
			assertEquals(Arrays.asList("200", "304"), folioLists);
			assertEquals(3, library.getFolios().size());
		} finally {
			server.stop();
		}
	}

	/** The messages of the alert dialogs shown so far. */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	/** The titles of the shown covers that show their preview. */
	private static List<String> covers(View view) {
		List<String> titles = new ArrayList<String>();
		if (view instanceof CoverView && view.isShown() && ((ImageView) view.findViewById(R.id.cover_preview)).getDrawable() != null) {
			titles.add(((TextView) view.findViewById(R.id.cover_title)).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				titles.addAll(covers(((ViewGroup) view).getChildAt(i)));
			}
		}
		return titles;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
