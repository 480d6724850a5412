package com.adobe.reader;

import fr.evtara.journal.image.BitmapPool;

/**
 * Stand-in for the bitmap pool of a native PDF renderer that is not available. It keeps no
 * bitmaps of its own: releasing resources or clearing drains the app's BitmapPool.
 */
public class ARBitmapPool
{
    private final BitmapPool _bitmapPool;

    public ARBitmapPool(BitmapPool bitmapPool)
    {
        _bitmapPool = bitmapPool;
    }

    /**
     * Nothing to prepare for a new document.
     */
    public void onNewPDFDocument()
    {
    }

    public void releaseResource()
    {
        _bitmapPool.drain();
    }

    public void clear()
    {
        _bitmapPool.drain();
    }
}
