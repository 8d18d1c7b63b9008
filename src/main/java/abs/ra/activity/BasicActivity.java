package abs.ra.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The base of the app's plain screens: it sets the screen's layout, then runs its steps in order,
 * so that mapObjectToView() fills the screen when it opens.
 */
public abstract class BasicActivity extends Activity {

	/** The screen that is running, as the subclass sets it. */
	protected Activity currentAct;

	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		init();
		initListeners();
		mapObjectToView();
	}

	public abstract void init();

	public abstract void initListeners();

	public abstract void mapObjectToView();

	public abstract Object mapViewToObject();
}
