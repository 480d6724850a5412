/*
 * Action holding a wait time in milliseconds, zero by default.
 */
package fr.evtara.journal.foliomodel;

public final class SleepOverlayAction extends OverlayAction {
    public int timeInMs = 0;
}
