package fr.evtara.journal.signal.collection;

import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HashMap that signals the values added to it and removed from it. A value put again under its
 * own key is not signaled again; a value that replaces another is signaled as added and the old
 * one as removed. Not synchronized: callers lock around it as they do for a HashMap.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V>
{
    private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory().createSignal();
    private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory().createSignal();

    @Override
    public Signal<List<V>> getAddSignal()
    {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal()
    {
        return _removeSignal;
    }

    @Override
    public V put(K key, V value)
    {
        List<V> added = new ArrayList<V>(1);
        List<V> removed = new ArrayList<V>(1);
        V old = _put(key, value, added, removed);
        dispatch(added, removed);
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        List<V> added = new ArrayList<V>(map.size());
        List<V> removed = new ArrayList<V>();
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
        {
            _put(entry.getKey(), entry.getValue(), added, removed);
        }
        dispatch(added, removed);
    }

    @Override
    public V remove(Object key)
    {
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present)
        {
            List<V> removed = new ArrayList<V>(1);
            removed.add(old);
            _removeSignal.dispatch(removed);
        }
        return old;
    }

    /**
     * Removes every given key and signals the values removed, in one dispatch.
     */
    public void removeAll(Collection<? extends K> keys)
    {
        List<V> removed = new ArrayList<V>(keys.size());
        for (K key : keys)
        {
            if (containsKey(key))
            {
                removed.add(super.remove(key));
            }
        }
        dispatch(new ArrayList<V>(0), removed);
    }

    @Override
    public void clear()
    {
        List<V> removed = new ArrayList<V>(values());
        super.clear();
        dispatch(new ArrayList<V>(0), removed);
    }

    @Override
    public Map<K, V> clone()
    {
        return new HashMap<K, V>(this);
    }

    private V _put(K key, V value, List<V> added, List<V> removed)
    {
        boolean present = containsKey(key);
        V old = super.put(key, value);
        if (!present || old != value)
        {
            if (present)
            {
                removed.add(old);
            }
            added.add(value);
        }
        return old;
    }

    private void dispatch(List<V> added, List<V> removed)
    {
        // Removals go first so a listener never sees a replaced value and its replacement at once.
        if (!removed.isEmpty())
        {
            _removeSignal.dispatch(removed);
        }
        if (!added.isEmpty())
        {
            _addSignal.dispatch(added);
        }
    }
}
