/*
 * Horizontal alignment values, each tied to the lowercase string that toString returns and
 * fromString parses back.
 */
package fr.evtara.journal.foliomodel;

public enum HorizontalJustification {
    LEFT("left"), RIGHT("right"),
    CENTER("center");

    private HorizontalJustification(String name) {
        this._name = name;
    }

    public String toString() {
        return _name;
    }

    private String _name;

    public static HorizontalJustification fromString(CharSequence name) {
        if (name != null) {
            for (HorizontalJustification justification : HorizontalJustification
                    .values()) {
                // contentEquals makes the match exact and case-sensitive, so "Left" fails. Null or
                // unmatched input reaches the IllegalArgumentException.
                if (justification.toString().contentEquals(name)) {
                    return justification;
                }
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }
}
