/*
 * Data holder for a static image overlay. It holds per-orientation assets and PDF thumbnails, plus
 * defaults for fill color, scaling and alignment.
 */
package fr.evtara.journal.foliomodel;

import android.graphics.Color;

public class ImageOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    /**
     * By default the background is transparent, no scaling is applied and the image is centered on
     * both axes.
     */
    public int backgroundColor = Color.TRANSPARENT;
    public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;
    public VerticalJustification verticalJustification = VerticalJustification.CENTER;
    public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    /**
     * Color used as a background on PDF images. Default is white (0xffffffff)
     */
    public int pdfBackgroundColor = 0xffffffff;

    public ImageOverlay(String id) {
        super(id);
    }
}
