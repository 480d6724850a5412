/*
 * Asset subtype for raster images, adding nothing beyond the base URI and size.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset {

    public RasterAsset(Uri uri, Dimension assetSize) {
        super(uri, assetSize);
    }
}
