package fr.evtara.journal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * A ref-counted bitmap holding a rendered PDF page area, with the viewport, scaling factor and
 * crop box it was rendered with.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    // --- METHODS -------------------------------------------------------------------------------------------------------------------
    /**
     * RefCountedPdfBitmap constructor for a bitmap of the pool.
     * 
     * @param pool Pool the bitmap goes back to.
     * @param bitmap Wrapped bitmap.
     * @param options Options the bitmap was decoded with (can be null).
     */
    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options)
    {
        super(pool, bitmap, options);
        _source = null;
    }
    
    /**
     * RefCountedPdfBitmap constructor sharing the bitmap of another ref-counted bitmap, whose
     * reference (already taken by the caller) is released with the last reference of this one.
     * 
     * @param source Ref-counted bitmap to share.
     */
    RefCountedPdfBitmap(RefCountedBitmap source)
    {
        super(null, source.getBitmap(), null);
        _source = source;
    }
    
    /**
     * @param viewport Area of the page the bitmap was rendered for.
     */
    public void setViewport(Rect viewport)
    {
        _viewport = viewport;
    }
    
    /**
     * @param scalingFactor Scaling factor the bitmap was rendered at.
     */
    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }
    
    /**
     * @return Crop box of the page (can be null).
     */
    public Rect getCropBox()
    {
        return _cropBox;
    }
    
    /**
     * @param cropBox Crop box of the page (can be null).
     */
    public void setCropBox(Rect cropBox)
    {
        _cropBox = cropBox;
    }
    
    @Override
    protected void onReleased()
    {
        if (_source != null)
        {
            _source.release();
        }
        else
        {
            super.onReleased();
        }
    }
    
    // --- PROPERTIES ----------------------------------------------------------------------------------------------------------------
    private final RefCountedBitmap _source;
    private Rect _cropBox = null;
}
