package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.mupdf.MuPDFCore;

import fr.evtara.journal.pdf.PdfPageBitmapRequest;
import fr.evtara.journal.pdf.TetraPdfDocument;

/**
 * Stand-in for the page view of a native PDF renderer that is not available. On the viewer's
 * worker thread it opens the document with the MuPDFCore stand-in (which reads the page count)
 * and answers each page request with a plain placeholder bitmap of the requested area, through
 * TetraPdfDocument.onPageBitmapReady, or with a failure for a page past the document's last. A
 * request cancelled before it runs gets no answer.
 */
public class PageView
{
    private final TetraPdfDocument _document;
    private MuPDFCore _core = null;
    private int _lastRequest = 0;
    private volatile int _lastCancelledRequest = 0;

    public PageView(TetraPdfDocument document)
    {
        _document = document;
    }

    public void openDocument(PdfPageBitmapRequest request)
    {
        post(request, true);
    }

    public void getPageBitmap(PdfPageBitmapRequest request)
    {
        post(request, false);
    }

    public synchronized void cancelGetPageBitmap()
    {
        _lastCancelledRequest = _lastRequest;
    }

    public void closeDocument()
    {
        _document.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                _core = null;
            }
        });
    }

    private synchronized void post(final PdfPageBitmapRequest request, final boolean open)
    {
        final int requestId = ++_lastRequest;
        _document.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (requestId <= _lastCancelledRequest)
                {
                    return;
                }
                if (open || _core == null)
                {
                    try
                    {
                        _core = new MuPDFCore(null, _document.getFilePath());
                    }
                    catch (Exception e)
                    {
                        _document.onPageBitmapReady(1, request.pageNum, null, null);
                        return;
                    }
                    _document.onOpened();
                }
                drawPage(request);
            }
        });
    }

    private void drawPage(PdfPageBitmapRequest request)
    {
        if (request.pageNum >= _core.countPages())
        {
            _document.onPageBitmapReady(1, request.pageNum, null, null);
            return;
        }
        Rect src = request.srcRect;
        Bitmap bitmap;
        try
        {
            bitmap = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e)
        {
            _document.onPageBitmapReady(7, request.pageNum, null, null);
            return;
        }
        int pageWidth = (int) Math.round(request.declaredSize.width * request.zoomLevel);
        int pageHeight = (int) Math.round(request.declaredSize.height * request.zoomLevel);
        _core.drawPage(bitmap, request.pageNum, pageWidth, pageHeight, src.left, src.top, src.width(), src.height(), request.isOverlay);
        _document.onPageBitmapReady(0, request.pageNum, bitmap, null);
    }
}
