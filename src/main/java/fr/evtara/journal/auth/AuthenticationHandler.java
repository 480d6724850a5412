package fr.evtara.journal.auth;

import android.app.Activity;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.SignIn;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;

import java.util.List;

/**
 * Links the fragment to the library model. It watches for a SignIn operation and relays its
 * completion to the UI thread.
 */
public class AuthenticationHandler {
    private final AuthenticationFragment _authFragment;
    private final LibraryModel _libraryModel;
    private final ISignInHandler _signInHandler;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                    // When the current operation changes, this subscribes once to a new SignIn's
                    // completion. Other operations and null are ignored.
                    for (PropertyChange change : changes) {
                        if (change.getPropertyName().equals("currentStateChangingOperation")) {
                            // Re-attach to the operation
                            Operation op = _libraryModel.getCurrentStateChangingOperation();

                            // Guard against plowing blindly into a null or the wrong operation
                            if (op instanceof SignIn) {
                                ((SignIn)op).getWorkDoneSignal().addOnce(_signInDoneHandler);
                            }
                        }
                    }
                }
            };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler =
            new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(final Operation<Void> op) {
                    // Views are only touched on the UI thread, so the result is passed there
                    // before respondToAuthentication runs, unless the fragment has left its
                    // activity.
                    final Throwable throwable = op.getThrowable();
                    final Activity activity = _authFragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                respondToAuthentication(throwable);
                            }
                        });
                    }
                }
            };

    protected AuthenticationHandler(AuthenticationFragment fragment, LibraryModel libraryModel, ISignInHandler signInHandler) {

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");

        // Only the fragment is checked. libraryModel and signInHandler are stored as given.
        if ( fragment == null ) {
            throw new IllegalArgumentException("AuthenticationHandler must be created with a "
                + "non-null AuthenticationFragment");
        }
        _authFragment = fragment;
        _libraryModel = libraryModel;
        _signInHandler = signInHandler;
    }

    public void handleAuthentication() {
        // start by removing any existing error messages.  If
        // they are still there, they will be reset below
        _authFragment.clearError();

        // validate the input.  Do network first, as it can
        // shortcut all of the others.
        if (_authFragment.validateNetwork()
                && _authFragment.validateAuthIdInput()
                && _authFragment.validatePasswordInput() ) {

            // now show the authentication progress dialog so
            // that the user has to wait for auth response,
            // but also can back out
            _authFragment.showProgressDialog();
            // Attaching before signIn means the switch to the new SignIn operation is seen.
            attach();

            // kick off auth
            _signInHandler.signIn(_authFragment.getAuthId(),
                    _authFragment.getPassword());
        }
    }

    public void attach() {
        _libraryModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        _libraryModel.getChangedSignal().remove(_changeHandler);
        // The done handler is removed only from the operation that is current now.
        Operation op = _libraryModel.getCurrentStateChangingOperation();
        if (op instanceof SignIn) {
            ((SignIn)op).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    /**
     * Closes the auth dialog when signed in. Otherwise, a temporary ViewerException shows the
     * temporary-failure message, and anything else, including null, shows the generic error.
     */
    public void respondToAuthentication( Throwable throwable ) {
        // remove the progress dialog
        _authFragment.dismissDialog();

        // either send the user home or show an error
        if ( _libraryModel.isSignedIn() ) {
            _authFragment.dismiss();
        } else {
            // the throwable, or lack thereof, decides which error message is shown

            if ( throwable instanceof ViewerException && ((ViewerException)throwable).temporary ) {
                _authFragment.showTransientError(
                        _authFragment.getResources().getString(R.string.network_error_temporary_failure));
            } else {
                _authFragment.showTransientError(
                        _authFragment.getResources().getString(R.string.accounts_authentication_error));
            }

        }
        // dismissDialog has already detached through cleanupAfterDialog, so this repeats the same
        // removals.
        detach();
    } // respondToAuthentication

} // AuthenticationHandler
