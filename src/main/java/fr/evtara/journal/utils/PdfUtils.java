package fr.evtara.journal.utils;

import android.graphics.Point;
import android.graphics.Rect;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HorizontalJustification;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.ScalingBehavior;
import fr.evtara.journal.foliomodel.VerticalJustification;
import fr.evtara.journal.image.BitmapFactory;

/**
 * Static helpers that place a scaled PDF crop box inside a window and derive bitmap limits.
 */
public class PdfUtils
{
	public static boolean engraveRenderedDuration = false;

	public static boolean enableMuPDF = true;
	
	/**
	 * Scale the original size of the pdf based on the scale factor.
		 *
		 * @param srcSize	The original size of the PDF
		 * @param scale		The scale factor
		 * @return			A rounded result of the scaled PDF size
		 */
		public static Dimension calScaledSize(Dimension srcSize, double scale)
		{
			// Each side is rounded separately, e.g. 612 x 792 at 1.5 gives 918 x 1188.
			return new Dimension((int)Math.round(srcSize.width * scale), (int)Math.round(srcSize.height * scale));
	    }

	    /**
	     * Calculates the rect of the overlay inside the window.
	     * @param windowSize - The size of the window
	     * @param cropBoxSize - The size of the crop box
	     * @param scalingBehavior - How the crop box is scaled
	     * @param scaleFactor - The scale used when the behavior is neither ISOMORPHIC nor ANISOMORPHIC
	     * @param verticalJustification - Vertical placement inside the window
	     * @param horizontalJustification - Horizontal placement inside the window
	     * @return A rectangle with LTRB values calculated, or null if a size is missing
	     */
	    public static Rect calculateOverlayRect(Dimension windowSize, Dimension cropBoxSize,
			ScalingBehavior scalingBehavior, double scaleFactor,
			VerticalJustification verticalJustification,
			HorizontalJustification horizontalJustification)
	    {
	        Rect result = null;
	        // If either size is missing or isNull, the method only logs and returns null.
	        boolean windowSizeIsNull = (windowSize == null) || (windowSize.isNull());
	        boolean cropBoxSizeIsNull = (cropBoxSize == null) || (cropBoxSize.isNull());

	        if (windowSizeIsNull)
	        {
	            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
	        }
	        else if (cropBoxSizeIsNull)
	        {
	            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
	        }
	        else
	        {
	        	double widthScale;
	            double heightScale = (double)windowSize.height/ cropBoxSize.height;
	            widthScale = (double)windowSize.width / cropBoxSize.width;

	            double scaleX;
	            double scaleY;
	            // ISOMORPHIC uses the smaller ratio on both axes, so the whole box fits and keeps
	            // its aspect: a 1000 x 800 window and a 500 x 500 box give 1.6 on both.
	            // ANISOMORPHIC stretches each axis to fill. Any other behaviour uses scaleFactor.
	            if (scalingBehavior == ScalingBehavior.ISOMORPHIC)
	            {
	                scaleX = Math.min(widthScale, heightScale);
	                scaleY = Math.min(widthScale, heightScale);
	            }
	            else if (scalingBehavior == ScalingBehavior.ANISOMORPHIC)
	            {
	                scaleX = widthScale;
	                scaleY = heightScale;
	            }
	            else
	            {
	                scaleX = scaleFactor;
	                scaleY = scaleFactor;
	            }
	            // The overlay is capped at the window size, so the offsets below are never
	            // negative.
	            int overlayWidth = (int) Math.min(Math.round(scaleX * cropBoxSize.width), windowSize.width);
	            int overlayHeight = (int) Math.min(Math.round(scaleY * cropBoxSize.height), windowSize.height);

	            int top;
	            if (verticalJustification == VerticalJustification.TOP)
	            {
	                top = 0;
	            }
	            else if (verticalJustification == VerticalJustification.BOTTOM)
	            {
	                top = windowSize.height - overlayHeight;
	            }
	            else
	            {
	                // Anything other than TOP or BOTTOM is centred, and integer division drops the
	                // odd pixel: a window height of 800 and an overlay height of 701 give a top of
	                // 49.
	                top = (windowSize.height - overlayHeight) / 2;
	            }

	            int left;
	            if (horizontalJustification == HorizontalJustification.LEFT)
	            {
	                left = 0;
	            }
	            else if (horizontalJustification == HorizontalJustification.RIGHT)
	            {
	                left = windowSize.width - overlayWidth;
	            }
	            else
	            {
	                // Likewise, anything other than LEFT or RIGHT is centred horizontally.
	                left = (windowSize.width - overlayWidth) / 2;
	            }

	            result = new Rect(left, top, left + overlayWidth, top + overlayHeight);
	        }

	        return result;
	    }
	    /**
	     * Gets the source rect for scaling the bitmap from the ScalingBehavior, scaleFactor,
	     * verticalJustification and horizontalJustification, clipped to the Viewport.
	     * Most arguments are pass through args
	     *
	     * @param windowSize         - The size of the window that bounds the PDF page
	     * @param cropBoxSize        - Size of the crop box as defined in the PDF
	     * @param visibleToClipRect  - Subset of the calculated Rect which is visible
	     * @param scalingBehavior    - How the crop box is scaled
	     * @param scaleFactor        - The scale applied to the crop box size
	     * @param verticalJustification - Placement of the PDF rect either TOP, CENTER, or  BOTTOM of the window
	     * @param horizontalJustification - Placement of the PDF rect either LEFT, CENTER, or RIGHT of the window
	     */
	    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize,
			Dimension cropBoxSize,
			Rect visibleToClipRect,
			ScalingBehavior scalingBehavior,
			double scaleFactor,
			VerticalJustification verticalJustification,
			HorizontalJustification horizontalJustification)
	    {
	        // This size always comes from scaleFactor, whatever the scaling behaviour, while the
	        // offset below follows the behaviour.
	        int dstWidth = (int)Math.round(cropBoxSize.width * scaleFactor);
	        int dstHeight = (int)Math.round(cropBoxSize.height * scaleFactor);

	        Rect srcRect = new Rect(0, 0, dstWidth, dstHeight);
	        Point windowPosition = calculateOverlayOffset(windowSize, cropBoxSize, scalingBehavior, scaleFactor, verticalJustification, horizontalJustification);
	        // Moved into window coordinates so it can be intersected with the visible rect.
	        if (windowPosition != null)
	        {
	            srcRect.offset(windowPosition.x, windowPosition.y);
	        }

	        // A null or empty clip rect leaves the rect whole. If the rects do not overlap,
	        // intersect returns false and leaves srcRect unchanged.
	        if (visibleToClipRect != null && !visibleToClipRect.isEmpty())
	        {
	            srcRect.intersect(visibleToClipRect);
	        }

	        if (windowPosition != null)
	        {
	            // Subtracting the offset shifts the rect back to overlay coordinates: a window
	            // position of (100, 50) and a clipped rect starting at (150, 50) give a source
	            // origin of (50, 0).
	            int src_left = (srcRect.left >= windowPosition.x) ? srcRect.left - windowPosition.x : srcRect.left;
	            int src_top = (srcRect.top >= windowPosition.y) ? srcRect.top - windowPosition.y : srcRect.top;

	            // make the rect relative to the overlay origin
	            srcRect.set(src_left, src_top, src_left + srcRect.width(), src_top + srcRect.height());
	        }

	        return srcRect;
	    }

	    /**
	     * Returns the top left corner of the overlay rect inside the window.
	     *
	     * @param windowSize - Dimensions of the window
	     * @param cropBoxSize - Dimensions for the crop box for the PDF
	     * @param scalingBehavior - Enum of Isomorphic, Anisomorphic or User Provided Scale
	     * @param scaleFactor - The scale used when the behavior is neither ISOMORPHIC nor ANISOMORPHIC
	     * @param verticalJustification - TOP, BOTTOM or centered
	     * @param horizontalJustification - LEFT, RIGHT or centered
	     * @return Point where to setup the source rectangle
	     */
	    private static Point calculateOverlayOffset(Dimension windowSize,
			Dimension cropBoxSize,
			ScalingBehavior scalingBehavior,
			double scaleFactor,
			VerticalJustification verticalJustification,
			HorizontalJustification horizontalJustification)
	    {
	        // Only the top-left corner of the overlay rect is kept.
	        Rect rect = calculateOverlayRect(windowSize, cropBoxSize, scalingBehavior, scaleFactor, verticalJustification, horizontalJustification);
	        return (rect != null) ? new Point(rect.left, rect.top) : null;
	    }

	    /**
	     * Returns the ratio that scales the asset's longest edge to the maximum bitmap size, e.g.
	     * a 1024 x 768 asset with a maximum of 2048 gives 2. A null asset or an isNull size gives
	     * 1.
	     */
	    public static float calculateMaxAnchorScalingFactor(PdfAsset asset)
		{
	        float result = 1.0f;

			if (asset != null && !asset.size.isNull())
			{
				final int longestMaxDisplayEdgeDimension = Math.max(asset.size.width, asset.size.height);
				result = (float) BitmapFactory.MAX_BITMAP_SIZE/ (float) longestMaxDisplayEdgeDimension;
			}

			return result;
		}
}
