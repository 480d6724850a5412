/*
 * Abstract base that pairs an asset URI with its size. The non-null URI check is an assert, so it
 * only runs when assertions are enabled.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public abstract class Asset {        
    public Uri uri;
    public Dimension size;
            
    public Asset(Uri uri, Dimension assetSize) {
        assert uri != null;
        this.uri = uri;
        this.size = assetSize;
    }    
}
