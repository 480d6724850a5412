/*
 * Entitlement exception for failures while retrieving entitlements. It forwards three constructor
 * shapes and inherits the parent's message lookup, so only INVALID_CREDENTIALS gets user-facing
 * text.
 */
package fr.evtara.journal.entitlement.exceptions;

import fr.evtara.journal.ViewerExceptionCode;

public class EntitlementsRetrievalException extends EntitlementException
{
    private static final long serialVersionUID = 1L;

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }
    
    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message)
    {
        super(errorCode, message);
    }

    public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, boolean error)
    {
        super(errorCode, message, error);
    }

}
