package abs.ra.kotlin.imagecompressor

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Coroutine body that compresses [imageFile] through [ImageCompressor.compressImage].
 *
 * @param context a Context. like View.context
 * @param imageFile need a File class for compress
 * @param custom determines the size of the new compressed image
 * @return compressed file
 *
 */
internal suspend fun CoroutineScope.compressImageAsync(
    context: Context,
    imageFile: File,
    custom: Boolean
): File {
    // The receiver scope is never used here, so the call runs on whatever dispatcher the caller's
    // coroutine is on; any blocking work inside compressImage happens on that thread.
    return ImageCompressor.compressImage(context, imageFile, custom)
}
