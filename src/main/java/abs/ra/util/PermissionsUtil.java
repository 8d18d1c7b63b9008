package abs.ra.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runs an action that needs a runtime permission: at once when the permission is granted,
 * otherwise after the user grants it in the system's request (the activity hands the answer back
 * through {@link #actionOnPermissionGranted}).
 */
public class PermissionsUtil {

    public static final int REQUEST_CAMERA = 1;

    public interface PermissionListener {
        void onPermissionGranted(PermissionsUtil permissionsUtil);
    }

    private PermissionsUtil() {
    }

    public static <A extends Activity & PermissionListener> void checkPermissionAndDoAction(A activity, int requestCode) {
        String permission = getPermission(requestCode);
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            activity.onPermissionGranted(new PermissionsUtil());
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /** Calls the listener when the answer to the request {@code expectedRequestCode} grants the permission. */
    public static void actionOnPermissionGranted(int requestCode, int[] grantResults, PermissionListener listener, int expectedRequestCode) {
        if (requestCode == expectedRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new PermissionsUtil());
        }
    }

    /** The permission that a request code asks for. */
    private static String getPermission(int requestCode) {
        return requestCode == REQUEST_CAMERA ? android.Manifest.permission.CAMERA : null;
    }
}
