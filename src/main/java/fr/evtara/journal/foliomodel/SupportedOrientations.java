/*
 * Orientation support values parsed from names such as "always" or "landscape". It also provides a
 * rule that combines two values into the orientations both allow.
 */
package fr.evtara.journal.foliomodel;

public enum SupportedOrientations
{
    NONE("never"), BOTH("always"), LANDSCAPE_ONLY("landscape"), PORTRAIT_ONLY("portrait");

    SupportedOrientations(String name)
    {
        _name = name;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    private String _name;

    public static SupportedOrientations fromString(String name)
    {
        if (name != null)
        {
            for (SupportedOrientations orientation : SupportedOrientations.values())
            {
                // Matching uses the string names, not the constant names: "never" gives NONE,
                // while "NONE" throws IllegalArgumentException.
                if (name.equalsIgnoreCase(orientation.toString()))
                {
                    return orientation;
                }
            }
        }

        throw new IllegalArgumentException("Unknown orientation");
    }

    /**
     * Returns the orientation both arguments support. Null or NONE on either side gives NONE, BOTH
     * defers to the other value, and two different single orientations give NONE.
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations o1,
            SupportedOrientations o2)
    {
        // ensure that invariants are true
        if (o1 == null || o1 == NONE || o2 == null || o2 == NONE)
        {
            o1 = NONE;
        }
        else if (o1 == BOTH)
        {
            // the other page's supported orientation is the lowest common denominator
            o1 = o2;
        }
        else if (o2 != BOTH && o1 != o2)
        {
            // Reached when o1 and o2 are different single orientations, for example LANDSCAPE_ONLY
            // with PORTRAIT_ONLY. If o2 is BOTH or equals o1, o1 is kept unchanged.
            o1 = NONE;
        }
        return o1;
    }
}
