/*
 * Holds the ticket text and login flag read from a ticket or entitlements response.
 */
package fr.evtara.journal.entitlement;

public class TicketResponse {
    public String ticket = null;
    public boolean isLoggedIn = false;
}
