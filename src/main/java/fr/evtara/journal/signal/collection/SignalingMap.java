package fr.evtara.journal.signal.collection;

import fr.evtara.journal.signal.Signal;

import java.util.List;
import java.util.Map;

/**
 * A Map that signals the values added to it and removed from it.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface SignalingMap<K, V> extends Map<K, V>
{
    /** Dispatches the values that were added. */
    Signal<List<V>> getAddSignal();

    /** Dispatches the values that were removed. */
    Signal<List<V>> getRemoveSignal();

    /**
     * Returns a plain copy of this map. Changes to the copy are not signaled.
     */
    Map<K, V> clone();
}
