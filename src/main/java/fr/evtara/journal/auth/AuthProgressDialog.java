package fr.evtara.journal.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import fr.evtara.journal.R;

/**
 * A progress dialog that lets the user cancel out of the auth progress.
 */

public class AuthProgressDialog extends DialogFragment {
    // This allows us to let the fragment know when the user cancels the dialog.
    private AuthenticationFragment _fragment = null;

    /**
     * Returns a new ProgressDialog instead of the base dialog. It is cancelable, so a back press
     * reaches onCancel below.
     */
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.accounts_authentication_dialog_message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Runs when the user backs out. setAuthFragment must have been called first, both on first
     * show and after the fragment is restored.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        _fragment.cleanupAfterDialog();
    }

    public void setAuthFragment(AuthenticationFragment fragment) {
        _fragment = fragment;
    }
}
