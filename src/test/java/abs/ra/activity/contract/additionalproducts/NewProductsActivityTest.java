/*
 * Robolectric tests of NewProductsActivity, which lists the products of the current route-service
 * contract, or of the contracts named in the intent, and shows the details of the selected one.
 * Each row reads code, description, size and finishing, and a "-" finishing is left out. A product
 * the customer already has in a predefined contract is listed but disabled, so it cannot be
 * selected. The selection is kept in RouteAssistantApp, and Select opens the screen that matches
 * the product's billing screen id, after checking consumption points for usage billing.
 */
package abs.ra.activity.contract.additionalproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.ScanReturnedContainersActivityTest;
import abs.ra.dao.ConsumptionPointDTO;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RSContractDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewProductsActivityTest {

	/**
	 * Expected row texts: the "-" finishing of the mat and the soap is left out, while the jacket
	 * shows "Folded".
	 */
	private static final String MAT = "1000 Floor mat - 85x150", JACKET = "1001 Jacket - L - Folded", SOAP = "1002 Hand soap - 5 l";

	private final DatabaseHelper db = DatabaseHelper.getInstance();

	/**
	 * Customer 7 on the current route; route-service contract 10 holds the mat (also in the customer's
	 * predefined contract 20 with the same product, size and finishing), the jacket (rent and wash
	 * prices, billing screen 6) and the soap (sales, billing screen 8); route-service contract 30 holds an apron.
	 */
	@Before
	public void storeCustomerContractsAndProducts() throws Exception {
		db.getCustomerDBManager().create(new CustomerDTO(7));
		RouteDTO route = new RouteDTO();
		route.setDrivingDate(1_700_000_000_000L);
		db.getRouteDbMgr().create(route);
		RouteAssistantApp.setCurrentRouteID(route.getId());
		RouteAssistantApp.setCurrentCustomerID(7);
		// Contract 10 is current and the stored index 0 points at the mat. Because the mat is
		// disabled, the screen shows the jacket as the first selectable product.
		RouteAssistantApp.setCurrentContract(10);
		RouteAssistantApp.setSelectedContractProductIndex(0);
		product(1, "1000", "Floor mat");
		product(2, "1001", "Jacket");
		product(3, "1002", "Hand soap");
		product(4, "1003", "Apron");
		size(1, "85x150");
		size(2, "L");
		size(3, "5 l");
		finishing(1, "-");
		finishing(2, "Folded");
		contract(10, "Route service 2026", true);
		contract(20, "Mat rental", false);
		contract(30, "Route service extras", true);
		// This link row makes contract 20 a predefined contract of customer 7. Its product 201
		// repeats the mat's product, size and finishing, which disables the mat's row in contract
		// 10.
		db.getContractDBManager().executeRaw("insert into RSCPerCustomerDTO (customer_id, contract_id) values (7, 20)");
		// After the ids come the billing screen and the delivery screen, then the rent, wash and
		// sales prices, with null where the product has no such price.
		contractProduct(101, 10, 1, 1, 1, 5, 1, 2.0, null, null);
		contractProduct(102, 10, 2, 2, 2, 6, 2, 1.5, 0.75, null);
		contractProduct(103, 10, 3, 3, 1, 8, 5, null, null, 4.2);
		contractProduct(201, 20, 1, 1, 1, 5, 1, 2.0, null, null);
		contractProduct(301, 30, 4, 2, 1, 1, 1, null, 3.0, null);
	}

	private void product(long id, String code, String description) throws Exception {
		ProductDTO product = new ProductDTO(id);
		product.setProductCode(code);
		product.setProductDescription(description);
		db.getProductDbMgr().create(product);
	}

	private void size(long id, String description) throws Exception {
		SizeDTO size = new SizeDTO(id);
		size.setSizeDescription(description);
		db.getSizeDBMgr().create(size);
	}

	private void finishing(long id, String description) throws Exception {
		FinishingMethodDTO finishing = new FinishingMethodDTO(id);
		finishing.setFinishingMethodDescription(description);
		db.getFinishingMethodDBMgr().create(finishing);
	}

	private void contract(long id, String description, boolean routeService) throws Exception {
		RSContractDTO contract = new RSContractDTO();
		contract.setId(id);
		contract.setDescription(description);
		contract.setRouteServiceContract(routeService);
		db.getContractDBManager().create(contract);
	}

	/** Contract products come only from the download, so they are stored as rows. */
	private void contractProduct(long id, long contract, long product, long size, long finishing, long billingScreen,
			long deliveryScreen, Double rent, Double wash, Double sales) throws Exception {
		// inventoryBillingType is fixed at 0. A null price is bound as SQL NULL rather than as the
		// text "null", so the column stays empty.
		db.getContractProdDBManager().executeRaw("insert into RSContractProdDTO (id, contract_id, product_id, sizeDefinition_id,"
				+ " finishingMethod_id, billingScreenId, deliveryScreenId, inventoryBillingType, rentPrice, washPrice, salesPrice)"
				+ " values (?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?)", String.valueOf(id), String.valueOf(contract), String.valueOf(product),
				String.valueOf(size), String.valueOf(finishing), String.valueOf(billingScreen), String.valueOf(deliveryScreen),
				rent == null ? null : rent.toString(), wash == null ? null : wash.toString(), sales == null ? null : sales.toString());
	}

	private void consumptionPoint(long id) throws Exception {
		ConsumptionPointDTO point = new ConsumptionPointDTO(id);
		point.setCustomerID(7);
		point.setConsPointNumber(id);
		db.getConsumptionPointDBManager().create(point);
	}

	private NewProductsActivity open(Intent intent) {
		return Robolectric.buildActivity(NewProductsActivity.class, intent).setup().get();
	}

	private RecyclerView list(Activity activity) {
		return activity.findViewById(R.id.listNewProducts);
	}

	private String row(Activity activity, int index) {
		return ((TextView) list(activity).getChildAt(index).findViewById(R.id.txtContractProductMinInfo)).getText().toString();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger down and up on the row, as the host delivers a tap. */
	private void tap(Activity activity, int index) {
		RecyclerView list = list(activity);
		View row = list.getChildAt(index);
		// The centre of the row in the list's coordinates, since getLeft and getTop are relative
		// to the RecyclerView that receives the events.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point form a tap, and idling afterwards runs
		// any work the click posted.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private void assertDetails(Activity activity, String product, String billing, String label1, String value1) {
		assertEquals(product, text(activity, R.id.txtRSProdCodeDesc));
		assertEquals(billing, text(activity, R.id.valueRSBilling));
		assertEquals(label1, text(activity, R.id.txtRSChanges1));
		assertEquals(value1, text(activity, R.id.valueRSChanges1));
	}

	@Test
	public void listsTheContractProductsShowsTheFirstSelectableAndSelectOpensItsBillingScreen() {
		NewProductsActivity activity = open(new Intent());

		RecyclerView list = list(activity);
		// All three products of contract 10 are listed, the mat included, but the mat's row is
		// disabled.
		assertEquals(3, list.getChildCount());
		assertEquals(MAT, row(activity, 0));
		assertEquals(JACKET, row(activity, 1));
		assertEquals(SOAP, row(activity, 2));
		assertFalse(list.getChildAt(0).isEnabled());

		// With no change rows, the first slot shows the rent price 1.50 as "Rental" and the second
		// slot shows the wash price 0.75. Billing screen 6 reads "Rent and wash on inventory" and
		// delivery screen 2 reads "Exchange soiled for clean".
		assertDetails(activity, JACKET, "Rent and wash on inventory", "Rental", "1.50");
		assertEquals("Exchange soiled for clean", text(activity, R.id.valueRSDelivery));
		assertEquals("Route service 2026", text(activity, R.id.valueRSList));
		assertEquals("Folded", text(activity, R.id.valueRSFinishing));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.finishingLayout).getVisibility());
		assertEquals("Wash", text(activity, R.id.txtRSChanges2));
		assertEquals("0.75", text(activity, R.id.valueRSChanges2));
		// The jacket has no third price, so that slot is INVISIBLE and keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutChanges3).getVisibility());
		assertEquals(102, RouteAssistantApp.getCurrentContractProductId());

		// With billing screen 6, Select starts BM3RentAndWashActivity.
		activity.findViewById(R.id.btnSelect).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BM3RentAndWashActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theSearchFiltersTheListAndSelectsTheFirstMatch() {
		NewProductsActivity activity = open(new Intent());
		android.view.MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_seach);
		// The search item's view shows the word beside an icon of this colour, checked with the
		// helper shared with the scan test.
		ScanReturnedContainersActivityTest.assertWordBesideIcon(activity, R.id.action_seach, "Search", 0xFFBF360C);
		assertTrue(search.expandActionView());

		((TextView) search.getActionView().findViewById(R.id.actvSearch)).setText("SOA");
		ShadowLooper.idleMainLooper();

		assertEquals(1, list(activity).getChildCount());
		assertEquals(SOAP, row(activity, 0));
		assertDetails(activity, SOAP, "Sales", "Sale", "4.20");
		assertEquals(103, RouteAssistantApp.getCurrentContractProductId());

		// collapsed while no view holds the focus, the search brings the full list back
		search.getActionView().findViewById(R.id.actvSearch).clearFocus();
		assertNull(activity.getCurrentFocus());
		assertTrue(search.collapseActionView());
		ShadowLooper.idleMainLooper();
		assertEquals(3, list(activity).getChildCount());
	}

	@Test
	public void afterAProductWithManyChangesTheSecondChangeOfTheNextIsShown() throws Exception {
		// Each row holds a contract product id, a change number and a rent price: product 102 gets
		// four changes and product 103 gets two.
		double[][] changes = { { 102, 1, 2.0 }, { 102, 2, 1.8 }, { 102, 3, 1.6 }, { 102, 4, 1.4 }, { 103, 1, 3.0 }, { 103, 2, 2.5 } };
		for (int i = 0; i < changes.length; i++) {
			db.getContractProdChngDBManager().executeRaw("insert into RSContractProdChngDTO (id, contractProd_id, changes, rentPrice)"
					+ " values (?, ?, ?, ?)", String.valueOf(i + 1), String.valueOf((long) changes[i][0]),
					String.valueOf((int) changes[i][1]), String.valueOf(changes[i][2]));
		}
		NewProductsActivity activity = open(new Intent());
		// With four changes, the jacket's second slot shows "...." and hides its value.
		assertEquals("....", text(activity, R.id.txtRSChanges2));
		assertEquals(View.GONE, activity.findViewById(R.id.valueRSChanges2).getVisibility());

		// Tapping the soap row replaces that state. Its two changes fit, so the second label reads
		// "2" plus the changes word, with 2.50 beside it.
		tap(activity, 2);
		assertEquals("2 " + activity.getString(R.string.txtRSChanges), text(activity, R.id.txtRSChanges2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.valueRSChanges2).getVisibility());
		assertEquals("2.50", text(activity, R.id.valueRSChanges2));
	}

	@Test
	public void aTapSelectsAProductExceptOneAlsoInAPredefinedContract() {
		NewProductsActivity activity = open(new Intent());

		tap(activity, 2);
		assertDetails(activity, SOAP, "Sales", "Sale", "4.20");
		// The soap's finishing is "-", so the finishing line is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.finishingLayout).getVisibility());
		assertEquals(103, RouteAssistantApp.getCurrentContractProductId());
		assertEquals(2, RouteAssistantApp.getSelectedContractProductIndex());

		// The mat row is disabled, so tapping it leaves the soap selected.
		tap(activity, 0);
		assertDetails(activity, SOAP, "Sales", "Sale", "4.20");
		assertEquals(103, RouteAssistantApp.getCurrentContractProductId());
		// the Select panel stays for the product still selected
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNewProducts).getVisibility());
	}

	@Test
	public void aUsageBilledProductIsRefusedWhileTheCustomerHasSeveralConsumptionPoints() throws Exception {
		// Billing screen 12 is shown as rent based on usage. With the two consumption points
		// stored here, Select is refused.
		db.getContractProdDBManager().executeRaw("update RSContractProdDTO set billingScreenId = 12 where id = 102");
		consumptionPoint(1);
		consumptionPoint(2);
		NewProductsActivity activity = open(new Intent());
		assertEquals("Rent based on usage", text(activity, R.id.valueRSBilling));

		activity.findViewById(R.id.btnSelect).performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msgBM6ProductforMultipleConsPointNotAllowed),
				ShadowToast.getTextOfLatestToast());
		// The refusal shows a toast and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With one point left, a second click on the same activity starts
		// BM6RentBasedOnUsageActivity.
		db.getConsumptionPointDBManager().deleteById(2L);
		activity.findViewById(R.id.btnSelect).performClick();
		assertEquals(BM6RentBasedOnUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutACurrentContractTheContractsPassedInTheIntentAreListed() {
		// The test name treats -999 as having no current contract, so the list comes from the
		// comma-separated contractIds extra: the three products of contract 10 and the apron of
		// contract 30.
		RouteAssistantApp.setCurrentContract(-999L);
		NewProductsActivity activity = open(new Intent().putExtra("contractIds", "10,30"));

		assertEquals(4, list(activity).getChildCount());
		assertEquals(MAT, row(activity, 0));
		// The apron of contract 30 comes after the products of contract 10, and its "-" finishing
		// is left out.
		assertEquals("1003 Apron - L", row(activity, 3));
		// The mat stays disabled here as well, so the details again show the jacket.
		assertDetails(activity, JACKET, "Rent and wash on inventory", "Rental", "1.50");
	}
}
