/*
 * Serializable pair of screen dimensions, kept with the larger side first. It has value equality,
 * a "WxN" string form, and a parser that accepts the two numbers in either order. The constructor
 * enforces the ordering, so every instance holds valid, non-negative sides.
 */
package fr.evtara.journal.foliomodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.regex.Pattern;

public class TargetDimension
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final int wideDimension;
    public final int narrowDimension;

    private static Pattern _dimensionParsePattern = null;

    public TargetDimension(int wideDimension, int narrowDimension)
    {
        // Rejects negatives and any pair whose wide side is smaller, so every instance satisfies 0
        // <= narrowDimension <= wideDimension.
        if (wideDimension < 0 || narrowDimension < 0 || wideDimension < narrowDimension)
        {
            throw new IllegalArgumentException("Invalid target dimensions");
        }
        
        this.wideDimension = wideDimension;
        this.narrowDimension = narrowDimension;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = true;
        TargetDimension dim;

        if (o instanceof TargetDimension)
        {
            dim = (TargetDimension) o;

            // The same reference skips the field comparison; any non-TargetDimension, including
            // null, is unequal.
            if (dim != this)
            {
                if ((this.wideDimension != dim.wideDimension) || (this.narrowDimension != dim.narrowDimension))
                {
                    isEqual = false;
                }
            }
        }
        else
        {
            isEqual = false;
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Example: 1024x768 hashes to 1024*37+768 = 38656. Equal objects have equal fields, so
        // they always share a hash.
        return this.wideDimension * 37 + this.narrowDimension;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        return String.format("%dx%d", this.wideDimension, this.narrowDimension);
    }

    public static TargetDimension fromString(String dimensionString)
    {
        TargetDimension dims = null;

        // The pattern is compiled lazily on first use and cached in a static field shared by all
        // calls.
        if (_dimensionParsePattern == null)
        {
            _dimensionParsePattern = Pattern.compile("x");
        }

        if (dimensionString != null && !dimensionString.isEmpty())
        {
            // Split our string into two parts
            String[] parts = _dimensionParsePattern.split(dimensionString);

            // After splitting in two, we expect exactly two components or we're in error
            if (parts.length != 2)
            {
                throw new IllegalArgumentException("Parameter needs to include exactly two numbers separated by an 'x'");
            }

            // Non-numeric parts make Integer.parseInt throw NumberFormatException, which is itself
            // an IllegalArgumentException.
            int wide = Integer.parseInt(parts[0]);
            int narrow = Integer.parseInt(parts[1]);

            // Swapping lets either order parse: "768x1024" becomes wide 1024 and narrow 768, so
            // the constructor's check passes. Negative numbers still throw there.
            if (wide < narrow)
            {
                int temp = wide;
                wide = narrow;
                narrow = temp;
            }

            dims = new TargetDimension(wide, narrow);
        }
        else
        {
            // Null or empty input yields 0x0 instead of throwing.
            dims = new TargetDimension(0, 0);
        }

        return dims;
    }

}
