package fr.evtara.journal.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap factory to handle bitmap decoding.
 */
@Singleton
public class BitmapFactory
{
    /**
     * Largest width or height, in pixels, a decoded bitmap may have before it is sampled down. It
     * is 2048 or 4096 and is fixed once per process.
     */
    public static final int MAX_BITMAP_SIZE;
    static
    {
        // Runs at class load, before any injection, so getMaxBitmapSize must rely only on static
        // system resources.
        MAX_BITMAP_SIZE = getMaxBitmapSize();
    }
    
    // --- METHODS -------------------------------------------------------------------------------------------------------------------
    /**
     * BitmapFactory constructor
     */
    @Inject
    public BitmapFactory()
    {
        // Fills the injected fields from the application graph, so they are set even for an
        // instance built with new. The Dagger binding's get() injects them a second time after
        // construction.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    /**
     * Decodes an asset without using the bitmap pool.
     * 
     * @param article Parent article.
     * @param overlay Overlay (can be null).
     * @param lifecycleState Lifecycle state.
     * @param asset Asset to decode.
     * @param options Bitmap options to recycle a bitmap.
     * @return Return the (recycled) bitmap options used to decode the asset.
     */
    public Options decodeAssetWithoutBitmapPool(Article article, Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, Options options)
    {
        // Prepare options for the copy.
        if (options == null)
        {
            // Create bitmap options.
            options = new Options();
            // The decoded bitmap is stored in inBitmap for the next call, and Android reuses a
            // bitmap as inBitmap only if it is mutable.
            options.inMutable = true;
            // Set the sample size.
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        else if ((options.inBitmap != null) && ((options.inSampleSize != 1) || (asset.size.width != options.inBitmap.getWidth()) || (asset.size.height != options.inBitmap.getHeight())))
        {
            // Recycle the bitmap (sampled size or size does not match)
            options.inBitmap.recycle();
            // Cleared so the decoder allocates a new bitmap instead of writing into a recycled
            // one. If options come back with a null inBitmap, the previous call's sample size is
            // kept unchanged.
            options.inBitmap = null;

            // Reset sample size.
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }

        // NOTE:
        // There might be an out of memory error here if the bitmap cannot be recycled.
        Bitmap bitmap = null;
        String assetPath = asset.uri.getPath();

        // Decode the asset.
        try
        {
            bitmap = android.graphics.BitmapFactory.decodeFile(assetPath, options);
        }
        catch (OutOfMemoryError error)
        {
            // Notify the memory manager.
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }

        // Keep the decoded bitmap (null on failure) in the options so it can be recycled next time.
        options.inBitmap = bitmap;
        // The caller owns the returned options and their bitmap, and should pass them back on the
        // next call so that bitmap can be reused.
        return options;
    }
    
    /**
     * Decodes an external bitmap file and wraps it in a ref-counted bitmap.
     * 
     * @param path Path to the file to be decoded.
     * @return Ref-counted bitmap (can be NULL)
     */
    public RefCountedBitmap decodeFile(String path)
    {
        // Normalize path.
        path = _fileUtils.normalizeUnicodeInFilePath(path);
        
        // Get the dimensions.
        Dimension dimensions = getDimensions(path);
        // Computed from the header bounds only; no pixels are decoded yet.
        int inSampleSize = getMinimumInSampleSize(dimensions);
        Dimension scaledDimensions = getScaledDimensions(dimensions, inSampleSize);
        
        // Does a Ref-counted bitmap need to be created?
        Options options = null;
        Bitmap bitmap = null;
        RefCountedBitmap refCountedBitmap = null;
        // Only unscaled decodes go through the pool. A scaled decode always allocates a new bitmap
        // and then wraps it.
        boolean isScaled = (inSampleSize != 1);
        
        // Does it have scaling involved?
        if (!isScaled)
        {
            // Get a bitmap from the bitmap pool (either recycled or null).
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Bitmap.Config.ARGB_8888, false);
            // When the pool returns null, nothing is decoded and the method returns null after
            // logging.
            if (refCountedBitmap != null)
            {
                // Create options.
                options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), inSampleSize);
                
                // Decode bitmap.
                bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
                
                // Was the bitmap recycled?
                if ((bitmap != null) && (refCountedBitmap.getBitmap() == bitmap))
                {
                    // Register the options used to decode the bitmap.
                    refCountedBitmap.setOptions(options);
                }
                else
                {
                    // Release the ref-counted bitmap to the pool.
                    refCountedBitmap.release();
                    // Set to null so the failure is logged below.
                    refCountedBitmap = null;
                }
            }
        }
        else
        {
            // Create options.
            options = _bitmapUtils.createOptionsToRecycle(bitmap, inSampleSize);
            
            // Decode bitmap.
            bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
            
            // Try to create a ref-counted bitmap though the bitmap is scaled.
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }
        // Was the ref counted bitmap created?
        if (refCountedBitmap == null)
        {
            // Log the failure.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        // SUCCESS
        return refCountedBitmap;
    }
    
    /**
     * Decodes a bitmap file from a byte array.
     * 
     * @param buffer Buffer to decode as a bitmap.
     * @param offset The offset into the array of where to begin reading pixel data.
     * @param length The number of bytes, beginning at offset, to read pixel data.
     * @return Bitmap (can be NULL)
     */
    public RefCountedBitmap decodeByteArray(byte[] buffer, int offset, int length)
    {
        // Get the dimensions.
        Dimension dimensions = getDimensions(buffer, offset, length);
        int inSampleSize = getMinimumInSampleSize(dimensions);
        Dimension scaledDimensions = getScaledDimensions(dimensions, inSampleSize);
        
        // Does a Ref-counted bitmap need to be created?
        Options options;
        Bitmap bitmap;
        RefCountedBitmap refCountedBitmap;
        boolean isScaled = (inSampleSize != 1);
        
        // Does it have scaling involved?
        if (!isScaled)
        {
            // Get a bitmap from the bitmap pool (either recycled or null).
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap != null)
            {
                // Create options.
                options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);

                // Decode bitmap.
                bitmap = android.graphics.BitmapFactory.decodeByteArray(buffer, offset, length, options);
                
                // Was the bitmap recycled?
                if ((bitmap != null) && (refCountedBitmap.getBitmap() == bitmap))
                {
                    // Register the options used to decode the bitmap.
                    refCountedBitmap.setOptions(options);
                }
                else
                {
                    // There should be an error message only if a recyclable bitmap was given.
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");

                    // Release the ref-counted bitmap to the pool.
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        }
        else
        {
            // Create options.
            options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            
            // Decode bitmap.
            bitmap = android.graphics.BitmapFactory.decodeByteArray(buffer, offset, length, options);
            
            // Try to create a ref-counted bitmap though the bitmap is scaled.
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }
        
        // Was the ref counted bitmap created?
        if (refCountedBitmap == null)
        {
            // Log the failure.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        // SUCCESS
        return refCountedBitmap;
    }
    
    /**
     * Get the minimum sample size to fit an image within the maximal bitmap size.
     * 
     * @param dimensions Width and height of the texture to decode
     * @return Power of 2.
     */
    public int getMinimumInSampleSize(Dimension dimensions)
    {
        // Images within MAX_BITMAP_SIZE on both sides are decoded at full size.
        int inSampleSize = 1;
        if ((dimensions.width > MAX_BITMAP_SIZE) || (dimensions.height > MAX_BITMAP_SIZE))
        {
            // Uses the larger side; on a tie both sides give the same ratio. Example with
            // MAX_BITMAP_SIZE 2048 and a 5000x3000 image: ceil(5000/2048) = 3 and log2(3) ≈ 1.58.
            double scaleFactorPowerTwo = Math.log((dimensions.width > dimensions.height ? (int) Math.ceil((double) dimensions.width / MAX_BITMAP_SIZE)
                    : (int) Math.ceil((double) dimensions.height / MAX_BITMAP_SIZE)))
                    / Math.log(2);
            // Rounds up to a power of two so both sides fit: ceil(1.58) = 2, giving inSampleSize 4
            // and a 1250x750 result.
            inSampleSize = (int) Math.pow(2, (int) Math.ceil(scaleFactorPowerTwo));
        }
        return (inSampleSize);
    }
    
    /**
     * Get the Scaled dimensions of an image.
     * 
     * @param dimensions Image dimensions
     * @param inSampleSize Scale factor in power of 2
     * @return Scaled dimensions.
     */
    public Dimension getScaledDimensions(Dimension dimensions, int inSampleSize)
    {
        // Throw exception on negative or null insample size.
        if (inSampleSize < 1)
        {
            throw (new IllegalArgumentException("inSample size must be greater than 0"));
        }
        
        // Compute the scaled dimensions with the chosen scale factor.
        Dimension res = dimensions;
        // With a sample size of 1, the same Dimension instance is returned, not a copy.
        if (inSampleSize != 1)
        {
            // Integer division truncates: 5001 / 4 = 1250.
            res = new Dimension((dimensions.width / inSampleSize), (dimensions.height / inSampleSize));
        }
        return (res);
    }
    
    /**
     * Scales a bitmap to the specified width and height.<br>
     * <b>NOTES:</b><br>
     * - This function can return the input bitmap if provided bitmap have the same dimensions.<br>
     * 
     * @param bitmap Bitmap to scale
     * @param width Width of the scaled result bitmap.
     * @param height Height of the scaled result bitmap.
     * @return Bitmap with specified width and height.
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap bitmap, int width, int height)
    {
        // Does both width and height remain the same?
        Bitmap input = bitmap.getBitmap();
        // The input ref-counted bitmap is never released here; the caller keeps ownership of its
        // reference.
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        
        // When the size already matches, the same object is returned, so the caller must not treat
        // the result as a separate reference.
        if ((width != inputWidth) || (height != inputHeight))
        {
            // Get a ref-counted bitmap from the bitmap pool (do not need to be cleared).
            bitmap = _bitmapPool.getBitmap(new Dimension(width, height), Bitmap.Config.ARGB_8888, false);
            
            // Create canvas where bitmap will be drawn and set bitmap on it.
            Canvas canvas = new Canvas();
            
            // Create paint with filtering.
            Paint paint = new Paint(); 
            // Filtering smooths the result when the bitmap is resized instead of picking nearest
            // pixels.
            paint.setFilterBitmap(true);
            
            // Set the output bitmap on it.
            canvas.setBitmap(bitmap.getBitmap());
            
            // Draw the input bitmap scaled to the output dimensions.
            canvas.drawBitmap(input, null, new Rect(0, 0, width, height), paint);
            
            // Make sure options are erased on bitmap.
            bitmap.setOptions(null);
        }
        // Return the scaled bitmap or the input one.
        return bitmap;
    }
    
    /**
     * Copies a bitmap and wraps the copy in a ref-counted pdf bitmap.
     * 
     * @param input Bitmap to copy.
     * @return Ref-counted pdf bitmap.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap input)
    {
        // A null input gives a null result.
        RefCountedPdfBitmap res = null;
        if (input != null)
        {
            // Prevent against OOME.
            int width = input.getWidth();
            int height = input.getHeight();
            Bitmap.Config config = input.getConfig();
            // Drains the pool before allocating the copy when the pool reports there is no room
            // for a bitmap of this width, height and config.
            if (!_bitmapPool.canCreateBitmap(width, height, config))
            {
                _bitmapPool.drain();
            }

            // Create a copy of that bitmap.
            Bitmap copy = input.copy(input.getConfig(), input.isMutable());
            
            // Create option.
            Options options = _bitmapUtils.createOptionsToRecycle(copy, 1);
            
            // Create wrapping pdf bitmap.
            res = _bitmapPool.refCountPdfBitmap(copy, options);
        }
        return (res);
    }
    
    /**
     * Invokes this method when running under a memory trim pressure.
     * 
     * @param isMemoryLevelCritical True when the memory level is critical.
     */
    public void releaseResources(boolean isMemoryLevelCritical)
    {
        // Instructs the bitmap pool to release its data.
        _bitmapPool.releaseResources(isMemoryLevelCritical);
    }

    /**
     * Get dimensions of a file to decode.
     * 
     * @param path Path to file to decode.
     * @return Dimension of the file.
     */
    private Dimension getDimensions(String path)
    {
        Options options = new Options();
        // Reads only the image header. No pixel memory is allocated, and outWidth and outHeight
        // receive the size.
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        
        // SUCCESS
        return (new Dimension(options.outWidth, options.outHeight));
    }
    
    /**
     * Get dimensions of a byte array to decode.
     * 
     * @param buffer Bytes to decode.
     * @param offset The offset into the array of where to begin reading pixel data.
     * @param length The number of bytes, beginning at offset, to read pixel data.
     * @return Dimension of the bytes.
     */
    private Dimension getDimensions(byte[] buffer, int offset, int length)
    {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(buffer, offset, length, options);
        
        // SUCCESS
        return (new Dimension((options.outWidth), (options.outHeight)));
    }
    
    /**
     * Compute the maximum bitmap width or height from the screen size.
     * 
     * @return Maximum bitmap dimension.
     */
    private static int getMaxBitmapSize()
    {
        // Example: a 1920x1080 screen keeps 2048, a 2560x1600 screen gets 4096, and a 5000-pixel
        // side logs an error and still gets 4096.
        int maxSize = 2048;
        // Uses system resources because there is no Context yet when the static initializer runs.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (screenMax > 2048)
        {
            if ((screenMax > 2048) && (screenMax <= 4096))
            {
                maxSize = 4096;
            }
            else
            {
                // Screens larger than 4096 pixels are not supported; the largest size is used anyway.
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", screenMax);
                maxSize = 4096;
            }
        }
        
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxSize);
        return maxSize;
    }
    
    // --- PROPERTIES ----------------------------------------------------------------------------------------------------------------
    @Inject
    FileUtils _fileUtils;
    /**
     * This static field is set by BitmapFactory$$StaticInjection, not by the instance injection
     * adapter.
     */
    @Inject
    static DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingService;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    BitmapPool _bitmapPool;
    @Inject
    FolioViewModel _model;
    @Inject
    MemoryManager _memoryManager;
}
