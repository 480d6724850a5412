/*
 * Bitmap memory helpers that build decode options reusing an existing bitmap's memory and estimate
 * a bitmap's byte size from its dimensions and pixel config.
 */
package fr.evtara.journal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    @SuppressWarnings("deprecation")
    public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToRecycle, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding into a reused bitmap requires a mutable result, which is why inMutable is set
        // as well.
        options.inBitmap = bitmapToRecycle;
        options.inSampleSize = sampleSize;
        options.inMutable = true;

        return options;
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height) {
        return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config bitmapConfig) {
        // For example, 1024 x 768 at ARGB_8888 gives 1024*768*4 = 3,145,728 bytes. The product is
        // an int, so very large sizes wrap around.
        return width * height * getBytesPerPixel(bitmapConfig);
    }

    public int getBytesPerPixel(Bitmap.Config config) {
        switch (config) {
            case ARGB_8888:
                return 4;
            case ARGB_4444:
                // From KitKat on, ARGB_4444 is counted like ARGB_8888
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return 2;
                } else {
                    return 4;
                }
            case RGB_565:
                return 2;
            case ALPHA_8:
                return 1;
            default:
                // Any config not listed above throws instead of guessing a size.
                throw new IllegalArgumentException("Unsupported config: " + config);
        }
    }

}
