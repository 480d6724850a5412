package fr.evtara.journal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * A bitmap shared by several holders. A new instance holds one reference; each holder calls
 * retain() to take another and release() to give its own back. When the last reference is
 * released the bitmap goes back to the {@link BitmapPool} that made it, which may hand it out
 * again, so nobody may keep using the bitmap after releasing it.
 */
public class RefCountedBitmap
{
    // --- METHODS -------------------------------------------------------------------------------------------------------------------
    /**
     * RefCountedBitmap constructor
     * 
     * @param pool Pool the bitmap goes back to (can be null: the bitmap is then only dropped).
     * @param bitmap Wrapped bitmap.
     * @param options Options the bitmap was decoded with (can be null).
     */
    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, Options options)
    {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
    }
    
    /**
     * @return The wrapped bitmap.
     */
    public Bitmap getBitmap()
    {
        return _bitmap;
    }
    
    /**
     * Registers the options used to decode the bitmap.
     * 
     * @param options Bitmap options (can be null).
     */
    public void setOptions(Options options)
    {
        _options = options;
    }
    
    /**
     * Takes one more reference.
     */
    public synchronized void retain()
    {
        // A released bitmap may already belong to someone else.
        if (_refCount <= 0)
        {
            throw new IllegalStateException("RefCountedBitmap.retain() on a released bitmap.");
        }
        _refCount++;
    }
    
    /**
     * Gives one reference back; the last one hands the bitmap back to the pool.
     */
    public void release()
    {
        synchronized (this)
        {
            // An unbalanced release throws rather than giving the bitmap back twice.
            if (_refCount <= 0)
            {
                throw new IllegalStateException("RefCountedBitmap.release() on a released bitmap.");
            }
            if (--_refCount > 0)
            {
                return;
            }
        }
        onReleased();
    }
    
    /**
     * Wraps this bitmap in a ref-counted pdf bitmap holding one reference of its own. This
     * bitmap is retained until the pdf bitmap is released, so the caller still owns (and must
     * release) its reference to this one.
     * 
     * @return Ref-counted pdf bitmap sharing this bitmap.
     */
    public RefCountedPdfBitmap toPdf()
    {
        retain();
        return new RefCountedPdfBitmap(this);
    }
    
    /**
     * @return Area of the content the bitmap was rendered for, or null for a bitmap of the whole content.
     */
    public Rect getViewport()
    {
        return _viewport;
    }
    
    /**
     * @return Scaling factor the bitmap was rendered at.
     */
    public float getScalingFactor()
    {
        return _scalingFactor;
    }
    
    /**
     * Called once the last reference is released.
     */
    protected void onReleased()
    {
        if (_pool != null)
        {
            _pool.reclaim(_bitmap);
        }
    }
    
    // --- PROPERTIES ----------------------------------------------------------------------------------------------------------------
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private Options _options;
    /**
     * Number of references held; 0 once released.
     */
    private int _refCount = 1;
    protected Rect _viewport = null;
    protected float _scalingFactor = 1.0f;
}
