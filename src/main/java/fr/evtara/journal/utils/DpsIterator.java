package fr.evtara.journal.utils;

import java.util.Iterator;
import java.util.List;

/**
 * An Iterator that can traverse elements given a start index.
 * <p>
 * The DpsIterator extends outward from the start index. Depending on the {@link TraversalType}
 * used, the traversal order can look as follows:
 * <p>Example: Given the following list: [a, b, c, d, e], and using <code>_list.get(index)</code>
 * as the called conventions for the elements in the list...</p>
 * <p>
 * <code>index = 2, TraversalType.OUTWARD_LOW_INDEX_FIRST</code><br/>
 * 2) c<br/>
 * 1) b<br/>
 * 3) d<br/>
 * 0) a<br/>
 * 4) e<br/><br/>
 *
 * <code>index = 2, {@link TraversalType#OUTWARD_HIGH_INDEX_FIRST}</code><br/>
 * 2) c<br/>
 * 3) d<br/>
 * 1) b<br/>
 * 4) e<br/>
 * 0) a<br/><br/>
 * </p>
 * <p>
 * Additionally, you can specify the iteration to wrap around at the end of the underlying list so
 * that the end is treated as the beginning.
 * </p>
 */
public class DpsIterator<T> implements Iterator<T>
{

  /**
   * Describes the traversal order for elements in a DpsIterator.
   * <p>
   * OUTWARD_HIGH_INDEX_FIRST extends out from the start index, processing all elements adjacent to
   * the start element prior to processing the elements at the low index first.<br/>
   *   This method results in the following traversal order, given a start index of <code>2</code>
   * and using <code>_list.get(index)</code> as the called conventions for the elements in the list:
   * <br/>
   * 2) c<br/>
   * 3) d<br/>
   * 1) b<br/>
   * 4) e<br/>
   * 0) a<br/>
   * </p>
   * <p>
   * OUTWARD_LOW_INDEX_FIRST extends out from the start index, processing all elements adjacent to
   * the start element prior to processing the elements at the high index first.<br/>
   * This method results in the following traversal order for a start index of <code>2</code>, using
   * using <code>_list.get(index)</code> as the called conventions for the elements in the list:
   * <br/>
   * 2) c<br/>
   * 1) b<br/>
   * 3) d<br/>
   * 0) a<br/>
   * 4) e<br/>
   * </p>
   */
  public enum TraversalType
  {
    OUTWARD_HIGH_INDEX_FIRST, OUTWARD_LOW_INDEX_FIRST
  }

  /**
   * Index that the next call to next() returns. Any value outside [0, size) means iteration is
   * over.
   */
  private int _currentIndex = 0;

  /**
   * Lowest index stepped to below the selection so far. It starts at the first selected index.
   */
  private int _backwardCounter = 0;

  /**
   * Highest index stepped to above the selection so far. It starts at the last selected index.
   */
  private int _forwardCounter  = 0;

  /**
   * Counts outward steps. Its parity picks the side of the next step, and it also caps iteration
   * at the number of elements outside the selection.
   */
  private int _numIterations   = 0;

  /** The first initially passed index. */
  private final int _firstInitialIndex;

  /** The last initially passed index. */
  private final int _lastInitialIndex;

  private final List<T> _list;

  private final TraversalType _traversalType;

  private final boolean _wrapsAround;

  /**
   * Constructs a new iterator for a range of elements within the {@link List} starting at
   * <code>firstIndex</code> and ending at <code>lastIndex</code>, each inclusive.
   * <p>
   * <em>NOTE: If the specified list is empty, no selection indices are required: Both
   * <code>firstIndex</code> and <code>lastIndex</code> are ignored. Otherwise, <code>firstIndex</code>
   * must not be greater than <code>lastIndex</code>, and <code>firstIndex</code> and
   * <code>lastIndex</code> must be less than the size of the list and greater than
   * <code>-1</code>.<br/></em>
   *
   * @param list
   *          the list to be iterated over; may not be <code>null</code>.
   * @param firstIndex
   *          the index of the first selected item at which to begin iteration; must meet all of the
   *          prescribed requirements.
   * @param lastIndex
   *          the index of the last selected item at which to stop iteration; must meet all of the
   *          prescribed requirements.
   * @param traversalType
   *          the traversal type, which must not be <code>null</code>.
   * @param doWrapAround
   *          specifies if instances of a {@link DpsIterator} should "wrap around" at the end of the
   *          list so that the end is treated as the beginning and iteration continues.
   * @throws IllegalArgumentException
   *           if any of the following are true
   *           <ul>
   *           <li>The specified list is <code>null</code>.</li>
   *           <li>The specified list is not empty, and any of the previously described requirements
   *           related to <code>firstIndex</code> or <code>lastIndex</code> are not met.</li>
   *           </ul>
   */
  private DpsIterator(final List<T> list, int firstIndex, int lastIndex,
      final TraversalType traversalType, final boolean doWrapAround)
  {
    if (list == null)
    {
      throw new IllegalArgumentException("List must not be null"); //$NON-NLS-1$
    }

    // Indices are only checked for a non-empty list. With an empty list hasNext() is false
    // whatever index was passed, since no index lies in [0, 0).
    if (!list.isEmpty())
    {
      if (firstIndex < 0 || firstIndex >= list.size())
      {
        throw new IllegalArgumentException("First index " + firstIndex + " is not contained within the list size " + list.size()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else if (lastIndex < 0 || lastIndex >= list.size())
      {
        throw new IllegalArgumentException("Last index " + lastIndex + " is not contained within the list size " + list.size()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else if (lastIndex < firstIndex)
      {
        throw new IllegalArgumentException("Last index " + lastIndex + " must be greater than or equal to first index " + firstIndex); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    _firstInitialIndex = firstIndex;
    _lastInitialIndex = lastIndex;
    _list = list;
    // Both counters start on the edges of the selection, so the first outward steps land on first
    // - 1 and last + 1 and never revisit a selected index.
    _currentIndex = _backwardCounter = _firstInitialIndex;
    _forwardCounter = _lastInitialIndex;
    _traversalType = traversalType;
    _wrapsAround = doWrapAround;
  }

  /**
   * Constructs a new iterator for the given {@link List} starting at the given index position.
   * <p>
   * <em>NOTE: If the specified list is empty, the index is ignored. Otherwise, the specified index
   * must be less than the list's size, and must not be less than zero.<br/></em>
   *
   * @param list
   *          the list to be iterated over; may not be <code>null</code>.
   * @param index
   *          the index of the item at which to begin iteration; must meet all of the prescribed
   *          requirements.
   * @param traversalType
   *          the traversal type, which must not be <code>null</code>.
   * @param doWrapAround
   *          specifies if instances of a {@link DpsIterator} should "wrap around" at the end of the
   *          list so that the end is treated as the beginning and iteration continues.
   * @throws IllegalArgumentException
   *           if any of the following are true
   *           <ul>
   *           <li>the specified list is <code>null</code>.</li>
   *           <li>the specified index is greater than or equal to the list's size, and the list is
   *           not empty.</li>
   *           <li>the specified index is less than zero, and the list is not empty.</li>
   *           </ul>
   */
  public DpsIterator(final List<T> list, final int index, final TraversalType traversalType, final boolean doWrapAround)
  {
    this(list, index, index, traversalType, doWrapAround);
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#hasNext()
   */
  @Override
  public boolean hasNext()
  {
    // True, only if the current index is within bounds of the list.
    return _currentIndex >= 0 && _currentIndex < _list.size();
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#next()
   */
  @Override
  public T next()
  {
    // Get the current element, and then update the current index pointer.
    T current = _list.get(_currentIndex);
    // The selected range is walked upward first. With a single start index, first equals last, so
    // this branch never runs and every step is outward.
    if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex)
    {
      // Always increment to the next index as long as the current index is within the range of
      // indicies which were initially selected. Note that this also allows us to retrieve the
      // current item so long as it is not the last item, otherwise, this statement would cause
      // the current index to point OUTSIDE the bounds of the list.
      _currentIndex++;
    }
    else
    {
      // Once every element outside the selection has been stepped to, -1 ends iteration. With
      // wrap-around getNextIndex stays in range, so this count is what stops it.
      switch (_traversalType)
      {
        case OUTWARD_LOW_INDEX_FIRST:
        case OUTWARD_HIGH_INDEX_FIRST:
          // Determine the next index if using outward traversal patterns. If there are no
          // more items to process, then the current index will point outside the bounds
          // of the list.
          _currentIndex = _numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex + 1) ? -1 : getNextIndex();
          break;
        default:
          throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType); //$NON-NLS-1$
      }
    }

    return current;
  }

  private int getNextIndex()
  {
    int nextIndex = -1;
    switch (_traversalType)
    {
      case OUTWARD_LOW_INDEX_FIRST:
        // Post-increment: step 0 reads parity 0, so the first outward step goes down. Even steps
        // go down and odd steps go up.
        if (_numIterations++ % 2 == 0)
        {
          // Because this is the first time we are iterating DOWN, underlying backwards, therefore,
          // we need to begin processing the item just before the item at our first selected
          // index. This will ensure that we do not process that first item twice. The same thing
          // should be done when we start iterating upward.
          nextIndex = --_backwardCounter;
        }
        else
        {
          // We always start by subtracting from the low index first, so if the
          // number of iterations is odd, then we are moving up... remember, if the
          // total number of iterations is even, then we are moving down.
          nextIndex = ++_forwardCounter;
        }
        break;
      case OUTWARD_HIGH_INDEX_FIRST:
        if (_numIterations++ % 2 == 0)
        {
          // Because this is the first time we are iterating UP, we need to begin
          // processing the item just after the item at our last selected
          // index. This will ensure that we do not process that last item twice. The
          // same thing should be done when we start iterating downward.
          nextIndex = ++_forwardCounter;
        }
        else
        {
          // We always start by adding to the high index first, so
          // if the number of iterations is odd, then we are moving
          // down...remember, if the total number of iterations is even,
          // then we are moving up.
          nextIndex = --_backwardCounter;
        }
        break;
      default:
        throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType); //$NON-NLS-1$
    }

    // Example: list [a, b, c, d, e], start 2, low first, no wrap. The steps give 1, 3, 0, 4, and
    // then the count of four elements outside the selection ends iteration.
    if (nextIndex < 0)
    {
      if (_wrapsAround)
      {
        // Wraps by adding the list size to the negative index value, effectively wrapping around
        // to the back side of the underlying list...
        nextIndex += _list.size();
      }
      else
      {
        // Nothing is left below, so step up instead. This keeps one side going after the other is
        // used up; for example, start 0 of three items yields 0, 1, 2.
        nextIndex = ++_forwardCounter;
      }
    }
    else if (nextIndex >= _list.size())
    {
      if (_wrapsAround)
      {
        // The next index is greater than the list size, so take the remainder which will cause
        // us to wrap back to point to the beginning of the list.
        nextIndex = (nextIndex % _list.size());
      }
      else
      {
        // Nothing is left above, so step down instead. Both counters may end past their bounds,
        // and hasNext() reports that as the end.
        nextIndex = --_backwardCounter;
      }
    }

    // The returned index can point outside the list if we have no more points in either
    // the forward or reverse directions...
    return nextIndex;
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#remove()
   */
  @Override
  public void remove()
  {
    throw new UnsupportedOperationException("Remove is not implemented."); //$NON-NLS-1$
  }

  /**
   * Gets the index of the item that will next be iterated over.
   * <p>
   * This is similar in contract to {@link java.util.ListIterator#nextIndex()}. However, if there
   * are no elements to process--in other words, if {@link #hasNext()} returns false, then the
   * returned index will never be a valid index in relation to the underlying list, and this
   * method will, instead, return <code>-1</code>.
   * </p>
   *
   * @return the index of the item to next be iterated over, or <code>-1</code> if there are not
   *         items to process where the next item, otherwise, would have been.
   */
  public int getIndexOfNextItem()
  {
    // Any out-of-range index, including an index past the end, is reported as -1.
    return hasNext() ? _currentIndex : -1;
  }
}
