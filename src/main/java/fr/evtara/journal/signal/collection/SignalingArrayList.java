package fr.evtara.journal.signal.collection;

import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An ArrayList that signals what add, addAll, remove, clear and sort change. Not synchronized.
 *
 * @param <E> element type
 */
public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E>
{
    private final SignalFactory.SignalImpl<List<E>> _addSignal = new SignalFactory().createSignal();
    private final SignalFactory.SignalImpl<List<E>> _removeSignal = new SignalFactory().createSignal();
    private final SignalFactory.SignalImpl<List<E>> _reorderSignal = new SignalFactory().createSignal();

    @Override
    public Signal<List<E>> getAddSignal()
    {
        return _addSignal;
    }

    @Override
    public Signal<List<E>> getRemoveSignal()
    {
        return _removeSignal;
    }

    @Override
    public Signal<List<E>> getReorderSignal()
    {
        return _reorderSignal;
    }

    @Override
    public boolean add(E element)
    {
        super.add(element);
        _addSignal.dispatch(Collections.singletonList(element));
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> elements)
    {
        boolean changed = super.addAll(elements);
        if (changed)
        {
            _addSignal.dispatch(new ArrayList<E>(elements));
        }
        return changed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object element)
    {
        boolean changed = super.remove(element);
        if (changed)
        {
            _removeSignal.dispatch(Collections.singletonList((E) element));
        }
        return changed;
    }

    @Override
    public void clear()
    {
        List<E> removed = new ArrayList<E>(this);
        super.clear();
        if (!removed.isEmpty())
        {
            _removeSignal.dispatch(removed);
        }
    }

    @Override
    public void sort(Comparator<? super E> comparator)
    {
        super.sort(comparator);
        _reorderSignal.dispatch(this);
    }
}
