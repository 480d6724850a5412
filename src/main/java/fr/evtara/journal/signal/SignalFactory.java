package fr.evtara.journal.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory
{
  @Inject
  public SignalFactory()
  {
    // Empty constructor tagged with Inject annotation for Dagger
  }

  /**
   * Create a source signal.
   *
   * Source signals are implementing the Signal retrieval as well as the
   * dispatch part. Some signals shall be created this way then casted
   * to Signal (without dispatch method).
   *
   * @param <T> signal data type
   */
  public <T> SignalImpl<T> createSignal()
  {
    return new SignalImpl<T>();
  }

  /**
   * Handlers are held weakly, so one with no other strong reference may be dropped without notice.
   * Adding the same handler again keeps one entry, and the latest flag wins.
   */
  public static class SignalImpl<T>
    implements Signal<T>
  {
    // If the value of entry is true then the listener will be removed
    // after a dispatch.
    private WeakHashMap<Handler<T>, Boolean> _listeners;

    /**
     * Private, so instances come only from createSignal.
     */
    private SignalImpl()
    {
      _listeners = new WeakHashMap<Handler<T>, Boolean>();
    }

    @Override
    public void add(Handler<T> handler)
    {
      synchronized (this) {
        _listeners.put(handler, false);
      }
    }

    @Override
    public void addOnce(Handler<T> handler)
    {
      synchronized (this) {
        _listeners.put(handler, true);
      }
    }

    @Override
    public void remove(Handler<T> handler)
    {
      synchronized (this) {
        _listeners.remove(handler);
      }
    }

    @Override
    public void removeAll()
    { /* Removes all handlers */
      synchronized (this) {
        _listeners.clear();
      }
    }

    /**
     * Dispatch payload data to all listeners.
     *
     * @param data payload data
     */
    public void dispatch(T data)
    {
      // Handlers are copied under the lock and called outside it, and once-handlers are removed
      // before being called. A handler added during a dispatch misses that dispatch, and call
      // order is not defined.
      List<Handler<T>> handlers = new ArrayList<Handler<T>>();
      synchronized (this) {
        Iterator<Map.Entry<Handler<T>, Boolean>> it = _listeners.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<Handler<T>, Boolean> entry = it.next();
          handlers.add(entry.getKey()); // Keep a hard reference on all listeners
          if (entry.getValue()) { // If the once listener is set to true
            it.remove(); // Remove the listener after dispatch
          }
        }
      }
      // Dispatching event without the synchronize block.
      // This way listener can add, or remove another listener or itself without blocking
      // the signal, otherwise we will get a ConcurrentModificationException on the entry set iterator
      for(Handler<T> l:handlers) {
        l.onDispatch(data);
      }
    }
  }
}
