/*
 * Device orientations with their labels; OTHER's toString returns null, and isFlipped is true only
 * for the two flipped orientations.
 */
package fr.evtara.journal.analytics;

public enum AnalyticsOrientation {
    PORTRAIT("Portrait"),
    PORTRAIT_FLIPPED("PortraitFlipped"),
    LANDSCAPE("Landscape"),
    LANDSCAPE_FLIPPED("LandscapeFlipped"),
    OTHER(null);

    String _orientation;

    AnalyticsOrientation(String orientation) {
        _orientation = orientation;
    }

    @Override
    public String toString() {
        return _orientation;
    }

    public boolean isFlipped() {
        return this == PORTRAIT_FLIPPED || this == LANDSCAPE_FLIPPED;
    }

}
