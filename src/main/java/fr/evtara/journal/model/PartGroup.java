package fr.evtara.journal.model;

import fr.evtara.journal.signal.collection.SignalingMap;

/**
 * A group of FolioParts, such as a Section.
 *
 * @param <T> the type of the group
 */
public interface PartGroup<T>
{
    /**
     * The parts of this group, keyed by id.
     */
    SignalingMap<String, FolioPart<?>> getPartsMap();
}
