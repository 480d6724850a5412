/*
 * Checked exception that only wraps a cause, for entitlement parsing failures.
 */
package fr.evtara.journal.entitlement;

public class EntitlementParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EntitlementParserException(Throwable e)
    {
        super(e);
    }
}
