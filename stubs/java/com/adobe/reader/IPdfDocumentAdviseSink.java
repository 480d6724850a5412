package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the callback interface of a native PDF renderer that is not available: it is told
 * when a requested page bitmap is ready.
 */
public interface IPdfDocumentAdviseSink
{
    /**
     * @param status 0: ok, 1: failed, 5: timed out, 6: canceled, 7: out of memory.
     * @param pageNum Page of the request.
     * @param bitmap Page bitmap (null unless ok).
     * @param cropBox Crop box of the page (can be null).
     */
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
