package fr.evtara.journal.signal.collection;

import fr.evtara.journal.signal.Signal;

import java.util.List;

/**
 * A List that signals the elements added to it and removed from it, and changes of its order.
 *
 * @param <E> element type
 */
public interface SignalingList<E> extends List<E>
{
    /** Dispatches the elements that were added. */
    Signal<List<E>> getAddSignal();

    /** Dispatches the elements that were removed. */
    Signal<List<E>> getRemoveSignal();

    /** Dispatches the whole list after its order changed. */
    Signal<List<E>> getReorderSignal();
}
