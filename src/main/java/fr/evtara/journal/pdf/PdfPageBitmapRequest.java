/*
 * Mutable parameters for rendering one page region: the declared size scaled by zoomLevel gives
 * the full rendered page and srcRect selects the part copied into the bitmap, e.g. a 600x800 page
 * at zoom 1.5 renders as 900x1200. pageNum stays -1 until set.
 */
package fr.evtara.journal.pdf;

import android.graphics.Rect;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HorizontalJustification;
import fr.evtara.journal.foliomodel.ScalingBehavior;
import fr.evtara.journal.foliomodel.VerticalJustification;

public class PdfPageBitmapRequest
{
	public String filePath = null;
	public int pageNum = -1;
	public double zoomLevel = 1.0d;
	public double anchorZoomLevel = 1.0d;
	public Rect srcRect = null;
	public Dimension declaredSize = null;
	public Dimension windowSize = null;
	public Rect viewportRect = null;
	public boolean isOverlay = false;
	public ScalingBehavior scalingBehavior = null;
	public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
	public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
