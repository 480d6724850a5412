/*
 * Starts the native reader library and hands out TetraPdfDocument instances, one per file path,
 * counting references. The constructor loads the native library from the app's data directory. On
 * success it initialises ARApp and the shared ARViewer; on failure it logs, and newPdfDocument
 * then returns null. Posting work and trimming caches go to the ARViewer and do nothing while it
 * is null.
 */
package fr.evtara.journal.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary
{
    /**
     * Static, so each successfully initialised library instance replaces the viewer that all
     * instances use.
     */
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context appContext)
    {
        super(appContext);
        _initialized = JNIInitializer.ensureInit(appContext.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");

        if (_initialized) {
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        }
        else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(String filePath)
    {
        // The path is checked before the initialised flag, so a bad path throws even when the
        // native library failed to load.
        if ((filePath == null) || filePath.isEmpty()) {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        if (!_initialized) {
            return null;
        }

        ARApp.getBitmapPool().onNewPDFDocument();

        PdfDocument pdfDoc = _pdfDocMap.get(filePath);

        if (pdfDoc == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            pdfDoc = new TetraPdfDocument(this, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }

        // Both new and reused documents gain a reference: two calls with the same path return one
        // object holding two references.
        pdfDoc.AddRef();

        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable r)
    {
        if (_arViewer != null) {
            _arViewer.postToWorkerThread(r);
        }
    }

    @Override
    public synchronized void releaseResources()
    {
        super.releaseResources();
        trimCache(null);
        ARApp.getBitmapPool().releaseResource();
    }

    public synchronized void trimCache(ARDocViewManager docViewManager)
    {
        if (_arViewer != null) {
            _arViewer.trimCache(docViewManager);
        }
    }
}
