package fr.evtara.journal.content;

import android.graphics.Rect;

/**
 * CrossfadeView requires this of its viewport view and casts each child it scales to it.
 */
public interface IScalableContent {

    /**
     * Sets new content and view scale values together with the viewport rect to display.
     * force applies the values even when the scale has not changed since the last call.
     */
    public void setScalingFactor(float contentScale, float viewScale, Rect viewportRect, boolean force);

    /**
     * Sets a new viewport to display while the content is scaled.
     */
    public void setViewportWhenScaled(android.graphics.Rect viewportRect, boolean force);
}
