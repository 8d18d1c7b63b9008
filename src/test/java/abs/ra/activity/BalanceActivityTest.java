/*
 * Robolectric tests of BalanceActivity, which shows the current customer's name, number, payment
 * method, aging buckets, open credit, open balance and last payment, all read from the database.
 * Each test stores customer 7 as the current customer before it builds the activity, because the
 * screen reads that data while it is set up. Amounts have two decimals unless the current mobile
 * device has an AMOUNTDECIMALS configuration row.
 */
package abs.ra.activity;

import static org.junit.Assert.assertEquals;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.CustomerDTO;
import abs.ra.db.DatabaseHelper;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {

	/**
	 * Stores customer 7 with aging current 100, 30 days 50, 120 days 25 and open credit 30, leaves
	 * the 60 and 90 day buckets at their defaults, and makes the customer current. Each test
	 * passes its own last payment amount, which may be null or empty.
	 */
	private CustomerDTO storeCurrentCustomer(String lastPaymentAmount) {
		CustomerDTO customer = new CustomerDTO();
		customer.setId(7);
		customer.setCustomerName("Laundry Corner");
		customer.setCustomerNumber(1234);
		customer.setPaymentMethod(BalanceActivity.CHARGE);
		customer.setAgingCurrent(100);
		customer.setAging30(50);
		customer.setAging120(25);
		customer.setOpenCredit(30);
		customer.setLastPaymentAmount(lastPaymentAmount);
		customer.setLastPaymentDate(1_700_000_000_000L);
		customer.setLastPaymentNumber("4711");
		DatabaseHelper.getInstance().getCustomerDBManager().createOrUpdate(customer);
		RouteAssistantApp.setCurrentCustomerID(7);
		return customer;
	}

	private String text(BalanceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCurrentCustomersBalance() {
		storeCurrentCustomer("12.5");
		BalanceActivity activity = Robolectric.setupActivity(BalanceActivity.class);

		assertEquals("Laundry Corner", text(activity, R.id.txtCustomerName));
		assertEquals("1234", text(activity, R.id.accountNumber));
		assertEquals(activity.getString(R.string.charge), text(activity, R.id.txtPaymentType));
		assertEquals("100.00", text(activity, R.id.txtCurrentAmount));
		assertEquals("50.00", text(activity, R.id.txt30Amount));
		// The 90-day bucket was never set, so it shows as zero with the default two decimals.
		assertEquals("0.00", text(activity, R.id.txt90Amount));
		assertEquals("25.00", text(activity, R.id.txt120Amount));
		assertEquals("30.00", text(activity, R.id.txtOpenCreditAmount));
		// The open balance is the sum of the aging buckets minus the open credit: 100 + 50 + 25 −
		// 30 = 145.
		assertEquals("145.00", text(activity, R.id.txtOpenBalanceAmount));
		assertEquals("12.50", text(activity, R.id.lastPaymentAmount));
		assertEquals("4711", text(activity, R.id.lastPaymentReference));
	}

	@Test
	public void usesTheConfiguredDecimalsAndLeavesAMissingLastPaymentEmpty() {
		storeCurrentCustomer(null);
		// The decimals setting is looked up for the current mobile device, so device 3 is made
		// current before its row is stored.
		RouteAssistantApp.setCurrentMobileDeviceID(3);
		DatabaseHelper.getInstance().getConfigurationDbManager()
				.createOrUpdate(new ConfigurationDTO(3, "AMOUNTDECIMALS", "3"));
		BalanceActivity activity = Robolectric.setupActivity(BalanceActivity.class);

		assertEquals("145.000", text(activity, R.id.txtOpenBalanceAmount));
		// A null last payment amount leaves the field empty and is not formatted as a number.
		assertEquals("", text(activity, R.id.lastPaymentAmount));
	}

	@Test
	public void anEmptyLastPaymentAmountIsLeftEmpty() {
		storeCurrentCustomer("");
		BalanceActivity activity = Robolectric.setupActivity(BalanceActivity.class);

		// An empty amount is also left empty, while the payment reference beside it still shows.
		assertEquals("", text(activity, R.id.lastPaymentAmount));
		assertEquals("4711", text(activity, R.id.lastPaymentReference));
	}
}
