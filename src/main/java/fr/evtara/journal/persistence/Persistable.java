package fr.evtara.journal.persistence;

/**
 * Marking interface for objects that can be persisted in the database.
 */
public interface Persistable
{
}
