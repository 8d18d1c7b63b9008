/*
 * Shows the due-amount summary for the current stop: customer name, account number, the aging
 * buckets, open credit, a computed open balance and the last payment's amount, date and reference.
 * mapObjectToView reads the stop and its stop data by the app's current stop ID. It formats every
 * amount with a decimal count taken from the device's AMOUNTDECIMALS configuration. The screen is
 * read-only, so init, initListeners and mapViewToObject do nothing.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.StopDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.Utils;

import android.os.Bundle;
import android.widget.TextView;

public class DueActivity extends BasicActivity {

	private static final String TAG = DueActivity.class.getName();
	
	/**
	 * Both fields are filled in mapObjectToView and stay null if the lookup finds no row.
	 */
	StopDTO currentStop;
	StopDataDTO currentStopData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_due);
		currentAct = this;
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initListeners() {
		
	}

	@Override
	public void mapObjectToView() {
		try {
			currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());			
			currentStopData = DatabaseHelper.getInstance().getStopDataDbMgr().getStopData(RouteAssistantApp.getCurrentStopID());			
			// Stays at 2 when the device has no AMOUNTDECIMALS entry or its value isn't an
			// integer. For example, "3" gives 3, while "x" is logged and keeps 2.
			int noOfDecimals = 2;
			try {
				ConfigurationDTO configNoOfDecimals = DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyNameForMobileDevice(RouteAssistantApp.getCurrentMobileDeviceID(), "AMOUNTDECIMALS");
				if(configNoOfDecimals!=null){
					noOfDecimals = Integer.parseInt(configNoOfDecimals.getPropertyValue());
				}
			} catch (NumberFormatException ex) {
				RaLog.e(TAG, ex.getMessage());
			}			
			// If either record is missing, no view is touched and the layout's own text stays.
			if (currentStop != null && currentStopData !=null) {
				TextView txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
				txtCustomerName.setText(currentStop.getCustomername());
				
				TextView txtAccountNumber = (TextView) findViewById(R.id.accountNumber);
				txtAccountNumber.setText(String.valueOf(currentStop.getCustomerNumber()));
				
				TextView txtCurrentAmount = (TextView) findViewById(R.id.txtCurrentAmount);
				txtCurrentAmount.setText(Utils.formatDouble(currentStopData.getAgingCurent(), noOfDecimals));
				
				TextView txt30Amount = (TextView) findViewById(R.id.txt30Amount);
				txt30Amount.setText(Utils.formatDouble(currentStopData.getAging30(), noOfDecimals));
				
				TextView txt60Amount = (TextView) findViewById(R.id.txt60Amount);
				txt60Amount.setText(Utils.formatDouble(currentStopData.getAging60(), noOfDecimals));
				
				TextView txt90Amount = (TextView) findViewById(R.id.txt90Amount);
				txt90Amount.setText(Utils.formatDouble(currentStopData.getAging90(), noOfDecimals));
				
				TextView txt120Amount = (TextView) findViewById(R.id.txt120Amount);
				txt120Amount.setText(Utils.formatDouble(currentStopData.getAging120(), noOfDecimals));
				
				TextView txtOpenCreditAmount = (TextView) findViewById(R.id.txtOpenCreditAmount);
				txtOpenCreditAmount.setText(Utils.formatDouble(currentStopData.getOpenCredit(), noOfDecimals));
				
				// open balance: sum of all aging buckets minus open credit
				double dBalance = currentStopData.getAgingCurent() + currentStopData.getAging30() + currentStopData.getAging60() + currentStopData.getAging90() + currentStopData.getAging120() - currentStopData.getOpenCredit();
				
				// For example, buckets 100, 50, 0, 0, 0 with open credit 30 give 120.
				TextView txtOpenBalanceAmount = (TextView) findViewById(R.id.txtOpenBalanceAmount);
				txtOpenBalanceAmount.setText(Utils.formatDouble(dBalance, noOfDecimals));
				
				TextView txtLastPaymentAmount = (TextView) findViewById(R.id.lastPaymentAmount);
				// A stored amount that isn't numeric sets null, which leaves the field empty
				// rather than failing in parseDouble.
				txtLastPaymentAmount.setText(Utils.isNumber(currentStopData.getLastPaymentAmount()) ? Utils.formatDouble(Double.parseDouble(currentStopData.getLastPaymentAmount()),noOfDecimals) : null);
				
				TextView txtLastPaymentDate = (TextView) findViewById(R.id.lastPaymentDate);
				// The last payment date is stored as a long. It is converted to a Date and
				// formatted by the device's date settings without the time.
				txtLastPaymentDate.setText(Utils.formatDateUsingDeviceSettings(this,(Utils.fromLongToDate(currentStopData.getLastPaymentDate())), false));

				TextView txtLastPaymentReference = (TextView) findViewById(R.id.lastPaymentReference);
				txtLastPaymentReference.setText(String.valueOf(currentStopData.getLastPaymentNumber()));
			}
		} catch (Exception e) {
			RaLog.e(TAG,"Failed to start StopDetailsActivity", e);
		}
	}
	
	@Override
	public Object mapViewToObject() {
		// Nothing is collected from this screen.
		return null;
	}
}
