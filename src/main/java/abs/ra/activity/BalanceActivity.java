/*
 * Fills in the account balance screen for the customer whose ID the app currently holds. It shows
 * the name, payment type, account number, aging amounts, open credit, a computed open balance and
 * the last payment details. onCreate inflates the layout and binds the text views once. onResume
 * then calls refreshData each time the screen returns, so every visit re-reads the customer and
 * the decimal setting.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BalanceActivity extends Activity {
	// Tag for logging
	private static final String TAG = BalanceActivity.class.getName();

	/**
	 * Payment method codes checked against the customer's payment method; any other value leaves
	 * the payment type text as it was.
	 */
	public final static int CASH_ON_DELIVERY = 1;
	public final static int CHARGE = 2;

	private TextView txtCustomerName;
	private TextView txtAccountNumber;
	private TextView txtPaymentType;
	private TextView txtCurrentAmount;

	private TextView txt30Amount;
	private TextView txt60Amount;
	private TextView txt90Amount;
	private TextView txt120Amount;
	private TextView txtOpenCreditAmount;
	private TextView txtOpenBalanceAmount;
	private TextView txtLastPaymentAmount;
	private TextView txtLastPaymentDate;
	private TextView txtLastPaymentReference;
	private CustomerDTO currentCustomer;
	/**
	 * Default decimal count for amounts, replaced by the app setting at the start of every
	 * refresh.
	 */
	private int noOfDecimals= 2; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception during layout inflation or view binding is logged instead of being thrown.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_balance);
			initComponents();
		} catch (Exception ex) {
			RaLog.e(TAG, "Failed to start BalanceActivity", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate shows current data after the user comes back
		// from another screen.
		refreshData();
	}

	private void initComponents() {
		txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
		txtAccountNumber = (TextView) findViewById(R.id.accountNumber);
		txtPaymentType = (TextView) findViewById(R.id.txtPaymentType);

		txtCurrentAmount = (TextView) findViewById(R.id.txtCurrentAmount);
		txt30Amount = (TextView) findViewById(R.id.txt30Amount);
		txt60Amount = (TextView) findViewById(R.id.txt60Amount);
		txt90Amount = (TextView) findViewById(R.id.txt90Amount);
		txt120Amount = (TextView) findViewById(R.id.txt120Amount);
		txtOpenCreditAmount = (TextView) findViewById(R.id.txtOpenCreditAmount);
		txtOpenBalanceAmount = (TextView) findViewById(R.id.txtOpenBalanceAmount);

		txtLastPaymentAmount = (TextView) findViewById(R.id.lastPaymentAmount);
		txtLastPaymentDate = (TextView) findViewById(R.id.lastPaymentDate);
		txtLastPaymentReference = (TextView) findViewById(R.id.lastPaymentReference);
	}

	public void refreshData() {
		// Read first so every amount below uses the same number of decimals.
		noOfDecimals = RouteAssistantApp.getNoOfAmountDecimals();
		currentCustomer = DatabaseHelper.getInstance().getCustomerDBManager()
				.queryForId(RouteAssistantApp.getCurrentCustomerID());
		txtCustomerName.setText(currentCustomer.getCustomerName());
		if (currentCustomer.getPaymentMethod() == CASH_ON_DELIVERY) {
			txtPaymentType.setText(getString(R.string.cashOnDelivery));
		} else if (currentCustomer.getPaymentMethod() == CHARGE) {
			txtPaymentType.setText(getString(R.string.charge));
		}
		txtAccountNumber.setText(String.valueOf(currentCustomer
				.getCustomerNumber()));
		txtCurrentAmount.setText(Utils.formatDouble(
				currentCustomer.getAgingCurrent(), noOfDecimals));
		txt30Amount.setText(Utils.formatDouble(currentCustomer.getAging30(),
				noOfDecimals));
		txt60Amount.setText(Utils.formatDouble(currentCustomer.getAging60(),
				noOfDecimals));
		txt90Amount.setText(Utils.formatDouble(currentCustomer.getAging90(),
				noOfDecimals));
		txt120Amount.setText(Utils.formatDouble(currentCustomer.getAging120(),
				noOfDecimals));
		txtOpenCreditAmount.setText(Utils.formatDouble(
				currentCustomer.getOpenCredit(),noOfDecimals));

		// Open balance is the five aging amounts summed minus open credit, e.g. 100 + 50 + 0 + 0 +
		// 20 - 30 = 140.
		double dBalance = currentCustomer.getAgingCurrent()
				+ currentCustomer.getAging30() + currentCustomer.getAging60()
				+ currentCustomer.getAging90() + currentCustomer.getAging120()
				- currentCustomer.getOpenCredit();
		
		txtOpenBalanceAmount.setText(Utils.formatDouble(dBalance,noOfDecimals));

		// A missing, empty or non-numeric last payment amount leaves the field empty.
		txtLastPaymentAmount
				.setText(Utils.isNumber(currentCustomer.getLastPaymentAmount()) ? Utils.formatDouble(Double
						.parseDouble(currentCustomer.getLastPaymentAmount()),noOfDecimals): null);

		// The last payment date is stored as a long, turned into a Date and then formatted with
		// the device's date settings.
		txtLastPaymentDate.setText(Utils.formatDateUsingDeviceSettings(this, Utils.fromLongToDate(currentCustomer
				.getLastPaymentDate()), false));

		// String.valueOf shows the reference as stored, with no amount formatting.
		txtLastPaymentReference.setText(String.valueOf(currentCustomer
				.getLastPaymentNumber()));
	}
}
