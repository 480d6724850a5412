package fr.evtara.journal.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.image.BitmapPool;
import fr.evtara.journal.image.RefCountedBitmap;

/**
 * One PDF rendered through MuPDF. Only one synchronous render may run on it at a time.
 */
public class MuPdfDocument extends PdfDocument {

	// ---------------------------------------------------------------------------------------------
	// Private member variables
	// ---------------------------------------------------------------------------------------------

	private MuPDFCore _muPdfCore = null;
	private final BitmapPool _bitmapPool;
	private int _numPages = 0;
	
	// ---------------------------------------------------------------------------------------------
	// Constructor/destructor
	// ---------------------------------------------------------------------------------------------

	public MuPdfDocument(MuPdfLibrary pdfLibrary, BitmapPool bitmapPool, String filePath) {
		super(pdfLibrary, filePath);
		_bitmapPool = bitmapPool;
		try {
			// Any failure here leaves _opened false, so later render calls return null instead of
			// throwing.
			_muPdfCore = new MuPDFCore(null, filePath);
			_numPages = _muPdfCore.countPages();
			_opened = true;
		} catch (Exception e) {
			// will result in invalid pdf
			_opened = false;
		}
		
		// A zero-page file is logged as invalid but still counts as opened.
		if (!_opened || (_numPages == 0))
		{
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------------------------------

	/**
	 * Close the document.
	 */
	@Override
	public synchronized void close() {
		// Marks the document unopened first, so renders started after this return null before the
		// core is destroyed on the worker thread.
		super.close();
		
		// invoke the actual close operation on the worker thread
		_pdfLibrary.postToWorkerThread(new Runnable() {
			public void run() {
				closeInternal();
			}
		});
	}
	
	@Override
	/**
	 * The MuPDF API is synchronous only.
	 */
	public void getPageBitmapAsync(PdfPageBitmapRequest pageBitmapRequest) {
		return;
	}

	/**
	 * Renders the requested region of a page into a pooled bitmap.
	 */
	@Override
	public RefCountedBitmap getPageBitmapSync(final PdfPageBitmapRequest pageBitmapRequest) {
		RefCountedBitmap bitmap = null;
		if(_opened) {
			// A second concurrent caller gets UnsupportedOperationException rather than waiting.
			if (!_renderPending.compareAndSet(false, true)) {
				throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
			}

			// Makes this the library's current document, which takes a reference that keeps it
			// open.
			_pdfLibrary.onGetPageBitmap(this);
			Dimension viewportDimension = new Dimension(pageBitmapRequest.srcRect.width(), pageBitmapRequest.srcRect.height());
			try
			{
				// The bitmap is sized to the source rectangle, not the whole page.
				bitmap = _bitmapPool.getBitmap(viewportDimension, Bitmap.Config.ARGB_8888, false);
				if(bitmap != null) {
					// Full page size at this zoom, e.g. a 600x800 declared page at zoom 1.5 gives
					// 900x1200, of which only srcRect is drawn.
					int pageWidth = (int) Math.round(pageBitmapRequest.declaredSize.width * pageBitmapRequest.zoomLevel);
					int pageHeight = (int) Math.round(pageBitmapRequest.declaredSize.height * pageBitmapRequest.zoomLevel);
					_muPdfCore.drawPage(bitmap.getBitmap(), pageBitmapRequest.pageNum, 
						pageWidth, pageHeight, 
						pageBitmapRequest.srcRect.left, pageBitmapRequest.srcRect.top, 
						pageBitmapRequest.srcRect.width(), pageBitmapRequest.srcRect.height(), 
						pageBitmapRequest.isOverlay);
					
					// If the task got canceled while we were actually 
					// getting the bitmap, release the refcounted bitmap and set bitmap to null
					if (Thread.interrupted()) {
						// Thread.interrupted() also clears the interrupt flag, so the caller will
						// not see it set.
						bitmap.release();
						bitmap = null;
					}
				}
			} catch (OutOfMemoryError t) {
				throw t;
			}
			finally {
				// Cleared on every exit, including OutOfMemoryError, so the next render is not
				// blocked.
				_renderPending.set(false);
			}
		}

		return bitmap;
	}
	
	/**
	 * Cancel the prior getPageBitmapAsync request
	 */
	@Override
	public void cancelGetPageBitmap() {
		// The MuPDF API is synchronous only; a running render clears the busy flag itself when it
		// returns.
	}

	// ---------------------------------------------------------------------------------------------
	// Protected and Private methods
	// ---------------------------------------------------------------------------------------------
	private void closeInternal() {
		// Runs on the worker thread; the null check makes a second close do nothing.
		if (_muPdfCore != null) {
			_muPdfCore.onDestroy();
			_muPdfCore = null;
		}
	}
}
