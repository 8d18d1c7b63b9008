/*
 * Robolectric tests of DueActivity, which shows the dues of the current stop from its StopDataDTO:
 * customer name and number, aging buckets, open credit, open balance and last payment. The setup
 * stores stop 11 with its data and makes it current, together with mobile device 3. A
 * configuration row for device 3 then decides how many decimals the amounts have.
 */
package abs.ra.activity;

import static org.junit.Assert.assertEquals;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.StopDataDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DueActivityTest {

	@Before
	public void storeCurrentStop() {
		StopDTO stop = new StopDTO();
		stop.setId(11);
		stop.setCustomername("Hotel Miramar");
		stop.setCustomerNumber(5150);
		DatabaseHelper.getInstance().getStopDbMgr().createOrUpdate(stop);
		StopDataDTO data = new StopDataDTO();
		data.setStopDto(stop);
		data.setAgingCurent(100);
		data.setAging30(50);
		data.setAging60(10);
		data.setAging90(5);
		data.setAging120(25);
		data.setOpenCredit(30);
		data.setLastPaymentAmount("12.5");
		data.setLastPaymentNumber("4711");
		DatabaseHelper.getInstance().getStopDataDbMgr().createOrUpdate(data);
		RouteAssistantApp.setCurrentStopID(11);
		RouteAssistantApp.setCurrentMobileDeviceID(3);
	}

	/**
	 * Stores the AMOUNTDECIMALS value for device 3 as text, so a test can also store a value that
	 * does not parse.
	 */
	private void configureDecimals(String value) {
		DatabaseHelper.getInstance().getConfigurationDbManager()
				.createOrUpdate(new ConfigurationDTO(3, "AMOUNTDECIMALS", value));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStopsDuesWithTheConfiguredDecimals() {
		configureDecimals("3");
		DueActivity activity = Robolectric.setupActivity(DueActivity.class);

		assertEquals("Hotel Miramar", text(activity, R.id.txtCustomerName));
		assertEquals("5150", text(activity, R.id.accountNumber));
		assertEquals("100.000", text(activity, R.id.txtCurrentAmount));
		assertEquals("10.000", text(activity, R.id.txt60Amount));
		assertEquals("30.000", text(activity, R.id.txtOpenCreditAmount));
		// The open balance is 100 + 50 + 10 + 5 + 25 − 30 = 160, shown with the three configured
		// decimals.
		assertEquals("160.000", text(activity, R.id.txtOpenBalanceAmount));
		assertEquals("12.500", text(activity, R.id.lastPaymentAmount));
		assertEquals("4711", text(activity, R.id.lastPaymentReference));
	}

	@Test
	public void usesTwoDecimalsWithoutOrWithABadConfiguration() {
		// With no configuration row the amounts fall back to two decimals. An unparsable value
		// such as "three" gives the same fallback. Each call builds a new activity, so the second
		// one reads the value stored just before it.
		assertEquals("160.00", text(Robolectric.setupActivity(DueActivity.class), R.id.txtOpenBalanceAmount));
		configureDecimals("three");
		assertEquals("160.00", text(Robolectric.setupActivity(DueActivity.class), R.id.txtOpenBalanceAmount));
	}
}
