package fr.evtara.journal.signal;

/**
 * This is an extension to SignalMessage, in order to have the previous value
 * and the new value coming in a signal handler.
 *
 * @param <T> type of value
 */
public class ChangeSignalMessage<T>
  extends SignalMessage<T>
{
  private T _oldValue;

  public ChangeSignalMessage(T oldValue, T newValue, Object sender)
  {
    // The new value is stored as the message data, so getData and getNewValue return the same
    // value.
    super(newValue, sender);
    _oldValue = oldValue;
  }

  public T getNewValue()
  {
    return getData();
  }

  public T getOldValue()
  {
    return _oldValue;
  }
}
