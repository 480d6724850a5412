/*
 * Checked wrapper for I/O, XML or number failures while parsing the sign-in reply.
 */
package fr.evtara.journal.entitlement;

public class DirectEntitlementParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DirectEntitlementParserException(Throwable e)
    {
        super(e);
    }
}
