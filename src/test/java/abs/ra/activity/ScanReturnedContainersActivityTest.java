/*
 * Robolectric tests of ScanReturnedContainersActivity, where a driver scans the containers a
 * customer hands back at the current stop. A code arrives through the ID field's Done action or as
 * the result of the camera scanner screen. The activity checks the code on a background thread,
 * shows a coloured status, and stores each accepted container as a type-213 transaction that
 * appears in the list and the counter. The setup fixes a route, a stop, a range rule and one known
 * container, and the helpers wait for the background check before any assertion.
 */
package abs.ra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ContainerDTO;
import abs.ra.dao.ContainerTypeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.TransportItemDTO;
import abs.ra.dao.UniqueIdConfigurationDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.zxing.ZXingScannerActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanReturnedContainersActivityTest {

	/**
	 * Background colours of the status field for an accepted, a warned and a refused code.
	 * assertStatus compares them with the colour of the field's GradientDrawable.
	 */
	private static final int OKAY_GREEN = 0xFFA5D6A7, AMBER = 0xFFFFCC80, NOT_VALID_RED = 0xFFEF9A9A;
	/**
	 * Colours of the camera item's placeholder icon and of the keyboard toggle's drawable.
	 */
	private static final int CAMERA_BLUE = 0xFF1565C0, KEYBOARD_PURPLE = 0xFF6A1B9A;
	private final DatabaseHelper db = DatabaseHelper.getInstance();
	private RouteDTO route;
	private StopDTO stop;
	private ContainerTypeDTO rollCage;

	/** Route 500 / stop 900 of customer 7, the range rule 10000-19999 for containers (pack type 3), container 12345 a roll cage of customer 7. */
	@Before
	public void storeRouteStopAndContainer() throws Exception {
		// Each entity is created before its id is read. RouteAssistantApp gets the generated local
		// ids of the route and the stop, while a stored pick-up must also carry their original
		// ids, 500 and 900.
		route = new RouteDTO();
		route.setOriginalRouteID(500);
		db.getRouteDbMgr().create(route);
		stop = new StopDTO();
		stop.setOriginalID(900);
		stop.setRouteDto(route);
		stop.setCustomerID(7);
		stop.setCustomername("Laundry Corner");
		stop.setCustomerNumber(1234);
		db.getStopDbMgr().create(stop);
		RouteAssistantApp.setCurrentRouteID(route.getId());
		RouteAssistantApp.setCurrentStopID(stop.getId());
		RouteAssistantApp.setCurrentMobileDeviceID(3);
		// The rule for pack type 3 allows five-character codes from 10000 to 19999. Container
		// 12345 lies within that range and belongs to customer 7, the stop's customer, so scanning
		// it is accepted.
		UniqueIdConfigurationDTO rule = new UniqueIdConfigurationDTO();
		rule.setPackageType(3);
		rule.setIdcodeformat(1);
		rule.setLength(5);
		rule.setMinRange("10000");
		rule.setMaxRange("19999");
		db.getUniqueIdConfigDBManager().create(rule);
		rollCage = new ContainerTypeDTO();
		rollCage.setId(2);
		rollCage.setDescription("Roll cage");
		db.getContainerTypeDBManager().create(rollCage);
		ContainerDTO container = new ContainerDTO();
		container.setId(1);
		container.setIdCode("12345");
		container.setCustomerID(7);
		container.setContainerTypeID(rollCage);
		db.getContainerDBManager().create(container);
	}

	/**
	 * Stores a transaction of the given type for the roll cage, as if a scan had already happened.
	 * The stop id is the original id 900, the same value a real pick-up carries, so the activity
	 * finds the transaction when it opens.
	 */
	private TransactionDTO storeTransaction(int type, String idCode) throws Exception {
		TransactionDTO transaction = new TransactionDTO();
		transaction.setType(type);
		transaction.setLongDate1(1_700_000_000_000L);
		transaction.setRouteDto(route);
		transaction.setStopDto(stop);
		transaction.setStopID(stop.getOriginalID());
		transaction.setString1(idCode);
		transaction.setLong2(rollCage.getId());
		db.getTransactionDBManager().create(transaction);
		return transaction;
	}

	/**
	 * Types the code and fires the Done editor action, the path that keyboard input takes, then
	 * waits for the background check to finish.
	 */
	private void scan(Activity activity, String idCode) throws InterruptedException {
		EditText idField = activity.findViewById(R.id.txtIDCode);
		idField.setText(idCode);
		idField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitScan(activity);
	}

	/** Waits for the scan thread (200 ms): its first step clears the status, its check sets it again. */
	private void awaitScan(Activity activity) throws InterruptedException {
		TextView status = activity.findViewById(R.id.msgScanningStatus);
		// The loop always runs at least four rounds (400 ms). Before the thread clears it, the
		// status from an earlier scan is still non-empty and would otherwise end the wait at once.
		// After that the loop stops at the first non-empty status, and 50 rounds cap it at 5 s.
		// Idling the main looper runs whatever the thread posted.
		for (int i = 0; i < 50 && (i < 4 || status.getText().length() == 0); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	private void assertStatus(Activity activity, String text, int colour) {
		TextView status = activity.findViewById(R.id.msgScanningStatus);
		assertEquals(text, status.getText().toString());
		assertEquals(colour, ((GradientDrawable) status.getBackground()).getColor().getDefaultColor());
	}

	/** The action's view on the bar shows its word with its placeholder, of the given colour, beside it. */
	public static void assertWordBesideIcon(Activity activity, int itemId, String word, int colour) {
		CharSequence shown = ((TextView) activity.findViewById(itemId)).getText();
		assertEquals(word, shown.toString().trim());
		// Takes the first image span of the text. A view without an image span fails with an index
		// error instead of an assertion message.
		ImageSpan icon = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class)[0];
		assertEquals(colour, ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private ScanReturnedContainersActivity open() {
		// setup() takes the activity through create, start and resume, so its options menu and
		// list exist before the test uses them.
		return Robolectric.buildActivity(ScanReturnedContainersActivity.class).setup().get();
	}

	private List<TransactionDTO> pickUps() throws Exception {
		// Type 213 is a pick-up of a returned container, the kind of transaction the activity
		// stores.
		return db.getTransactionDBManager().queryForEq("type", 213);
	}

	private void answerYes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button posts, such as storing a pick-up, before
		// the next assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void acceptsAContainerOfTheCustomerAndStoresItsPickUp() throws Exception {
		ScanReturnedContainersActivity activity = open();
		assertEquals("Laundry Corner", text(activity, R.id.txtCustomerNameHeader));
		assertEquals("1234", text(activity, R.id.txtAccountNoHeader));

		scan(activity, "12345");

		assertStatus(activity, "OK", OKAY_GREEN);
		assertEquals("1", text(activity, R.id.txtItemsCounter));
		View row = ((ListView) activity.findViewById(R.id.transactionsList)).getChildAt(0);
		assertEquals("Roll cage", ((TextView) row.findViewById(R.id.txtContainerType)).getText().toString());
		assertEquals("12345", ((TextView) row.findViewById(R.id.txtContainerIDCode)).getText().toString());
		// The pick-up records both the local and the original ids of the route and the stop, and
		// stores container type id 2 in long2.
		assertEquals(1, pickUps().size());
		TransactionDTO pickUp = pickUps().get(0);
		assertEquals(route.getId(), pickUp.getRouteDto().getId());
		assertEquals(Long.valueOf(500), pickUp.getRouteID());
		assertEquals(stop.getId(), pickUp.getStopDto().getId());
		assertEquals(Long.valueOf(900), pickUp.getStopID());
		assertEquals(Long.valueOf(2), pickUp.getLong2());
	}

	@Test
	public void refusesARepeatedCodeAndCodesOutsideTheRangeRule() throws Exception {
		// A pick-up of 12345 already exists, so the counter shows 1 when the screen opens and a
		// second scan of that code counts as a repeat.
		storeTransaction(213, "12345");
		ScanReturnedContainersActivity activity = open();
		assertEquals("1", text(activity, R.id.txtItemsCounter));

		scan(activity, "12345");
		assertStatus(activity, "Already scanned", AMBER);
		scan(activity, "123");
		assertStatus(activity, "Length not valid", NOT_VALID_RED);
		// 99999 has the right length but lies above the 19999 maximum, and it gets the same status
		// text as the three-character code.
		scan(activity, "99999");
		assertStatus(activity, "Length not valid", NOT_VALID_RED);

		// None of the refused scans adds a pick-up or changes the counter.
		assertEquals(1, pickUps().size());
		assertEquals("1", text(activity, R.id.txtItemsCounter));
	}

	@Test
	public void aContainerDeliveredAtThisStopIsPickedUpOnlyAfterYes() throws Exception {
		// A type-212 transaction, together with a transport item loaded for this stop with the
		// same code, marks the container as just delivered here.
		storeTransaction(212, "12345");
		TransportItemDTO loaded = new TransportItemDTO();
		loaded.setIdCode("12345");
		loaded.setStop(stop);
		loaded.setContainerType(rollCage);
		db.getTransportItemsDBManager().create(loaded);
		ScanReturnedContainersActivity activity = open();

		scan(activity, "12345");

		assertStatus(activity, "Just delivered", AMBER);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Just delivered. Are you sure you want to return this Roll cage?", text(question, android.R.id.message));
		// The warning only asks a question; nothing is stored until Yes is pressed.
		assertTrue(pickUps().isEmpty());
		answerYes(question);

		assertEquals(1, pickUps().size());
		assertEquals("1", text(activity, R.id.txtItemsCounter));
	}

	@Test
	public void aLongPressAndYesUndoesAScan() throws Exception {
		TransactionDTO scanned = storeTransaction(213, "12345");
		ScanReturnedContainersActivity activity = open();
		ListView list = activity.findViewById(R.id.transactionsList);

		// The listener is called directly with no view, only position 0, which is the row of the
		// stored pick-up.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Undo the scan of Roll cage 12345", text(question, android.R.id.message));
		answerYes(question);

		// Yes deletes the transaction row, and both the list and the counter drop to zero.
		assertNull(db.getTransactionDBManager().queryForId(scanned.getId()));
		assertEquals("0", text(activity, R.id.txtItemsCounter));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theCameraItemShowsOnlyWithACameraAndItsResultRunsTheScan() throws Exception {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// The camera feature is set before each open, because the item's visibility follows the
		// feature that is present when the screen opens.
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		ScanReturnedContainersActivity noCamera = open();
		assertFalse(shadowOf(noCamera).getOptionsMenu().findItem(R.id.action_camera_scan).isVisible());

		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ScanReturnedContainersActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(shadow.getOptionsMenu().findItem(R.id.action_camera_scan).isVisible());
		assertWordBesideIcon(activity, R.id.action_camera_scan, "Scan with camera", CAMERA_BLUE);

		// Without the camera permission the item asks for it; granting it opens the scanner screen.
		shadow.clickMenuItem(R.id.action_camera_scan);
		assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
		// The grant is fed back with the request code the activity used, and the activity answers
		// by starting the scanner screen for a result.
		activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult scanner = shadow.getNextStartedActivityForResult();
		assertEquals(ZXingScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());

		// The result carries the code under the SCAN_RESULT extra, as ZXingScannerActivity sets
		// it. It goes through the same background check as a typed code, so the test waits again.
		shadow.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
		awaitScan(activity);

		assertStatus(activity, "OK", OKAY_GREEN);
		assertEquals(1, pickUps().size());
	}

	@Test
	public void theKeyboardToggleCarriesItsWordAndATouchOnTheWordTogglesTheKeyboard() {
		ScanReturnedContainersActivity activity = open();
		ImageView toggle = activity.findViewById(R.id.imageButton1);
		ViewGroup control = (ViewGroup) toggle.getParent();
		assertEquals("Keyboard", ((TextView) control.getChildAt(1)).getText().toString());
		assertEquals(KEYBOARD_PURPLE, ((GradientDrawable) toggle.getDrawable()).getColor().getDefaultColor());
		// The toggle image is as wide as its parent control, which holds the "Keyboard" word as
		// its second child.
		assertEquals(control.getWidth(), toggle.getWidth());
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);

		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at the control's centre is dispatched, so a single down already
		// toggles the keyboard: the first touch shows the soft keyboard and the second hides it.
		for (boolean shown : new boolean[] { true, false }) {
			control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, control.getWidth() / 2f, control.getHeight() / 2f, 0));
			assertEquals(shown, shadowOf(keyboard).isSoftInputVisible());
		}
	}
}
