package fr.evtara.journal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.utils.BitmapUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out ref-counted bitmaps and keeps the bitmaps given back, by width, height and config,
 * so they can be handed out again instead of allocating new ones. The bitmaps kept take at most
 * an eighth of the heap; beyond that, given-back bitmaps are dropped.
 */
@Singleton
public class BitmapPool
{
    // --- METHODS -------------------------------------------------------------------------------------------------------------------
    /**
     * BitmapPool constructor
     * 
     * @param bitmapUtils Bitmap utilities.
     */
    @Inject
    public BitmapPool(BitmapUtils bitmapUtils)
    {
        _bitmapUtils = bitmapUtils;
        _maxFreeBytes = Runtime.getRuntime().maxMemory() / 8;
    }
    
    /**
     * Gets a mutable bitmap, a kept one if one fits, else a new one.
     * 
     * @param dimensions Width and height of the bitmap.
     * @param config Bitmap config.
     * @param clear True to erase a kept bitmap (new bitmaps are always clear).
     * @return Ref-counted bitmap, or null when there is no memory for it.
     */
    public synchronized RefCountedBitmap getBitmap(Dimension dimensions, Bitmap.Config config, boolean clear)
    {
        Bitmap bitmap = null;
        Deque<Bitmap> free = _freeBitmaps.get(getKey(dimensions.width, dimensions.height, config));
        if ((free != null) && !free.isEmpty())
        {
            bitmap = free.pop();
            _freeBytes -= bitmap.getAllocationByteCount();
            if (clear)
            {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
        }
        else
        {
            try
            {
                bitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, config);
            }
            catch (OutOfMemoryError error)
            {
                // Drop the kept bitmaps and try once more.
                drain();
                try
                {
                    bitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, config);
                }
                catch (OutOfMemoryError secondError)
                {
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap out of memory (%d x %d).", dimensions.width, dimensions.height);
                }
            }
        }
        return (bitmap == null) ? null : new RefCountedBitmap(this, bitmap, null);
    }
    
    /**
     * Wraps a bitmap that was not taken from the pool; it goes to the pool once released.
     * 
     * @param bitmap Bitmap to wrap (can be null).
     * @param options Options the bitmap was decoded with.
     * @return Ref-counted bitmap, or null for a null bitmap.
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options)
    {
        return (bitmap == null) ? null : new RefCountedBitmap(this, bitmap, options);
    }
    
    /**
     * Wraps a bitmap that was not taken from the pool in a ref-counted pdf bitmap.
     * 
     * @param bitmap Bitmap to wrap (can be null).
     * @param options Options the bitmap was made with.
     * @return Ref-counted pdf bitmap, or null for a null bitmap.
     */
    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options)
    {
        return (bitmap == null) ? null : new RefCountedPdfBitmap(this, bitmap, options);
    }
    
    /**
     * Tells whether the heap has room for a new bitmap, not counting the kept ones.
     * 
     * @param width Bitmap width.
     * @param height Bitmap height.
     * @param config Bitmap config.
     * @return True when the bitmap fits in the free heap.
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config)
    {
        Runtime runtime = Runtime.getRuntime();
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return ((long) _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config)) < available;
    }
    
    /**
     * Drops all the kept bitmaps.
     */
    public synchronized void drain()
    {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain %d bytes.", _freeBytes);
        _freeBitmaps.clear();
        _freeBytes = 0;
    }
    
    /**
     * Invokes this method when running under a memory trim pressure.
     * 
     * @param isMemoryLevelCritical True when the memory level is critical.
     */
    public void releaseResources(boolean isMemoryLevelCritical)
    {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.releaseResources(critical: %b)", isMemoryLevelCritical);
        drain();
    }
    
    /**
     * Keeps a bitmap whose last reference was released, if it can be reused and there is room.
     * 
     * @param bitmap Released bitmap.
     */
    synchronized void reclaim(Bitmap bitmap)
    {
        // Released bitmaps are only dropped, never recycled, in case a view still draws one.
        if ((bitmap == null) || bitmap.isRecycled() || !bitmap.isMutable() || (bitmap.getConfig() == null))
        {
            return;
        }
        int size = bitmap.getAllocationByteCount();
        if ((_freeBytes + size) > _maxFreeBytes)
        {
            return;
        }
        String key = getKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Deque<Bitmap> free = _freeBitmaps.get(key);
        if (free == null)
        {
            free = new ArrayDeque<Bitmap>();
            _freeBitmaps.put(key, free);
        }
        free.push(bitmap);
        _freeBytes += size;
    }
    
    /**
     * @return Key of the kept bitmaps of that size and config.
     */
    private static String getKey(int width, int height, Bitmap.Config config)
    {
        return width + "x" + height + ":" + config;
    }
    
    // --- PROPERTIES ----------------------------------------------------------------------------------------------------------------
    private final BitmapUtils _bitmapUtils;
    /**
     * Kept bitmaps by width, height and config.
     */
    private final Map<String, Deque<Bitmap>> _freeBitmaps = new HashMap<String, Deque<Bitmap>>();
    private long _freeBytes = 0;
    private final long _maxFreeBytes;
}
