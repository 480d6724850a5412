package fr.evtara.journal.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HorizontalJustification;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.ScalingBehavior;
import fr.evtara.journal.foliomodel.VerticalJustification;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.image.RefCountedPdfBitmap;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.pdf.PdfDocument;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.pdf.PdfPageBitmapRequest;
import fr.evtara.journal.pdf.PdfPageBitmapResponse;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.PdfUtils;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Renders an {@link fr.evtara.journal.foliomodel.PdfAsset} instance into a
 * {@link Bitmap}, requesting only the part of the page that is needed.
 *
 */
public class PdfAssetRenderer extends AbstractRenderer {
    /**
     * Throws IllegalArgumentException when the article or its folio is null. The anchor cap is
     * computed once from the asset here, and only non-scalable renders use it.
     */
    public PdfAssetRenderer(Article article, PdfAsset asset,
                            PrioritizedTaskScheduler<LoadPriority> scheduler,
                            PdfManager pdfManager, boolean isViewportScalable, FolioViewUtils folioViewUtils, ThreadUtils threadUtils,
                            BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);

        if (article == null || article.getFolio() == null) {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    /**
     * Either returns a bitmap or throws. Status 7 becomes OutOfMemoryError and 5 or 6 becomes
     * CancellationException. Any other status, or status 0 with no bitmap, becomes
     * IllegalStateException. Set the scaling, viewport and layout setters before calling, because
     * the source rectangle is computed from them here.
     */
    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        PdfPageBitmapResponse response = null;
        RefCountedPdfBitmap refBitmap = null;

        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // If the viewport changes but the render can't take viewports... we would
        // get a new Bitmap each time instead of a larger Bitmap for each zoom.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) &&
                !_isViewportScalable) {
            // A non-scalable renderer is expected to keep rendering the same region. Only the
            // first viewport is accepted; an empty previous viewport skips the check.
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }

        // Save the current viewportRect for consideration the next time render is called
        _prevViewportRect.set(_viewportRect);

        String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // pageIndex is treated as 1-based and clamped, e.g. pageIndex 3 gives page 2, and 0 or a
        // negative value gives page 0.
        final int pageNum = Math.max(_asset.pageIndex - 1, 0);

        // Now we request the bitmap to be rendered ensuring everything that the renderer
        // needs are present

        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = filePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;
        request.scalingBehavior = _scalingBehavior;
        request.srcRect = calculateSrcRect();
        request.declaredSize = _contentDeclaredSize;
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        // The backend is chosen on every call from a static flag, so both paths must keep the same
        // status codes.
        if (PdfUtils.enableMuPDF) {
            response = getPageBitmapViaMuPDF(request);
        } else {
            response = getPageBitmapViaTetra(request);
        }

        if (response != null) {
            // 7: out of memory, 6: canceled, 5: timed out, 0: ok
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 ||
                    response.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status == 0 && response.refPdfBitmap != null) {

                refBitmap = response.refPdfBitmap;

                if (refBitmap != null) {
                    // Remember the area, scale and crop box the bitmap was rendered with
                    refBitmap.setViewport(request.srcRect);
                    refBitmap.setScalingFactor(_scalingFactor);
                    refBitmap.setCropBox(response.cropBox);
                }
            } else {
                throw new IllegalStateException("getPageBitmap failed");
            }
        }

        return refBitmap;
    }

    /**
     * Turns the asynchronous request into a blocking one. A fresh sink is attached for each call
     * and dropped at the end. The document is created and opened lazily, so after an unload the
     * next call reopens it.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request) {
        // Should be rendering on a worker thread

        // Load or reload the document if needed.
        if (_pdfDoc == null) {
            // First load or reload the PDF page
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }
        final Object responseReadySignal = new Object(); // Get a monitor to look at.
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);

        boolean requested = false;
        long requestStartTimeMs;
        try {
            // Open the file
            if (!_pdfDoc.isOpened()) {
                if (!_pdfDoc.open()) {
                    DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
                    throw new IllegalStateException("Failed to open PDF file.");
                }
            }

            // Issue the request and wait for it to finish
            requestStartTimeMs = System.currentTimeMillis();
            _pdfDoc.getPageBitmapAsync(request);
            requested = true;
        } finally {
            if (!requested) {
                _pdfDoc.detachSink(_sink);
                _sink = null;
            }
        }

        // Wait until the sink is notified that the page bitmap is ready, or until it times out.
        synchronized (responseReadySignal) {
            // The loop rechecks _status under the monitor, so a callback that arrives before
            // wait() starts is not lost, and spurious wakeups just wait again.
            while (_sink._status == -1) {
                try {
                    int timeoutMs = 15000;
                    // Each wait is capped, but the timeout is measured from the request start, so
                    // the total wait stays about 15 s across several wakeups.
                    responseReadySignal.wait(timeoutMs);
                } catch (InterruptedException ex) {
                    long duration = System.currentTimeMillis() - requestStartTimeMs;
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum, duration);
                    // Cancel the pending request and report it as canceled
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }
                long duration = System.currentTimeMillis() - requestStartTimeMs;
                if (duration >= 15000L) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, duration);
                    _sink._status = 5;
                }
                // Timeout or out-of-memory drops the whole document so the next render starts from
                // a new one. unload() sets _pdfDoc to null, hence the check below.
                if (_sink._status == 5 ||
                        _sink._status == 7) {
                    // Close the document and release it; unload sets _pdfDoc to null
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }
        if (_pdfDoc != null) {
            // the doc may have been reset via a close attempt on timeout, check for null
            // before detaching the sink
            _pdfDoc.detachSink(_sink);
        }

        // The sink captures the results of the request
        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;
        // A success is kept only if the page number matches; otherwise the status becomes 1. The
        // library bitmap is copied into a ref-counted one, and an out-of-memory error during the
        // copy becomes status 7. If the status is 0 but there is no bitmap, refPdfBitmap stays
        // null and render() throws.
        if (response.status == 0) {
            if (request.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;
                if (_sink._bitmap != null) {
                    try {
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            } else {
                // The pageNum results don't match
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d",
                        request.filePath, request.pageNum, System.currentTimeMillis() - requestStartTimeMs);
                response.status = 1;
            }
        }

        // Some cleanup
        _sink = null;

        return response;
    }

    /**
     * Synchronous path. A null bitmap is reported as canceled (6), and no crop box is returned.
     * Exceptions other than OutOfMemoryError propagate to render().
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        // Should be rendering on a worker thread

        // Load or reload the document if needed.
        if (_pdfDoc == null) {
            // First load or reload the PDF page
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // Open the file
        if (!_pdfDoc.isOpened()) {
            if (!_pdfDoc.open()) {
                DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
                throw new IllegalStateException("Failed to open PDF file.");
            }
        }

        // Issue the request and return it
        RefCountedBitmap rcBitmap = null;
        PdfPageBitmapResponse response = null;
        try {
            rcBitmap = _pdfDoc.getPageBitmapSync(request);

            response = new PdfPageBitmapResponse();

            if (rcBitmap != null) {
                response.status = 0;
                response.refPdfBitmap = rcBitmap.toPdf();
                response.cropBox = null;
            } else {
                response.refPdfBitmap = null;
                response.status = 6;
            }

        } catch (OutOfMemoryError e) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            // response is still null when the error came from getPageBitmapSync or the response
            // constructor.
            if (response == null) {
                response = new PdfPageBitmapResponse();
            }
            response.refPdfBitmap = null;
            response.status = 7;
        } finally {
            // The local reference is released on every path, including out-of-memory. The response
            // carries only what toPdf returned.
            if (rcBitmap != null) {
                rcBitmap.release();
            }
        }

        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        // A non-scalable render uses the capped anchor factor for both values. For example, with a
        // cap of 2.0, an anchor of 3.0 and a scaling of 5.0, both become 2.0.
        if (!_isViewportScalable) {
            // The anchorScalingFactor when used for scalable renders is only used
            // for positioning, not sizing
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        } else {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }

        // A null or empty viewport is ignored, so the previous one stays in effect. The values are
        // copied into the existing rectangle.
        if (viewport != null && !viewport.isEmpty()) {
            _viewportRect.set(viewport);
        }
    }

    @Override
    public Rect getViewport() {
        // Returns the live field, so changes by the caller affect the next render.
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension size) {
        _contentDeclaredSize = size;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        // Set boolean if necessary to make decisions
        _isOverlay = true;
        // Any call, even with null, switches calculateSrcRect to the overlay path.
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize) {
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    @Override
    public void unload() {
        if (_pdfDoc != null) {
            // Clean up - detach sink and unload document
            _pdfDoc.detachSink(_sink); // might be null
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", " + "uri:" + _asset.uri;
    }

    private Rect calculateSrcRect() {
        // Example: an 800x600 asset at factor 1.5 gives a 1200x900 rectangle at the origin.
        int scaledWidth = Math.round(_asset.size.width * _scalingFactor);
        int scaledHeight = Math.round(_asset.size.height * _scalingFactor);
        Rect srcRect = new Rect(0, 0, scaledWidth, scaledHeight);

        if (_isOverlay) {
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size, _viewportRect, _scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
        } else {
            // Crop the request to the visible area within the viewport
            if (_viewportRect != null && !_viewportRect.isEmpty()) {
                // Rect.intersect leaves srcRect unchanged when there is no overlap, so a viewport
                // outside the page still requests the full scaled page.
                srcRect.intersect(_viewportRect);
            }
        }

        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect " +
                        "srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                _windowSize != null ? _windowSize.width : 0, _windowSize != null ? _windowSize.height : 0,
                _viewportRect != null ? _viewportRect.left : 0, _viewportRect != null ? _viewportRect.top : 0,
                _viewportRect != null ? _viewportRect.right : 0, _viewportRect != null ? _viewportRect.bottom : 0);

        return srcRect;
    }

    // Class to receive notification when the requested bitmap is ready.
    // Via the monitor object waits for the bitmap to be available.
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        /**
         * -1 means pending; the waiting loop keeps waiting while it stays -1.
         */
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal; // Wait on the same object.

        // Receive the monitor object to notify
        public PdfDocumentAdviseSink(Object monitor) {
            _responseReadySignal = monitor;
        }

        // Notifies the waiting thread that the bitmap is ready.
        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
            // All results are written before notify, and the waiter reads them only after waking.
            _status = status;
            _pageNum = pageNum;
            _cropBox = cropBox;
            _bitmap = bitmap;
            synchronized (_responseReadySignal) {
                _responseReadySignal.notify();
            }
        }
    }

    // Any member added here also needs to looked at in unload and cleared any memory or resources that are allocated.
    private final float _maxAnchorScalingFactor;
    private final PdfAsset _asset;
    /**
     * Stays false until setScalingBehavior is called, and nothing resets it.
     */
    private boolean _isOverlay = false;
    // Note se we don't assume that just because a content is an overlay means it's also scalable
    private boolean _isViewportScalable = false;
    BitmapFactory _bitmapFactory;
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();
    private Dimension _contentDeclaredSize = null;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;
    private PdfManager _pdfManager;
    private PdfDocumentAdviseSink _sink = null;
    final FileUtils _fileUtils;
    ThreadUtils _threadUtils;
    private PdfDocument _pdfDoc = null;
}
