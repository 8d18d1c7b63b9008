// Stand-in for androidx.appcompat's AppCompatActivity (Google's repository is not reachable here): a
// framework Activity whose "support" action bar and fragment manager are the framework ones.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The app's dialogs are framework DialogFragments, so this is the framework fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
