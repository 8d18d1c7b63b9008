package abs.ra.kotlin.imagecompressor

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Coroutine body run from the background task of the API-less-24 path;
 * compresses [imageFile] through [ImageCompressor.compressImage].
 *
 * @param context a Context. like View.context
 * @param imageFile need a File class for compress
 * @param custom determines the size of the new compressed image
 * @return compressed file
 *
 */
internal suspend fun CoroutineScope.compressImageAsyncAPILess24DoInBackground(
    context: Context,
    imageFile: File,
    custom: Boolean
): File {
    // Same delegation as compressImageAsync; both paths share compressImage, so a change there
    // affects this background task too.
    return ImageCompressor.compressImage(context, imageFile, custom)
}
