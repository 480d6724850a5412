/*
 * Empty marker interface implemented by OnEventOverlayBinding and OverlayActionGroup.
 */
package fr.evtara.journal.foliomodel;

public interface IOverlayActionContainer
{
    
}
