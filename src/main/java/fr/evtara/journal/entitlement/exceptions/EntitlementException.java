/*
 * Exception type for entitlement failures. Each constructor passes straight through to
 * ViewerException, and the class overrides only the user-facing message. Subclasses fall back to
 * that message for codes they don't handle themselves.
 */
package fr.evtara.journal.entitlement.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

public class EntitlementException extends ViewerException
{
    private static final long serialVersionUID = 1L;
    
    public EntitlementException(ViewerExceptionCode code, String message, Throwable cause)
    {
        super(code, message, cause);
    }

    public EntitlementException(ViewerExceptionCode code, String message, Throwable cause, boolean error)
    {
        super(code, message, cause, error);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message)
    {
        super(errorCode, message);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String message, boolean error)
    {
        super(errorCode, message, error);
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        // Only INVALID_CREDENTIALS maps to a localized string. Every other code returns null, so
        // callers and subclasses that defer to this method must cope with a missing message.
        if (getErrorCode() == ViewerExceptionCode.INVALID_CREDENTIALS)
        {
            return MainApplication.getResourceString(R.string.invalid_username_password_error);
        }
        return null;
    }

}
