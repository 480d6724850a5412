/*
 * Base for PDF backends that caches open documents by file path and reference-counts them. All
 * state is static, so every instance shares one map and one current document, and each constructor
 * call replaces the map with an empty one. A document is closed and leaves the cache when
 * releasePdfDocument drops its count to zero, while onGetPageBitmap holds an extra reference on
 * the most recently rendered document so it stays cached between requests.
 */
package fr.evtara.journal.pdf;

import android.content.Context;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary {

	protected static boolean _initialized = false;
	protected static Context _appContext = null;
	protected static PdfDocument _currentPdf = null;
	protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;
	
	public PdfLibrary(Context context) {
		if( null == context ) {
			throw new NullPointerException("context was null");
		}
		
		_appContext = context;	
		_pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
	}
	
	public synchronized void releasePdfDocument(PdfDocument pdfDocument)
	{
		// Does nothing before a subclass sets _initialized or for null, so the first
		// onGetPageBitmap call, with no current document yet, is harmless.
		if(_initialized && pdfDocument != null) {
			// release a refcount
			if(pdfDocument.Release() == 0) {
				// close the PDF if the ref count went to zero
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());
				pdfDocument.close();
				_pdfDocMap.remove(pdfDocument.getFilePath());
			}
		}
	}
	
	/**
	 * Releases the previous current document before referencing the new one; if that release was
	 * its last reference, the previous document is closed and removed from the cache.
	 */
	public synchronized void onGetPageBitmap(PdfDocument pdfDocument)
	{
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());
		// release the current PDF document and keep a reference to the PDF document of this incoming request
		releasePdfDocument(_currentPdf);
		_currentPdf = pdfDocument;
		_currentPdf.AddRef();
	}
	
	/**
	 * Drops the current-document reference, then closes and clears any documents still cached,
	 * logging how many remained as a leak.
	 */
	public synchronized void releaseResources()	{
		if (_initialized) {
			releasePdfDocument(_currentPdf);
			_currentPdf = null;
					
			if( ! _pdfDocMap.isEmpty() ) {
				DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
				for(Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet()) {
					PdfDocument pdf = entry.getValue();
					pdf.close();
				}
				_pdfDocMap.clear();
			}
		}
	}	

	public PdfDocument getCurrentPdf() {
		return _currentPdf; 
	}

	public abstract PdfDocument newPdfDocument(String filePath);
	public abstract void postToWorkerThread(Runnable work);
}
