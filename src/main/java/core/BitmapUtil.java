package core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers of the AZ message box.
 */
public class BitmapUtil {

    /**
     * Decodes a file, halving the sample size until the longer side is at most maxSize pixels.
     */
    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the width and height; no pixels are allocated.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Example: with a 4000×3000 image and maxSize 1000, the sample is 4, because 4000/4 = 1000
        // is no longer above the limit.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
