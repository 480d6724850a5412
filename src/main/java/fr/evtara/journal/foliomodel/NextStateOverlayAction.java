/*
 * Action that steps the target's state forward or backward according to the constructor flag;
 * stopAtEnd defaults to false.
 */
package fr.evtara.journal.foliomodel;

public final class NextStateOverlayAction extends OverlayAction
{
    public boolean isForwardDirection;

    public boolean stopAtEnd = false;

    public NextStateOverlayAction(boolean isForwardDirection)
    {
        this.isForwardDirection = isForwardDirection;
    }
}
