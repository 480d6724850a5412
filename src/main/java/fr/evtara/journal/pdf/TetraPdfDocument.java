/*
 * Wraps one PDF file for rendering page bitmaps through its PageView, one request at a time.
 * getPageBitmapAsync sets the pending flag and notifies the library. It then opens the document on
 * the first request, or renders directly once onOpened has set _opened. cancelGetPageBitmap clears
 * the flag. Worker-thread posting and cache trimming go through the owning TetraPdfLibrary.
 */
package fr.evtara.journal.pdf;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

import fr.evtara.journal.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument
{
    private final PageView _pageView = new PageView(this);

    public TetraPdfDocument(TetraPdfLibrary pdfLibrary, String filePath)
    {
        super(pdfLibrary, filePath);
    }

    @Override
    public synchronized void close()
    {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable r)
    {
        if (_pdfLibrary == null)
            throw new IllegalStateException("_pdfLibrary is null");

        ((TetraPdfLibrary)_pdfLibrary).postToWorkerThread(r);
    }

    @Override
    public synchronized void getPageBitmapAsync(final PdfPageBitmapRequest pageBitmapRequest)
    {
        // A second request made while the flag is still set throws, so callers must wait for the
        // prior request or cancel it first.
        if (!_renderPending.compareAndSet(false, true)) {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        _pdfLibrary.onGetPageBitmap(this);

        if (!_opened) {
            _pageView.openDocument(pageBitmapRequest);
        }
        else {
            _pageView.getPageBitmap(pageBitmapRequest);
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageBitmapRequest)
    {
        return null;
    }

    @Override
    public void cancelGetPageBitmap()
    {
        // getAndSet means only the call that finds a pending render forwards the cancel; repeated
        // cancels do nothing.
        if (_renderPending.getAndSet(false)) {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(ARDocViewManager docViewManager)
    {
        if (_pdfLibrary != null) {
            ((TetraPdfLibrary)_pdfLibrary).trimCache(docViewManager);
        }
    }

    public void onOpened()
    {
        _opened = true;
    }

    public PageView getPageView()
    {
        return _pageView;
    }
}
