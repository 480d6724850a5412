/*
 * Action with no fields of its own beyond its target and loop count.
 */
package fr.evtara.journal.foliomodel;

public final class StopOverlayAction extends OverlayAction
{
}
