/*
 * Common root of single actions and action groups, with a loop count that defaults to one.
 */
package fr.evtara.journal.foliomodel;

public abstract class BaseOverlayAction
{
    public int loopCount = 1;
}
