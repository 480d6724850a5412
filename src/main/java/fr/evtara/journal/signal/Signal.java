package fr.evtara.journal.signal;

/**
 * Listener side of a signal. Dispatch lives in the implementation, so holders of this type can
 * only subscribe and unsubscribe.
 */
public interface Signal<T>
{
  /**
   * The Handler interface. The listeners of the signal are instances
   * of this interface.
   *
   * @param <T> type of data retrieved by the signal
   */
  public interface Handler<T>
  {
    /**
     * Called by Signal on dispatch method.
     *
     * @param data the received data
     */
    public void onDispatch(T data);
  }

  /** Adds a handler for future messages */
  void add(Handler<T> handler);

  /**
   * Adds a handler for the next message only.
   * This is useful to add a handler to do something only once.
   * For example you may want to do something when the signal is emitted for the first time or
   * you want to do something on the next message of a signal and you don't care what message
   * it is.
   */
  void addOnce(Handler<T> handler);

  /** Removes a handler */
  void remove(Handler<T> handler);

  /** Removes all handlers */
  void removeAll();
}
