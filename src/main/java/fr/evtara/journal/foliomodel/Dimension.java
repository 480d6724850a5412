package fr.evtara.journal.foliomodel;

import java.io.Serializable;

/**
 * An immutable width and height in pixels.
 */
public class Dimension implements Serializable
{
    /**
     * The empty dimension, 0 by 0.
     */
    public static final Dimension NULL = new Dimension(0, 0);

    public final int width;
    public final int height;

    public Dimension(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * True for the empty dimension, 0 by 0.
     */
    public boolean isNull()
    {
        return width == 0 && height == 0;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
    }

    @Override
    public int hashCode()
    {
        return 31 * width + height;
    }
}
