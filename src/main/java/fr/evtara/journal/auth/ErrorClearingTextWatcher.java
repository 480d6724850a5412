/*
 * Text watcher that, after each edit of the watched field, asks the authentication fragment to
 * clear the transient error it was created for, naming it by view ID, the watcher itself and the
 * message.
 */
package fr.evtara.journal.auth;

import android.text.Editable;
import android.text.TextWatcher;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public class ErrorClearingTextWatcher implements TextWatcher
{
	private String _errorText = null;
	private int _myViewId = -1;
	private AuthenticationFragment _authFragment = null;
	
	public ErrorClearingTextWatcher(AuthenticationFragment authFragment, int myViewId, String errorText)
	{
		_authFragment = authFragment;
		_myViewId = myViewId;
		_errorText = errorText;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs after every edit, not only the first, and hands the fragment this watcher together
		// with the view ID and message.
		_authFragment.clearTransientError(_myViewId, this, _errorText);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	/** 
	 * Does nothing
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		return;
	}
	
	/** 
	 * Does nothing
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		return;
	}
	
	public String getErrorText()
	{
		return _errorText;
	}
}
