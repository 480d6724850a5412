/*
 * Asset subtype for HTML content, adding nothing beyond the base URI and size.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {

    public HtmlAsset(Uri uri, Dimension assetSize) {
        super(uri, assetSize);
    }
}
