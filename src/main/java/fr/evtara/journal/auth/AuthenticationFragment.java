package fr.evtara.journal.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.operation.SignIn;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.UriUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * This fragment contains the UI and business logic to ask users for their network credentials.
 */

@SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
public class AuthenticationFragment extends DialogFragment {
    // the view is needed both in the dialog and when you need to set/read the input elements.
    private View _view = null;

    // the input views that currently have a transient error text being watched
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers
        = new SparseArray<ErrorClearingTextWatcher>(2);
    // Saved in onSaveInstanceState and read back in onCreateDialog, so onResume can relink the
    // progress dialog after the fragment is recreated.
    private boolean progressDialogShowing = false;

    // need to hold onto the handler to remove it from the signals
    private AuthenticationHandler _handler = null;

    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject LibraryModel _libraryModel;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;

    @Override
    public void onAttach(final Activity activity) {
        // Injection happens here, before onCreateDialog uses the injected factories and settings.
        super.onAttach(activity);
        ((MainApplication)activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.accounts_authentication_dialog_label));
        builder.setIcon(R.drawable.cloud_icon);

        Activity currentActivity = MainApplication.getCurrentActivity();
        // signInHandler is null when the current activity does not implement ISignInHandler.
        ISignInHandler signInHandler = (currentActivity instanceof ISignInHandler) ?
                (ISignInHandler) MainApplication.getCurrentActivity() : null;
        // A new handler is made on each dialog creation. onResume, onPause and cleanupAfterDialog
        // all use it, so it must exist before those run.
        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this, signInHandler);

        _view = getActivity().getLayoutInflater().inflate(R.layout.authentication, null);

        // wire up the log-in button
        Button signInButton = (Button) _view.findViewById(R.id.authentication_sign_in_button);
        signInButton.setOnClickListener(_signInButtonClickListener);

        // wire up the keyboard done button on the password entry view to support the trigger of sign-in
        EditText passwordInputField = (EditText) _view.findViewById(R.id.authentication_password_text);
        passwordInputField.setOnEditorActionListener(_doneButtonHandler);

        // wire up the action handlers for the two links
        connectWebLink(R.id.authentication_forgot_password_link,
            "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
        // Each link is hidden when its setting is missing or does not parse to a URI with a
        // scheme.
        connectWebLink(R.id.authentication_create_account_link,
            "SignInUi/CreateAccountUrl", _createAccountListener);

        // restore the instance state, if it was saved
        if (savedInstanceState != null) {
            // This must come after _view is inflated, because addClearingTextWatcher looks the
            // fields up in _view.
            restoreTextWatchers(savedInstanceState);
            if (savedInstanceState.getBoolean("progressDialogShowing")) {
                progressDialogShowing = true;
            }
        }

        builder.setView(_view);
        Dialog dialog = builder.create();
        // Panning keeps the focused field visible above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the offline message appears or clears as connectivity
        // changes.
        validateNetwork();

        // Set up field-level focus-changed listeners for the field-level validation
        EditText authIdInputField = (EditText) _view.findViewById(R.id.authentication_user_id_text);
        // Checking on focus loss ties an empty-field error to that field. The error clears on its
        // next edit.
        authIdInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });

        EditText passwordInputField = (EditText) _view.findViewById(R.id.authentication_password_text);
        passwordInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // Restore the progress dialog
        if (progressDialogShowing) {
            // This tag must match the one used in showProgressDialog and dismissDialog.
            AuthProgressDialog progressDialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");

            // re-link the dialog with this fragment (so pressing back will cancel it)
            progressDialog.setAuthFragment(this);

            // Ensure auth is still doing something that we care about
            Operation currentOp = _libraryModel.getCurrentStateChangingOperation();
            // Sign-in counts as running only while the current operation is a SignIn that has not
            // FAILED. Otherwise the result is worked out from the model's signed-in state, with no
            // throwable.
            boolean signInHasNotCompleted = (currentOp instanceof SignIn
                && currentOp.getState() != OperationState.FAILED);

            if (signInHasNotCompleted) {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                dismissDialog();
                // With a null throwable, a user who is not signed in sees the generic
                // authentication error.
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // the super method is necessary to save all the sub-views (like the error text, etc)
        super.onSaveInstanceState(state);

        // save any transient-error text that is being watched
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            // Error text is stored under the view id as a string, and restoreTextWatcher reads the
            // same key. For example, id 2131361810 is stored under "2131361810".
            int viewId = _viewsWithTextWatchers.keyAt(i);
            String errorText = _viewsWithTextWatchers.get(viewId).getErrorText();
            state.putString(Integer.toString(viewId), errorText);
        }

        // Save the fragment's dialog
        if (progressDialogShowing) {
            // Only true is written. A missing key reads back as false.
            state.putBoolean("progressDialogShowing", true);
        }
    } // onSaveInstanceState


    @Override
    public void onPause() {
        super.onPause();
        // This stops library changes from reaching a paused fragment. onResume reattaches if
        // sign-in is still running.
        _handler.detach();
    }

    public String getAuthId() {
        return ((EditText) _view.findViewById(R.id.authentication_user_id_text)).getText().toString();
    }

    public String getPassword() {
        return ((EditText) _view.findViewById(R.id.authentication_password_text)).getText().toString();
    }

    /**
     * Use showError to show a permanent error - this one will not be auto-cleared when the user
     * interacts with an edit
     *
     * @param errorText the text to display
     * @return true if there was no error already present, else false
     */
    public boolean showError( String errorText ) {
        // The first error shown stays in place. A later call returns false while any text is
        // showing, so callers skip adding watchers.
        TextView errorTextView = (TextView) _view.findViewById(R.id.authentication_error_text_line);
        if ( errorTextView.getText() == null || errorTextView.getText().length() < 1 ) {
            errorTextView.setText(errorText);
            return true;
        }
        return false;
    }

    /**
     * Use clearError to clear a permanent error - note that this will only occur if the submitted
     * errorText matches the existing errorText.
     *
     * @param errorText the text to clear
     * @return true if the error was cleared, else false
     */
    public boolean clearError( String errorText ) {
        TextView errorTextView = (TextView) _view.findViewById(R.id.authentication_error_text_line);
        // make sure that we are only clearing the error message if it is our own.  If not, what we
        // want is not currently showing, so no worries.
        if ( errorTextView.getText() != null && errorTextView.getText().equals(errorText) ) {
            errorTextView.setText("");
            return true;
        }
        return false;
    }

    /**
     * Clears the current permanent error and resets all text watchers from transient errors.  This
     * would be necessary in the unexpected case where the user manually attempts to sign in before
     * we have had a chance to respond to the last attempt.
     *
     * @return true if any error was cleared, else false
     */
    public boolean clearError() {
        TextView errorTextView = (TextView) _view.findViewById(R.id.authentication_error_text_line);
        // Clears whatever is shown. Watcher removal is posted, so the watchers stay attached until
        // the UI loop runs the removals.
        if ( errorTextView.getText() != null && errorTextView.getText().length() > 0 ) {
            errorTextView.setText("");
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int viewId = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(viewId);
                removeTextWatcher(viewId, tw);
            }
            _viewsWithTextWatchers.clear();
            return true;
        }
        return false;
    }

    /**
     * Sets up a new transient error scenario.  This will add a text watcher to watch the userId and
     * the password fields for any changes.  If either change, then the error will be cleared and
     * the text watch will be removed.
     *
     * @param errorText the text to display
     */
    public void showTransientError( String errorText ) {
        // Watchers are added only when this text actually became the displayed error.
        if ( showError(errorText)) {
            addClearingTextWatcher(R.id.authentication_user_id_text, errorText);
            addClearingTextWatcher(R.id.authentication_password_text, errorText);
        }
    }

    /**
     * Sets up a new transient error scenario. This will add a text watcher to watch the submitted
     * ID for any changes.  The change will trigger the error to be cleared and the text watcher to
     * be removed.
     *
     * @param errorText the text to display
     * @param watchId the ID of the view that should be watched
     */
    public void showTransientError( String errorText, int watchId ) {
        if (showError(errorText)) {
            addClearingTextWatcher(watchId, errorText);
        }
    }

    /**
     * Clears a previously set transient error scenario for the view with the submitted WatchId.  This
     * will clear the error if the error text is a match, and it will remove the text watcher for
     * the view that is associated with the submitted watchId.
     *
     * @param watchId      the ID of a view that was being watched
     * @param textWatcher  the text watcher to remove if the error is found to be a match
     * @param errorText    the text that should currently be displayed
     */
    public void clearTransientError(int watchId, ErrorClearingTextWatcher textWatcher, String errorText) {
        // The watch entry is dropped only when the displayed text still matches.
        if ( clearError(errorText)) {
            _viewsWithTextWatchers.delete(watchId);
            removeTextWatcher(watchId, textWatcher);
        }
    }

    public boolean validateAuthIdInput() {
        // A null or empty id gives a transient error tied to the id field.
        boolean valid = !Strings.isNullOrEmpty(
            ((EditText)_view.findViewById(R.id.authentication_user_id_text)).getText().toString());
        if (!valid) {
            showTransientError(getResources().getString(R.string.accounts_sign_in_id_empty_error),
                R.id.authentication_user_id_text);
        }
        return valid;
    }

    public boolean validatePasswordInput() {
        String password = getPassword();
        boolean valid = (password != null) && (password.length() > 0);
        if (!valid) {
            showTransientError(getResources().getString(R.string.accounts_sign_in_password_empty_error),
                R.id.authentication_password_text);
        }
        return valid;
    }

    public boolean validateNetwork() {
        // The same string is used both to show and to clear, so going back online clears only this
        // message.
        String noNetworkMessage = getResources().getString(R.string.accounts_error_come_back_online);

        boolean valid = _networkUtils.isOnline();
        if (!valid) {
            showError(noNetworkMessage);
        } else {
            clearError(noNetworkMessage);
        }
        return valid;
    }

    public void showProgressDialog() {
        AuthProgressDialog authProgressDialog = _authProgressDialogFactory.createAuthProgressDialog();
        authProgressDialog.setAuthFragment(this);
        // This tag is what onResume and dismissDialog look up.
        authProgressDialog.show(getFragmentManager(), "AuthProgressDialog");
        // Set after show, so a later save records the dialog as showing.
        progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", authProgressDialog.toString());
    }

    public void dismissDialog() {
        AuthProgressDialog progressDialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
        }
        // Cleanup runs even when no dialog is found, so the handler is always detached and the
        // flag reset.
        cleanupAfterDialog();
    }

    public void cleanupAfterDialog() {
        _handler.detach();
        progressDialogShowing = false;
    }

    private void restoreTextWatchers(Bundle savedInstanceState) {
        restoreTextWatcher(savedInstanceState, R.id.authentication_user_id_text);
        restoreTextWatcher(savedInstanceState, R.id.authentication_password_text);
    }

    private void restoreTextWatcher(Bundle savedInstanceState, int viewId) {
        // This is null when no transient error was saved for this view.
        String errorText = savedInstanceState.getString(Integer.toString(viewId));
        if (errorText != null) {
            addClearingTextWatcher(viewId, errorText);
        }
    }

    private void addClearingTextWatcher( int viewId, String errorText ) {
        EditText view = (EditText)_view.findViewById(viewId);
        addClearingTextWatcherToView(view, errorText);
    }

    private void addClearingTextWatcherToView( EditText editText, String errorText) {
        // The new watcher is attached before the old one is removed. The removal is posted, so
        // both can be attached until the UI loop runs it.
        ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, editText.getId(), errorText);
        editText.addTextChangedListener(textWatcher);

        ErrorClearingTextWatcher oldWatcher = _viewsWithTextWatchers.get(editText.getId());
        if ( oldWatcher != null ) {
            removeTextWatcher(editText.getId(), oldWatcher);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editText.getId(), errorText);
        }

        // This replaces any previous entry, keeping at most one watcher per view id.
        _viewsWithTextWatchers.put(editText.getId(), textWatcher);
    }

    private void removeTextWatcher( final int editTextId, final ErrorClearingTextWatcher textWatcher) {
        final EditText foundView = (EditText)_view.findViewById(editTextId);

        // This can be scheduled on the UI message loop because there are no state changes we are
        // concerned about except for the removal of the text watcher.
        foundView.post( new Runnable() {
            // Until this runs, the watcher stays attached and can still see text changes.
            @Override public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });

    }

    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL is read again at click time. connectWebLink only attaches this listener when
            // the same key parsed to a URI with a scheme.
            Uri uri = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null,
                OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _createAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null,
                OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            _handler.handleAuthentication();
        }
    };

    // the user might click the done button on the keyboard to log in
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME actions usually arrive with a null event, while hardware Enter arrives with an
            // event. Returning false leaves the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                _handler.handleAuthentication();
            }
            return false;
        }
    };


    // The link is shown only if the setting is non-null and parses to a URI with a scheme. A bare
    // host or path has no scheme and is hidden.
    private void connectWebLink(int viewId, String configSetting, View.OnClickListener listener) {
        TextView onlineLink = (TextView) _view.findViewById(viewId);

        String sourceString = _settingsService.getString(configSetting);
        if (sourceString != null) {
            URI uri = null;
            try {
                uri = UriUtils.stringToJavaUri(sourceString);
            } catch (URISyntaxException e) {
                DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "unable to "
                        + "parse a valid URL from the text in the configuration file: "
                        + "%s", sourceString);
            }
            if (uri != null && uri.getScheme() != null) {
                onlineLink.setOnClickListener(listener);
            } else {
                onlineLink.setVisibility(View.GONE);
            }
        } else {
            onlineLink.setVisibility(View.GONE);
        }
    }
}
