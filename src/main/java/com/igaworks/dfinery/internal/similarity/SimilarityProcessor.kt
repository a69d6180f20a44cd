package com.igaworks.dfinery.internal.similarity

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Perceptual hash of an icon for IconSimilarityManager: the bitmap is scaled to 8x8, turned to grey
 * and each pixel gives one bit (brighter than the mean or not); two icons are alike when few bits
 * differ (hammingDistance).
 */
class SimilarityProcessor {

    /** [side] tells which icon is hashed (1 the app's reference icon, 2 the notification's); null when there is no bitmap. */
    fun computeHash(bitmap: Bitmap?, side: Int): Long? {
        if (bitmap == null || bitmap.width <= 0 || bitmap.height <= 0) return null
        // Filtered scaling averages fine detail away, so small differences do not change the hash.
        val small = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true)
        val grey = IntArray(SIZE * SIZE)
        for (y in 0 until SIZE) {
            for (x in 0 until SIZE) {
                val p = small.getPixel(x, y)
                // Transparent pixels count as white, so an icon's empty corners match a white background.
                val a = Color.alpha(p) / 255.0
                val r = Color.red(p) * a + 255 * (1 - a)
                val g = Color.green(p) * a + 255 * (1 - a)
                val b = Color.blue(p) * a + 255 * (1 - a)
                // Luma weights: pure opaque red gives 0.299 × 255 = 76, and a fully transparent
                // pixel gives 255.
                grey[y * SIZE + x] = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
            }
        }
        val mean = grey.average()
        var hash = 0L
        for (i in grey.indices) {
            // Strictly greater, so a single-colour icon hashes to 0. Bit i is pixel (i % 8, i /
            // 8), and bit 63 makes the Long negative.
            if (grey[i] > mean) hash = hash or (1L shl i)
        }
        return hash
    }

    /**
     * 0 means identical hashes, and 64 means every bit differs.
     */
    fun hammingDistance(a: Long, b: Long): Int = java.lang.Long.bitCount(a xor b)

    private companion object {
        const val SIZE = 8
    }
}
