/*
 * Scaling modes with lowercase string names, with NONE included as an explicit value.
 */
package fr.evtara.journal.foliomodel;

public enum ScalingBehavior
{
    ISOMORPHIC("isomorphic"), ANISOMORPHIC("anisomorphic"), NONE("none");

    ScalingBehavior(String name)
    {
        _name = name;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    private String _name;

    public static ScalingBehavior fromString(CharSequence name)
    {
        if (name != null)
        {
            for (ScalingBehavior scalingBehavior : ScalingBehavior.values())
            {
                // contentEquals accepts any CharSequence and compares exactly, so case matters.
                // Null or unknown input throws IllegalArgumentException.
                if (scalingBehavior.toString().contentEquals(name))
                {
                    return scalingBehavior;
                }
            }
        }

        throw new IllegalArgumentException("Unknown scaling behavior");
    }
}
