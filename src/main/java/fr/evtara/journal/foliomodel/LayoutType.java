/*
 * Layout direction values with lowercase string names that fromString parses back.
 */
package fr.evtara.journal.foliomodel;

public enum LayoutType {
    VERTICAL("vertical"), HORIZONTAL("horizontal");

    LayoutType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    private String _name;

    public static LayoutType fromString(String name) {
        if (name != null) {
            for (LayoutType layoutType : LayoutType
                    .values()) {
                // Unlike HorizontalJustification, matching here ignores case, so "Vertical"
                // resolves to VERTICAL. Null or unknown names throw IllegalArgumentException.
                if (name.equalsIgnoreCase(layoutType.toString())) {
                    return layoutType;
                }
            }
        }

        throw new IllegalArgumentException("Unknown layout");
    }
}
