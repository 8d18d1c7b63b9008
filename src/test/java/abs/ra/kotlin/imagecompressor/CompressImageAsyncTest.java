/*
 * Runs the Kotlin suspend functions compressImageAsync and
 * compressImageAsyncAPILess24DoInBackground from Java through runBlocking, passing the scope and
 * continuation a suspend call takes. A 2000 x 1500 JPEG saved at quality 100 is the source. Each
 * result must be another file, smaller than the source, with decoded bounds within 640 x 480 when
 * the flag is true and 1280 x 960 when false. A text file named .jpg must make the call throw
 * IOException.
 */
package abs.ra.kotlin.imagecompressor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressImageAsyncTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private File photo() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
		// Every tenth pixel gets a colour from its position, so the image is not one flat colour.
		for (int x = 0; x < 2000; x += 10) {
			for (int y = 0; y < 1500; y += 10) {
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x + y) % 256));
			}
		}
		File file = new File(context.getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private void assertCompressedWithin(File original, File compressed, int width, int height) {
		assertNotEquals(original, compressed);
		assertTrue(compressed.length() < original.length());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, which gives width and height without loading the pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(compressed.getPath(), bounds);
		// outWidth > 0 shows that the output decodes as an image at all.
		assertTrue(bounds.outWidth > 0 && bounds.outWidth <= width && bounds.outHeight <= height);
	}

	@Test
	public void bothPathsWriteASmallerImageOfTheChosenSize() throws Exception {
		File original = photo();
		File custom = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
				(scope, continuation) -> CompressImageAsyncKt.compressImageAsync(scope, context, original, true, continuation));
		assertCompressedWithin(original, custom, 640, 480);
		File plain = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
				(scope, continuation) -> CompressImageAsyncAPILess24DoInBackgroundKt
						.compressImageAsyncAPILess24DoInBackground(scope, context, original, false, continuation));
		assertCompressedWithin(original, plain, 1280, 960);
	}

	@Test
	public void aFileThatIsNoImageFails() throws Exception {
		File text = new File(context.getFilesDir(), "notes.jpg");
		Files.write(text.toPath(), "no image".getBytes());
		assertThrows(IOException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
				(scope, continuation) -> CompressImageAsyncKt.compressImageAsync(scope, context, text, false, continuation)));
	}
}
