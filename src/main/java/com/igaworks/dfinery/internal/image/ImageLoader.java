package com.igaworks.dfinery.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igaworks.dfinery.Dfinery;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a push image and decodes it, scaled down by powers of two to fit the given size.
 * Returns null when the download or decode fails.
 */
public final class ImageLoader {
    /** Size of a big-picture notification image. */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 512;

    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public Bitmap load(String url, int width, int height) {
        try {
            byte[] data;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                data = in.readAllBytes();
            } finally {
                connection.disconnect();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Picks the largest power of two that keeps both sides at least the requested size.
            // Example: 4000x2000 for 1024x512 gives 2 (2000x1000), since 4 would give 1000 < 1024.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // Undecodable data does not throw. outWidth stays -1, the sample stays 1, and this
            // decode returns null.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Dfinery.getInstance().getLogger().w("ImageLoader", e, true);
            return null;
        }
    }
}
