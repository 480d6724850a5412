package fr.evtara.journal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Sign-in and sign-out from the library screen's menu against the stand-in server: empty fields
 * and a wrong password show their errors; good credentials (stubs/server/data/users.txt) sign in,
 * turn the menu item to sign-out and have the library re-read the entitlements; sign-out signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private static final String SIGN_IN = "POST /directentitlement/SignInWithCredentials?";
	private static final String ENTITLEMENTS = "POST /entitlement/accounts/sample-account?";

	@Test
	public void signsInAndOut() throws Exception {
		// Wi-Fi, so that the library updates without the metered-network prompt
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		StandInServer server = new StandInServer(8765, new File("stubs/server/data"));
		server.start();
		try {
			LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
			final LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
			waitFor(() -> library.getCurrentStateChangingOperation() == null);
			assertEquals(activity.getString(R.string.menu_signin), signInItemTitle(activity));

			shadowOf(activity).clickMenuItem(R.id.menuSignIn);
			shadowOf(Looper.getMainLooper()).idle();
			AuthenticationFragment authentication = (AuthenticationFragment) activity.getFragmentManager().findFragmentByTag("authDialog");
			Dialog dialog = authentication.getDialog();
			EditText userId = (EditText) dialog.findViewById(R.id.authentication_user_id_text);
			EditText password = (EditText) dialog.findViewById(R.id.authentication_password_text);
			final TextView error = (TextView) dialog.findViewById(R.id.authentication_error_text_line);

			// Empty fields: their errors, and no request
			dialog.findViewById(R.id.authentication_sign_in_button).performClick();
			assertEquals(activity.getString(R.string.accounts_sign_in_id_empty_error), error.getText().toString());
			userId.setText("reader@example.org");
			dialog.findViewById(R.id.authentication_sign_in_button).performClick();
			assertEquals(activity.getString(R.string.accounts_sign_in_password_empty_error), error.getText().toString());
			assertEquals(0, count(server.getRequests(), SIGN_IN));

			// A wrong password: the server refuses it and the dialog says so.
			password.setText("wrong-password");
			dialog.findViewById(R.id.authentication_sign_in_button).performClick();
			waitFor(() -> error.getText().length() > 0);
			assertEquals(activity.getString(R.string.accounts_authentication_error), error.getText().toString());
			assertFalse(library.isSignedIn());

			// Good credentials: signed in, the dialog closes, the library re-reads the entitlements.
			final int entitlementReads = count(server.getRequests(), ENTITLEMENTS);
			password.setText("reader-password");
			dialog.findViewById(R.id.authentication_sign_in_button).performClick();
			waitFor(() -> library.isSignedIn() && library.getCurrentStateChangingOperation() == null
					&& count(server.getRequests(), ENTITLEMENTS) == entitlementReads + 1);
			assertFalse(dialog.isShowing());
			assertEquals(2, count(server.getRequests(), SIGN_IN));
			assertEquals(activity.getString(R.string.menu_signout), signInItemTitle(activity));

			// Sign-out from the same menu item
			shadowOf(activity).clickMenuItem(R.id.menuSignIn);
			waitFor(() -> !library.isSignedIn() && library.getCurrentStateChangingOperation() == null);
			assertEquals(1, count(server.getRequests(), "POST /entitlement/user/logout?"));
			assertEquals(activity.getString(R.string.menu_signin), signInItemTitle(activity));
		} finally {
			server.stop();
		}
	}

	/** The title of the menu's sign-in item, as the user sees it on opening the menu. */
	private static String signInItemTitle(LibraryActivity activity) {
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		String title = shadowOf(activity).getOptionsMenu().findItem(R.id.menuSignIn).getTitle().toString();
		activity.closeOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return title;
	}

	private static int count(List<String> requests, String prefix) {
		int count = 0;
		for (String request : requests) {
			if (request.startsWith(prefix)) {
				count++;
			}
		}
		return count;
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
