/*
 * Bindable scroll container. It holds separate portrait and landscape child lists, scrollable
 * content bounds, and a three-level overlay grid for each orientation.
 */
package fr.evtara.journal.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ScrollableFrameOverlay extends BindableOverlay {
    public boolean showScrollIndicators = true;

    /**
     * Both scroll axes default to off, while scroll indicators default to on.
     */
    public boolean allowVerticalScroll = false;

    public boolean allowHorizontalScroll = false;

    public final List<Overlay> portraitChildren;

    public final List<Overlay> landscapeChildren;

    /*
     * Scrollable bounds: These are the bounds of the scrollable content area when the user is in portrait mode.
     */
    public Rect portraitScrollableBounds;

    public Rect landscapeScrollableBounds;

    /**
     * Nothing here allocates the chunk grids; they stay null until assigned.
     */
    public Overlay[][][] portraitOverlayChunkGrid;

    public Overlay[][][] landscapeOverlayChunkGrid;

    public ScrollableFrameOverlay(String id) {
        super(id);

        // The scrollable bounds start null, and only the child lists are created here. The lists
        // are final, so they can be filled but not replaced.
        portraitScrollableBounds = null;
        landscapeScrollableBounds = null;

        portraitChildren = new ArrayList<Overlay>();
        landscapeChildren = new ArrayList<Overlay>();
    }
}
