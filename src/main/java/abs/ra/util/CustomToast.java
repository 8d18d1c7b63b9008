/*
 * Shows a text as a long toast and keeps no state.
 */
package abs.ra.util;

import android.content.Context;
import android.widget.Toast;

public final class CustomToast {

    private CustomToast() {
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
