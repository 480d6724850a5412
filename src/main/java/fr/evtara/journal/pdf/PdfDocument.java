package fr.evtara.journal.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import fr.evtara.journal.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// PdfDocument is the abstract class representing a PDF that is implemented by
// the library specific opened pdf object (such as MuPdfDocument).  It is reference
// counted.  It keeps a list of IPdfDocumentAdviseSinks so that it can
// notify the observers when a page bitmap is ready 
public abstract class PdfDocument {
	// ---------------------------------------------------------------------------------------------
	// Protected member variables
	// ---------------------------------------------------------------------------------------------
	protected final PdfLibrary _pdfLibrary;
	/**
	 * Starts at 0; newPdfDocument adds the first reference.
	 */
	protected int _refCount = 0;
	protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
	protected final String _filePath;
	/**
	 * Set while a render is in flight. close, onPageBitmapReady and TetraPdfDocument's
	 * cancelGetPageBitmap all clear it.
	 */
	protected AtomicBoolean _renderPending = new AtomicBoolean(false);
	/**
	 * volatile so a close on one thread is seen by a render on another without locking.
	 */
	protected volatile boolean _opened = false;

	// ---------------------------------------------------------------------------------------------
	// Constructor/destructor
	// ---------------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 * @param filePath The filepath associated with the PDF Document instance
	 */
	public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
		_pdfLibrary = pdfLibrary;
		_filePath = filePath;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * Add a document refcount.
	 */
	public synchronized void AddRef() {
		_refCount++;
	}

	/**
	 * Remove a document refcount.
	 */
	public synchronized int Release() {
		// An unbalanced release throws rather than letting the count go negative.
		if (_refCount <= 0) {
			throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
		}

		_refCount--;
		
		// Returns the new count; the library closes the document when it reaches 0.
		return _refCount;
	}
	
	/**
	 * Attach an advisor sink for receiving notifications.
	 *
	 * @param pdfDocumentAdviseSink the class that receives notifications
	 */
	public synchronized void attachSink(IPdfDocumentAdviseSink pdfDocumentAdviseSink) {
		// Null and already attached sinks are ignored, so attaching twice needs only one detach.
		if (pdfDocumentAdviseSink != null && !_sinkList.contains(pdfDocumentAdviseSink)) {
			_sinkList.add(pdfDocumentAdviseSink);
		}
	}

	/**
	 * Detach an advisor sink from receiving notifications.
	 *
	 * @param pdfDocumentAdviseSink the class that receives notifications
	 */
	public synchronized void detachSink(IPdfDocumentAdviseSink pdfDocumentAdviseSink) {
		if (pdfDocumentAdviseSink != null && _sinkList.contains(pdfDocumentAdviseSink)) {
			_sinkList.remove(pdfDocumentAdviseSink);
		}
	}
	
	/**
	 * Opens the PDF document
	 */
	public boolean open() { return true; }	// already open
	
	/**
	 * Indicates whether the PDF document is opened or not, and therefore can render PDF pages
	 */
	public boolean isOpened() { return _opened; }

	/**
	 * Close the document.
	 */
	public synchronized void close() {
		// Clears the busy flag so no caller stays blocked after close.
		_renderPending.set(false);
		_opened = false;
	}
	
	public String getFilePath() { return _filePath; }
	
	// ---------------------------------------------------------------------------------------------
	// Abstract methods (to be implemented in platform specific classes derived from this class)
	// ---------------------------------------------------------------------------------------------
	public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);
	public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);
	public abstract void cancelGetPageBitmap();
	
	// ---------------------------------------------------------------------------------------------
	// Protected and Private methods
	// ---------------------------------------------------------------------------------------------
	
	/**
	 * For notifying observers about Document events.
	 *
	 */
	public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropRect) {
		// Cleared before notifying, so a sink may request the next page from inside its callback.
		_renderPending.set(false);
		List<IPdfDocumentAdviseSink> copySinkList = null;
		
		synchronized(this) {
			// Copies under the lock and notifies outside it. A sink may then attach or detach
			// during the callback without a ConcurrentModificationException.
			copySinkList = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
		}
		Iterator<IPdfDocumentAdviseSink> itr = copySinkList.iterator();
		
		while(itr.hasNext()) {
			itr.next().onPageBitmapReady(status, pageNum, bitmap, cropRect);
		}
		
	}
}
