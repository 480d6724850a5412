/*
 * Result of a sign-in attempt; -1 and nulls mean no server value was read.
 */
package fr.evtara.journal.entitlement;

public class DirectEntitlementResponse
{
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;
}
