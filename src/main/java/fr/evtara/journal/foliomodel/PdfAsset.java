/*
 * Asset that points at one page of a PDF, selected by pageIndex.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public class PdfAsset extends Asset {
    public int pageIndex;
    
    public PdfAsset(Uri uri, int pageIndex, Dimension assetSize) {
        super(uri, assetSize);
        
        this.pageIndex = pageIndex;
    }
}
