package fr.evtara.journal.foliomodel;

/*
 * Interface representing a dynamic binding of a certain type. Concrete implementations of
 * this interface contain additional data related to the triggering conditions and the
 * associated response.
 */

public interface IOverlayBinding
{
    
}
