/*
 * Result of parseEntitlementsResponse: ticket state plus entitlement and integrator lists, each
 * list null when absent.
 */
package fr.evtara.journal.entitlement;

import java.util.List;

public class EntitlementsResponse {
    public TicketResponse ticketResponse = null;
    public List<Entitlement> entitlements = null;
    public List<IntegratorDetails> integrators = null;
}
