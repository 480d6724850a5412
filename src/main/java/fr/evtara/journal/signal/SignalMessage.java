package fr.evtara.journal.signal;

/**
 * This is the simplest message used by the signal package.
 *
 * A signal message contains a data and a sender. The sender is useful if you want to know
 * who is the sender of a signal
 *
 * @param <T> type of data
 */
public class SignalMessage<T>
{
  private T      _data;

  private Object _sender;

  /**
   * Both values are stored as given, with no null check, and the sender may be any object.
   */
  public SignalMessage(T data, Object sender)
  {
    _data = data;
    _sender = sender;
  }

  public T getData()
  {
    return _data;
  }

  public Object getSender()
  {
    return _sender;
  }
}
