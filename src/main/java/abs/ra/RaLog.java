package abs.ra;

import android.util.Log;

/**
 * The app's logging front: every class logs through here, and the calls go on to android.util.Log.
 */
public final class RaLog {

	private RaLog() {
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, Throwable throwable) {
		Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
