/*
 * Action that names the state its target should switch to.
 */
package fr.evtara.journal.foliomodel;

public final class ChangeStateOverlayAction extends OverlayAction {
    public String state;
}
