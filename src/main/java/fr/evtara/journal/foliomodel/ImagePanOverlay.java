/*
 * Data holder for a pannable image with per-orientation assets and initial viewports.
 */
package fr.evtara.journal.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

public class ImagePanOverlay extends Overlay
{
    public Asset portraitAsset;
    public Asset landscapeAsset;
    public PointF anchorPoint;
    public Rect portraitInitialViewport;
    public Rect landscapeInitialViewport;
    
    public ImagePanOverlay(String id)
    {
        super(id);
        
        // Unlike the viewports, the anchor is never null after construction; it starts at 0.5 on
        // both axes.
        anchorPoint = new PointF(0.5f, 0.5f);
    }
}
