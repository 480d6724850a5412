package fr.evtara.journal.foliomodel;

import android.graphics.Rect;

public abstract class Overlay
{
    // Landscape bounds: These are the bounds when the overlay lives at the top
    // level. They are also
    // the bounds to use when this overlay lives inside a scrollable frame in
    // horizontal mode.
    public Rect landscapeBounds;

    // Portrait bounds: These are the bounds when the overlay lives at the top
    // level. They are also the
    // bounds to use when this overlay lives inside a scrollable frame in
    // vertical mode.
    public Rect portraitBounds;

    public String contentDescriptionForAutomation;

    public String id;

    /**
     * Protected, so only subclasses create overlays. The id is not checked for null or uniqueness,
     * and both bounds start null.
     */
    protected Overlay(String id)
    {
        this.id = id;
    }

}
