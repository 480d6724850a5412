/*
 * Describes one requested preview: a folio, an orientation and a pixel size whose width is given
 * and whose height comes from the folio's target dimensions, or from a fixed ratio when there are
 * none.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;

public class PreviewDescriptor
{
    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;
    
    public PreviewDescriptor(Folio folio, Orientation orientation, int width) {
        this.folio = folio;
        this.orientation = orientation;
        if (width <= 0) {
            throw new IllegalArgumentException(
                    "Preview requested for " + folio + " with 0 width.");
        }
        TargetDimension targetDimensions = folio.getTargetDimensions();
        if (targetDimensions != null) {
            int narrowDimension = targetDimensions.narrowDimension;
            // Height keeps the target's wide-to-narrow ratio: with narrow 768, wide 1024 and width
            // 384, the zoom factor is 2.0 and the height is 512; the cast truncates any fraction.
            double zoomFactor = (double) narrowDimension / (double) width;
            int wideTarget = targetDimensions.wideDimension;
            int scaledWideDimension = (int) (wideTarget / zoomFactor);
            this.dimensions = new Dimension(width, scaledWideDimension);
        } else {
            // Without target dimensions the height is width times 1.777, truncated: width 300
            // gives 533.
            this.dimensions = new Dimension(width, (int) (width * 1.777));
        }
    }
    
    @Override
    public boolean equals(Object other)
    {
        boolean isEq = false;
        if (other != null) {
            if (other == this) {
                isEq = true;
            } else if (other instanceof PreviewDescriptor) {
                PreviewDescriptor otherDescriptor = (PreviewDescriptor) other;
                // Equality compares folio, orientation and width only; height is not compared.
                isEq = otherDescriptor.folio.equals(folio) &&
                        otherDescriptor.orientation.equals(orientation) &&
                        otherDescriptor.dimensions.width == dimensions.width;
            }
        }
        return isEq;
    }
    
    @Override
    public int hashCode()
    {
        // Each step shifts the running value left by two bits and adds the next field's hash, with
        // int overflow wrapping.
        return (((folio.hashCode() << 2) + orientation.hashCode()) << 2) + 
                dimensions.hashCode();
    }
    
    @Override
    public String toString()
    {
        return folio.getMagazineTitle() + ", " + 
                orientation.toString() + ", " + dimensions.toString();
    }
}
