package fr.evtara.journal;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import fr.evtara.journal.auth.AuthProgressDialogFactory;
import fr.evtara.journal.auth.AuthenticationFragment;
import fr.evtara.journal.auth.AuthenticationHandlerFactory;
import fr.evtara.journal.auth.ISignInHandler;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.SignIn;
import fr.evtara.journal.purchasing.PurchasingActivity;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * Hosts the library screen, picks the HTML or native library fragment, and routes sign-in requests
 * through it.
 */
public class LibraryActivity extends PurchasingActivity implements ISignInHandler {
	@SuppressWarnings("unused")
	@Inject DeviceUtils _deviceUtils;
	@SuppressWarnings("unused")
	@Inject LibraryModel _libraryModel;
	@SuppressWarnings("unused")
	@Inject ExternalIntentHandler _externalIntentHandler;
	@SuppressWarnings("unused")
	@Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
	@SuppressWarnings("unused")
	@Inject AuthProgressDialogFactory _authProgressDialogFactory;
	@SuppressWarnings("unused")
	@Inject NetworkUtils _networkUtils;
	@SuppressWarnings("unused")
	@Inject SettingsService _settingsService;
	@SuppressWarnings("unused")
	@Inject AssetUtils _assetUtils;

	public LibraryActivity() {
		super();
		
		// Injecting in the constructor fills the fields before onCreate uses them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish when launched in a new task while not being the root of the task
		if (!isTaskRoot() && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)) {
			DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
			finish();
			// Returning here keeps a finishing activity from setting its layout and adding the
			// library fragment.
			return;
		}

		_deviceUtils.setOrientationFromManifestLock(this);

		super.setContentView(R.layout.activity_library);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// After recreation the fragment restored under this tag is reused, keeping its state
		// instead of building a new one.
		Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
		if (fragment == null) {
			// The HTML or native choice is made only when no fragment exists, so a restored
			// fragment keeps its kind.
			if (this.isHTMLLibraryEnabled()) {
				fragment = new HtmlLibraryFragment();
			} else {
				fragment = new NativeLibraryFragment();
			}
		}
		transaction.replace(R.id.library_container, fragment, "libraryFragmentTag");
		transaction.commit();
	}

	/**
	 * Show the authentication popup modal
	 */
	public void showAuthentication() {
		// The tag check stops a second dialog from being shown while one is already attached.
		if (getFragmentManager().findFragmentByTag("authDialog") == null) {
			AuthenticationFragment newFragment = new AuthenticationFragment();
			newFragment.show(getFragmentManager(), "authDialog");
			// Must be called for the fragment to be immediately available as a findFragmentByTag()
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Whether the native Android Alert Dialogs should be disabled
	 */
	public boolean shouldDisableNativeAlert() {
		// Native alerts are disabled exactly when the HTML library is in use.
		return this.isHTMLLibraryEnabled();
	}

	/**
	 * Whether the HTML library is enabled or not
	 * 
	 * @return True if enabled, false otherwise
	 */
	private boolean isHTMLLibraryEnabled() {
		// Check whether the HTML library is available
		return this._assetUtils.isHtmlLibraryAvailable();
	}

	/**
	 * Initiates a sign in operation
	 *
	 * @param username The username for authentication
	 * @param password The password for authentication
	 * @return The object created for sign in operation
	 */
	@Override
	public SignIn signIn(final String username, final String password) {
		// The library fragment handles sign-in when it implements ISignInHandler; otherwise the
		// library model does.
		Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
		SignIn signInOperation = null;

		// Requests to sign in
		if (fragment instanceof ISignInHandler) {
			signInOperation = ((ISignInHandler) fragment).signIn(username, password);
		} else {
			signInOperation = _libraryModel.signIn(username, password);
		}

		// If the operation could not be started
		if (signInOperation == null) {
			// Wait for the current operation to be removed
			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal()
							.addOnce(new Signal.Handler() {
								/**
								 * When operation is removed, retry sign in
								 * 
								 * @param data The operation object 
								 */
								@Override
								public void onDispatch(Object data) {
									// The retry goes back through this method, so another failure
									// registers another one-shot wait. The operation it starts is
									// not returned to the first caller.
									signIn(username, password);
								}
							});
		}

		// Null when sign-in had to wait; the caller then gets no handle to the deferred operation.
		return signInOperation;
	}
}
