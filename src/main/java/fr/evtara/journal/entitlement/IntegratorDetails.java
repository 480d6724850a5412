/*
 * Holds one integratorDetails element's integratorId and authToken text, each null when missing.
 */
package fr.evtara.journal.entitlement;

public class IntegratorDetails {
    public String id = null;
    public String authToken = null;
}
