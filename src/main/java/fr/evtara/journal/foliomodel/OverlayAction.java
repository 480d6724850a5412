/*
 * Base for single actions, adding the target they apply to on top of the loop count.
 */
package fr.evtara.journal.foliomodel;

public abstract class OverlayAction extends BaseOverlayAction
{
    public String target;
}
