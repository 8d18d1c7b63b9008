package abs.ra.zxing;

import abs.ra.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The camera scanner screen, started for a result. The camera (a device) feeds its preview frames
 * to {@link #decodeFrame}; the first frame that holds a code ends the screen with RESULT_OK and the
 * code as the SCAN_RESULT extra.
 */
public class ZXingScannerActivity extends Activity {

    public static final int REQUEST_SCAN = 49374;
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final MultiFormatReader reader = new MultiFormatReader();

    public static void openZXingScannerActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ZXingScannerActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText(R.string.msgPointCameraAtCode);
        setContentView(hint);
    }

    /**
     * Decodes one frame: the luminance (Y) plane first, one byte per pixel, as a camera preview
     * frame (NV21) starts.
     *
     * @return true when a code was found and the screen finishes with it
     */
    public boolean decodeFrame(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
            finish();
            return true;
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
    }
}
