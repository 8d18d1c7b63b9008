/*
 * Decodes in two passes. The first reads only the image's dimensions, which pick a power-of-two
 * sample size so the full-size bitmap is never loaded. The second decodes at that reduced size. An
 * exact scale then fits the result into the box, the JPEG is written, and the bitmaps are
 * recycled.
 */
package abs.ra.kotlin.imagecompressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Decodes an image file, scales it down to fit a target box and writes it as a JPEG into a new file
 * in the app's cache. `custom` picks the smaller box (640x480, quality 75) instead of the default
 * (1280x960, quality 80); smaller images are not enlarged.
 */
object ImageCompressor {
    private const val DEFAULT_WIDTH = 1280
    private const val DEFAULT_HEIGHT = 960
    private const val DEFAULT_QUALITY = 80
    private const val CUSTOM_WIDTH = 640
    private const val CUSTOM_HEIGHT = 480
    private const val CUSTOM_QUALITY = 75

    @Throws(IOException::class)
    fun compressImage(context: Context, imageFile: File, custom: Boolean): File {
        val maxWidth = if (custom) CUSTOM_WIDTH else DEFAULT_WIDTH
        val maxHeight = if (custom) CUSTOM_HEIGHT else DEFAULT_HEIGHT
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Not an image: $imageFile")

        var sampleSize = 1
        // Doubles only while both halved sides still reach the box, so the decoded bitmap never
        // drops below the box; e.g. 4000x3000 into 1280x960 stops at 2, giving 2000x1500.
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(imageFile.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("Cannot decode image: $imageFile")
        // For 2000x1500 both ratios are 0.64, giving 1280x960; the cap at 1 keeps images already
        // inside the box at their size.
        val scale = min(1f, min(maxWidth.toFloat() / decoded.width, maxHeight.toFloat() / decoded.height))
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).roundToInt().coerceAtLeast(1),
                (decoded.height * scale).roundToInt().coerceAtLeast(1), true)
        } else decoded

        // The millisecond time stamp in the name keeps each call's output apart from earlier ones.
        val out = File(context.cacheDir, "compressed_${System.currentTimeMillis()}_${imageFile.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { stream ->
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, if (custom) CUSTOM_QUALITY else DEFAULT_QUALITY, stream)) {
                throw IOException("Cannot write JPEG: $out")
            }
        }
        // When no scaling happened, scaled and decoded are the same object, so it is recycled only
        // once.
        if (scaled !== decoded) decoded.recycle()
        scaled.recycle()
        return out
    }
}
