/*
 * Entitlement exception for receipt registration failures, built without a cause. It adds two
 * code-to-message mappings and defers to the parent's lookup for every other code.
 */
package fr.evtara.journal.entitlement.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerExceptionCode;

public class ReceiptRegistrationException extends EntitlementException
{
    private static final long serialVersionUID = 1L;
    
    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message)
    {
        super(errorCode, message);
    }
    
    public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message, boolean error)
    {
        super(errorCode, message, error);
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        // INVALID_PURCHASE and PUBLICATION_CONFIGURATION each get their own resource string; any
        // other code breaks out of the switch.
        switch (getErrorCode())
        {
            case INVALID_PURCHASE:
                return MainApplication.getResourceString(R.string.purchase_internal_error);
            case PUBLICATION_CONFIGURATION:
                return MainApplication.getResourceString(R.string.publication_config_error);
            default:
                break;
        }
        
        // Falling through here lets INVALID_CREDENTIALS still get the parent's message, and every
        // remaining code gets null.
        return super.getUserFacingErrorMessage();
    }
}
