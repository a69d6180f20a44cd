/*
 * Decodes an ImageDecoder.Source into a Resource by reading the decode options and then letting
 * the subclass run the decode with a header listener built here. decode and handles cast their
 * Object source and forward to decodeImage and canDecode. decodeImage reads its options once. Once
 * the header is known, the anonymous listener uses them to pick the allocator, memory policy,
 * target size and color space. The subclass's decodeWithListener performs the actual decoding and
 * returns the Resource.
 */
package com.igaworks.dfinery.internal.imagedecode;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.a_2;
import com.igaworks.dfinery.internal.bitmap.DecodeStrategy;
import com.igaworks.dfinery.internal.loading.DecodeOptions;
import com.igaworks.dfinery.internal.loading.ResourceDecoder;
import com.igaworks.dfinery.internal.resource.Resource;

import java.io.IOException;

/**
 * A base class for decoders that use {@link ImageDecoder} to decode an {@link ImageDecoder.Source}.
 */
public abstract class BitmapImageDecoder implements ResourceDecoder {
    /**
     * Obtained once per decoder from DecodeStrategy.getInstance() and consulted in every header
     * callback to choose between the hardware and software allocators.
     */
    public final DecodeStrategy strategy;

    public BitmapImageDecoder() {
        strategy = DecodeStrategy.getInstance();
    }

    @Override
    public boolean handles(Object source, DecodeOptions options) {
        // The cast throws ClassCastException for an argument that is not an ImageDecoder.Source;
        // any such source is accepted, because canDecode always returns true.
        return canDecode((ImageDecoder.Source) source, options);
    }

    @Override
    public Resource decode(
            Object source,
            int inWidth,
            int inHeight,
            DecodeOptions options)
            throws IOException {
        // Same cast rule as handles; the requested sizes pass through unchanged, Integer.MIN_VALUE
        // included.
        return decodeImage((ImageDecoder.Source) source, inWidth, inHeight, options);
    }

    public final boolean canDecode(ImageDecoder.Source source, DecodeOptions options) {
        return true;
    }

    public final Resource decodeImage(
            ImageDecoder.Source source,
            final int requestedWidth,
            final int requestedHeight,
            DecodeOptions options)
            throws IOException {
        // Options are read once, before decoding starts, and captured as final locals by the
        // listener below.
        final DecodeFormat format = (DecodeFormat) options.get(a_2.f_3);
        final DownsampleStrategy downsampleStrategy = (DownsampleStrategy) options.get(DownsampleStrategy.h);
        // A missing value counts as false; the null check guards the unboxing of the Boolean.
        final boolean isHardwareConfigSafe =
                options.get(a_2.j_2) != null && (Boolean) options.get(a_2.j_2);
        final PreferredColorSpace preferredColorSpace =
                (PreferredColorSpace) options.get(a_2.g);

        return decodeWithListener(
                        source,
                        requestedWidth,
                        requestedHeight,
                        new ImageDecoder.OnHeaderDecodedListener() {
                            @Override
                            public void onHeaderDecoded(
                                    ImageDecoder decoder,
                                    ImageDecoder.ImageInfo info,
                                    ImageDecoder.Source source) {
                                // onHeaderDecoded runs after the header is parsed and before the
                                // pixels are decoded, which is when ImageDecoder accepts these
                                // settings. The hardware check receives the raw requested sizes,
                                // which may be Integer.MIN_VALUE.
                                if (strategy.isHardwareConfigAllowed(requestedWidth, requestedHeight, isHardwareConfigSafe, false)) {
                                    decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                                } else {
                                    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                                }
                                if (format == DecodeFormat.PREFER_RGB_565) {
                                    // Let the decoder pick a lower-memory config when RGB_565 is preferred.
                                    decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                                }
                                // Returning false makes ImageDecoder fail with the DecodeException
                                // on incomplete or corrupt data instead of returning a partially
                                // decoded image.
                                decoder.setOnPartialImageListener(
                                        new ImageDecoder.OnPartialImageListener() {
                                            @Override
                                            public boolean onPartialImage(ImageDecoder.DecodeException e) {
                                                return false;
                                            }
                                        });
                                Size size = info.getSize();
                                // Integer.MIN_VALUE for either requested dimension means the
                                // image's own dimension is used as the target; for example, a
                                // request of MIN_VALUE x 300 on a 1200x900 image targets 1200x300.
                                int targetWidth = requestedWidth == Integer.MIN_VALUE ? size.getWidth() :
                                        requestedWidth;
                                int targetHeight = requestedHeight == Integer.MIN_VALUE ? size.getHeight() :
                                        requestedHeight;
                                float scaleFactor =
                                        downsampleStrategy.b(
                                                size.getWidth(), size.getHeight(), targetWidth, targetHeight);
                                // The factor from downsampleStrategy.b scales both source
                                // dimensions, and the results are rounded to whole pixels; for a
                                // 1000x750 image and a factor of 0.25 this gives 250x188, because
                                // 187.5 rounds up.
                                int resizeWidth = Math.round(size.getWidth() * scaleFactor);
                                int resizeHeight = Math.round(size.getHeight() * scaleFactor);
                                // The guard skips building the message string unless verbose
                                // logging is enabled for the ImageDecoder tag.
                                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                                    Log.v(
                                            "ImageDecoder",
                                            "Resizing from ["
                                                    + size.getWidth()
                                                    + "x"
                                                    + size.getHeight()
                                                    + "] to ["
                                                    + resizeWidth
                                                    + "x"
                                                    + resizeHeight
                                                    + "] scaleFactor: "
                                                    + scaleFactor);
                                }
                                decoder.setTargetSize(resizeWidth, resizeHeight);

                                // Display P3 is chosen only when it is the preferred space and the
                                // source reports a non-null, wide-gamut color space; every other
                                // case on P and later decodes to sRGB.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    final ColorSpace colorSpace;
                                    if (preferredColorSpace == PreferredColorSpace.DISPLAY_P3
                                            && info.getColorSpace() != null
                                            && info.getColorSpace().isWideGamut()) {
                                        colorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
                                    } else {
                                        colorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                                    }
                                    decoder.setTargetColorSpace(colorSpace);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                                }
                            }
                        });
    }

    /**
     * Implemented by subclasses, which receive the unadjusted requested sizes and the listener
     * that configures the decoder once the header is known.
     */
    public abstract Resource decodeWithListener(
            ImageDecoder.Source source,
            int requestedWidth,
            int requestedHeight,
            ImageDecoder.OnHeaderDecodedListener listener)
            throws IOException;
}
