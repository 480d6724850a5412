package fr.evtara.journal.pdf;

import android.content.Context;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.BitmapPool;

import javax.inject.Inject;

/**
 * Class that manages the MuPDF library and PDF document renderer
 */
public class MuPdfLibrary extends PdfLibrary {

	@Inject static BitmapPool _bitmapPool;
	private static MuPdfWorkerThread _workerThread = null;
	
	public MuPdfLibrary(Context context) {
		super(context);
		// Must be set, or releasePdfDocument and releaseResources do nothing.
		_initialized = true;
		
		// Kick off the worker thread that will do the page rendering of MuPDF 
		Object workerThreadSignal = new Object();
		// Static, so constructing another library replaces the thread that postToWorkerThread
		// uses.
		_workerThread = new MuPdfWorkerThread(workerThreadSignal);
		_workerThread.start();
		
		// wait until the worker thread is ready to accept requests before returning so  
		// calls to postToWorkerThread will succeed
		synchronized (workerThreadSignal)
		{
			try {
				// The loop guards against spurious wakeups. An interrupt ends the wait early;
				// posts made before the handler exists are logged and dropped.
				while(!_workerThread.isReady()) {
					workerThreadSignal.wait();
				}
			}
			catch (InterruptedException ignore) {
			}
		}
	}

	/**
	 * Returns the cached document for the specified file path, or opens a new one,
	 * and adds a reference to it.
	 */
	@Override
	public synchronized MuPdfDocument newPdfDocument(String filePath) {
		MuPdfDocument document;

		if (filePath == null || filePath.isEmpty()) {
			throw new IllegalArgumentException("PDF filePath argument is invalid.");
		}
		
        // The same path shares one document. Each call adds a reference that releasePdfDocument
        // must balance.
        document = (MuPdfDocument)_pdfDocMap.get(filePath);
		if (null == document) {
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			document = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, document);					
		}
		document.AddRef();
			
		return document;
	}
	
	@Override
	public void postToWorkerThread(Runnable work) {
		_workerThread.post(work);
	}
}
