package fr.evtara.journal.model;

import java.io.Serializable;

/**
 * The scroll position of a folio or an article: a pixel offset, the first and last visible
 * indexes and the index that has the focus.
 */
public class ScrollPosition implements Serializable
{
    /**
     * Tells the views how to apply a new position.
     */
    public enum ScrollPositionOptions
    {
        NONE,
        FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE
    }

    /**
     * The starting position. Positions compare by identity, so only this instance equals it; a
     * position built with the same values, or read back from storage, does not.
     */
    public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0, true);

    private final int _offset;
    private final int _firstIndex;
    private final int _lastIndex;
    private final int _focusIndex;
    private ScrollPositionOptions _options = ScrollPositionOptions.NONE;

    /**
     * True only for BEGINNING, so that a stored copy of it reads back as BEGINNING itself.
     */
    private final boolean _isBeginning;

    public ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex)
    {
        this(offset, firstIndex, lastIndex, focusIndex, false);
    }

    private ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex, boolean isBeginning)
    {
        _offset = offset;
        _firstIndex = firstIndex;
        _lastIndex = lastIndex;
        _focusIndex = focusIndex;
        _isBeginning = isBeginning;
    }

    private Object readResolve()
    {
        return _isBeginning ? BEGINNING : this;
    }

    /**
     * True if both positions have the same offset and indexes and neither or both are BEGINNING.
     * The options are not compared.
     */
    static boolean haveSameValues(ScrollPosition a, ScrollPosition b)
    {
        return a._offset == b._offset && a._firstIndex == b._firstIndex && a._lastIndex == b._lastIndex
                && a._focusIndex == b._focusIndex && a._isBeginning == b._isBeginning;
    }

    public int getOffset()
    {
        return _offset;
    }

    public int getFirstIndex()
    {
        return _firstIndex;
    }

    public int getLastIndex()
    {
        return _lastIndex;
    }

    public int getFocusIndex()
    {
        return _focusIndex;
    }

    public ScrollPositionOptions getOptions()
    {
        return _options;
    }

    public void setOptions(ScrollPositionOptions options)
    {
        _options = options;
    }
}
