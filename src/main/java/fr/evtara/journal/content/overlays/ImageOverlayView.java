/*
 * Draws an image overlay's raster or PDF asset inside the overlay's area and paints the margins
 * around it with the overlay's background colour. With useAssetScaling set, sizing and drawing
 * fall back to AssetView; otherwise the constructor works out the overlay and asset sizes for the
 * given orientation and configures the renderer, and onSizeChanged updates the window size. On
 * each draw a newly posted bitmap replaces the current one, updateRects places the overlay and
 * bitmap on screen, and the bitmap or a placeholder colour is drawn. The bitmap, viewport and
 * scaling fields used here belong to AssetView.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import fr.evtara.journal.content.AbstractRenderer;
import fr.evtara.journal.content.AssetView;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.ImageOverlay;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.foliomodel.ScalingBehavior;
import fr.evtara.journal.image.RefCountedPdfBitmap;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.PdfUtils;

public class ImageOverlayView extends AssetView implements IOverlayView
{
    /**
     * Four bands around the overlay rect plus their paint, allocated once and reset on every draw
     * by paintBackgroundColor.
     */
    private class Background
    {
        public final Rect above;
        public final Rect left;
        public final Rect bottom;
        public final Rect right;
        public final Paint paint;

        {
            above = new Rect();
            bottom = new Rect();
            left = new Rect();
            right = new Rect();
            paint = new Paint();
        }
    }

    private final Background _background = new Background();
    private final Article _article;
    /**
     * Starts at the overlay bounds for the orientation and becomes the view's size in
     * onSizeChanged.
     */
    private final Rect _screenRect;
    /**
     * Starts at the asset's declared size; updateRects replaces it with a PDF bitmap's crop box
     * when that box is not empty.
     */
    private final Rect _cropBox;
    private final Rect _overlayRect;
    private final Dimension _overlayDimensions;
    private final Dimension _assetDimensions;
    
    private final ImageOverlay _overlay;
    /**
     * When true, the five rects and dimensions are null and only the AssetView paths run, so every
     * use of them sits behind a check of this flag.
     */
    private final boolean _useAssetScaling;

    public ImageOverlayView(
        final Context context,
        final Article article,
        final ImageOverlay overlay,
        final Asset asset,
        final Orientation orientation,
        final AbstractRenderer renderer,
        final LoadPriority.ContentType contentType,
        final SignalFactory signalFactory,
        final boolean useAssetScaling)
    {
        super(context, asset, renderer, contentType, signalFactory);

        if (article == null)
        {
            throw new IllegalArgumentException("Article is null");
        }
        if (overlay == null)
        {
            throw new IllegalArgumentException("Overlay is null");
        }
        _article = article;
        _overlay = overlay;
        _useAssetScaling = useAssetScaling;
        
        if (_useAssetScaling)
        {
            _screenRect = null;
            _cropBox = null;
            _overlayRect = null;
            _overlayDimensions = null;
            _assetDimensions = null;
        }
        else
        {
            _screenRect = new Rect();
            _cropBox = new Rect();
            _overlayRect = new Rect();

            // Store the bounds of the overlay in a Rect
            if (orientation == Orientation.PORTRAIT)
            {
                _screenRect.set(0, 0, _overlay.portraitBounds.width(), _overlay.portraitBounds.height());
                _overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
            }
            else
            {
                _screenRect.set(0, 0, _overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
                _overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
            }
            
            // A raster asset takes its size from the overlay's asset for the current orientation
            if (_asset instanceof RasterAsset)
            {
                // A raster asset gets its size from the overlay's asset for the orientation, which
                // must declare a size.
                final Asset pdfAsset = orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset;
                if (pdfAsset.size == null)
                {
                    throw new IllegalArgumentException("pdfAsset size is null");
                }
                _cropBox.set(0, 0, pdfAsset.size.width, pdfAsset.size.height);
                _assetDimensions = new Dimension(pdfAsset.size.width, pdfAsset.size.height);
            }
            else
            {
                _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
                _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
            }
            
            // The adjuster is the smaller of the two ratios so the whole asset fits: a 600x400
            // overlay over a 1200x1000 asset gives 0.5 and 0.4, so 0.4.
            if (_overlay.scalingBehavior != ScalingBehavior.NONE)
            {
                final float xScale = (float) _overlayDimensions.width / (float) _assetDimensions.width;
                final float yScale = (float) _overlayDimensions.height / (float) _assetDimensions.height;
                _scalingFactorAdjuster = Math.min(xScale, yScale);
            }

            // The renderer needs the scaling behaviour, both sizes and both justifications to lay
            // out content the same way updateRects does.
            _renderer.setScalingBehavior(_overlay.scalingBehavior);
            _renderer.setContentDeclaredSize(_assetDimensions);
            _renderer.setWindowSize(_overlayDimensions);
            _renderer.setHorizontalJustification(_overlay.horizontalJustification);
            _renderer.setVerticalJustification(_overlay.verticalJustification);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (_useAssetScaling)
        {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        else
        {
            // The screen rect follows the view, so overlay placement is measured against the real
            // view size from then on.
            _screenRect.set(0, 0, w, h);

            _renderer.setWindowSize(new Dimension(w, h));

            DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)",
                    true,
                    _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
        }
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        if (_useAssetScaling)
        {
            super.onDraw(canvas);
        }
        else
        {
            // A newly posted bitmap takes over; the previous one is released before its reference
            // is dropped.
            if (_postedBitmap != null)
            {
                if (_canvasBitmap != null)
                {
                    _canvasBitmap.release();
                    _canvasBitmap = null;
                }

                _canvasBitmap = _postedBitmap;
                _postedBitmap = null;
            }

            // With a scalable viewport the bitmap is drawn only if it was rendered at the current
            // scaling factor and that factor differs from the anchor; otherwise the view is
            // cleared to transparent.
            if (_renderer.isViewportScalable())
            {
                if (_canvasBitmap != null
                    && _canvasBitmap.getViewport() != null && !_canvasBitmap.getViewport().isEmpty()
                    && _scalingFactor != _anchorScalingFactor
                    && _canvasBitmap.getScalingFactor() == _scalingFactor)
                {
                    updateRects(_canvasBitmap.getViewport());
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                }
                else
                {
                    canvas.drawColor(Color.TRANSPARENT);
                }
            }
            else
            {
                // Without a bitmap yet the current viewport is used, so the background and
                // placeholder still land where the bitmap will go.
                updateRects(_canvasBitmap == null ? _currentViewport : _canvasBitmap.getViewport());
                paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);

                if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null)
                {
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                }
                else
                {
                    // No bitmap: the bitmap's area is filled with the PDF background colour as a
                    // placeholder.
                    canvas.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
                    canvas.drawColor(_overlay.pdfBackgroundColor);
                }
            }
        }
    }

    /**
     * Bands above and below span the full width while the side bands cover only the overlay's
     * height, so none overlap; a band is empty, and skipped, when the overlay touches that edge.
     */
    private void paintBackgroundColor(final Canvas canvas, final Rect overlayRect, final int backgroundColor)
    {
        _background.above.set(0, 0, canvas.getWidth(), overlayRect.top);
        _background.bottom.set(0, overlayRect.bottom, canvas.getWidth(), canvas.getHeight());
        _background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
        _background.right.set(overlayRect.right, overlayRect.top, canvas.getWidth(), overlayRect.bottom);
        _background.paint.setColor(backgroundColor);

        if (!_background.above.isEmpty())
        {
            canvas.drawRect(_background.above, _background.paint);
        }
        if (!_background.left.isEmpty())
        {
            canvas.drawRect(_background.left, _background.paint);
        }
        if (!_background.right.isEmpty())
        {
            canvas.drawRect(_background.right, _background.paint);
        }
        if (!_background.bottom.isEmpty())
        {
            canvas.drawRect(_background.bottom, _background.paint);
        }

    }

    private void updateRects(final Rect viewport)
    {
        // Only a PDF bitmap that holds a bitmap provides a crop box.
        final Rect cropBox = _canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null
            ? ((RefCountedPdfBitmap) _canvasBitmap).getCropBox()
            : null;

        if (cropBox != null && !cropBox.isEmpty())
        {
            _cropBox.set(cropBox);
        }

        // calculate the new overlay rect to adapt to the screen; an empty screen or crop box gives
        // none
        final Rect overlayRect = PdfUtils.calculateOverlayRect(
                new Dimension(_screenRect.width(), _screenRect.height()),
                new Dimension(_cropBox.width(), _cropBox.height()),
                _overlay.scalingBehavior,
                _scalingFactor,
                _overlay.verticalJustification,
                _overlay.horizontalJustification);
        // A null result leaves an empty overlay rect, so the bitmap rect below gets zero size.
        if (overlayRect == null)
        {
            _overlayRect.setEmpty();
        }
        else
        {
            _overlayRect.set(overlayRect);
        }

        // calculate the rectangle of the pdf to be drawn
        int canvasBitmapLeftOffset = _overlayRect.left;
        int canvasBitmapTopOffset = _overlayRect.top;

        // A non-empty viewport can push the drawing origin right or down but never left or up of
        // the overlay.
        if (viewport!= null && !viewport.isEmpty())
        {
            canvasBitmapLeftOffset = Math.max(canvasBitmapLeftOffset, viewport.left);
            canvasBitmapTopOffset = Math.max(canvasBitmapTopOffset, viewport.top);
        }

        // A scalable PDF bitmap is drawn at its own pixel size; every other case stretches it to
        // the overlay rect.
        if (_asset instanceof PdfAsset && _renderer.isViewportScalable() && _canvasBitmap != null && _canvasBitmap.getBitmap() != null)
        {
            // Size the drawn rect by the rendered bitmap itself
            _canvasBitmapRect.set(
                canvasBitmapLeftOffset,
                canvasBitmapTopOffset,
                canvasBitmapLeftOffset + _canvasBitmap.getBitmap().getWidth(),
                canvasBitmapTopOffset + _canvasBitmap.getBitmap().getHeight());
        }
        else
        {
            _canvasBitmapRect.set(
                canvasBitmapLeftOffset,
                canvasBitmapTopOffset,
                canvasBitmapLeftOffset + _overlayRect.width(),
                canvasBitmapTopOffset + _overlayRect.height());
        }

        // Handle rounding errors due to float division to keep the borders back into the overlay
        if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC 
            && _overlayDimensions.equals(_assetDimensions)
            && (Math.abs(_assetDimensions.width - _cropBox.width()) < 3)
            && (Math.abs(_assetDimensions.height - _cropBox.height()) < 3))
        {
            // Edges within 2 pixels of the screen edge snap to it: a left of 1 becomes 0 and a
            // right of 598 on a 600-wide screen becomes 600.
            _canvasBitmapRect.left = (Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3) ? _screenRect.left : _canvasBitmapRect.left;
            _canvasBitmapRect.top = (Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3) ? _screenRect.top : _canvasBitmapRect.top;
            _canvasBitmapRect.right = (Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3) ? _screenRect.right : _canvasBitmapRect.right;
            _canvasBitmapRect.bottom = (Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3) ? _screenRect.bottom : _canvasBitmapRect.bottom;
            // The overlay rect follows the snapped one so the background bands leave no thin strip
            // at the edges.
            _overlayRect.set(_canvasBitmapRect);
        }
    }

    @Override
    public ImageOverlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
