/*
 * Action that starts the target, with a stopAtEnd flag defaulting to false.
 */
package fr.evtara.journal.foliomodel;

public final class StartOverlayAction extends OverlayAction
{
    public boolean stopAtEnd = false;
}
