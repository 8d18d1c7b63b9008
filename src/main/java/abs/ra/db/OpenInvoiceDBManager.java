package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.OpenInvoiceDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OpenInvoiceDBManager extends RaBaseDaoImpl<OpenInvoiceDTO, Long> {

	private static final String TAG = OpenInvoiceDBManager.class.getName();

	public OpenInvoiceDBManager(Class<OpenInvoiceDTO> openInvoiceDTO) throws SQLException {
		super(openInvoiceDTO);
	}

	public OpenInvoiceDBManager(ConnectionSource connectionSource, Class<OpenInvoiceDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns all the open invoices for this customer
	 * 
	 * @param excludeMiscellaneous
	 *            Should Miscellaneous transactions be excluded?
	 * @return List of OpenInvoiceDTO (can be null or empty if no invoices were found
	 */
	public List<OpenInvoiceDTO> getAllOpenInvoices(boolean excludeMiscellaneous) {
		// Starts as an empty list so that a failed query returns an empty list rather than null.
		List<OpenInvoiceDTO> invoices = new ArrayList<OpenInvoiceDTO>();
		try {
			QueryBuilder<OpenInvoiceDTO, Long> queryBuilder = queryBuilder();

			Where<OpenInvoiceDTO, Long> where = queryBuilder.where();

			where.eq("customer_id", RouteAssistantApp.getCurrentCustomerID()).and()
					.eq("debitCredit", 'D');

			// The extra filter keeps only non-miscellaneous rows delivered to this customer or to
			// customer id 0.
			if (excludeMiscellaneous) {
				where.and().eq("miscellaneousTransaction", false).and()
						.in("deltocustomer_id", RouteAssistantApp.getCurrentCustomerID(), 0);
			}

			// Ascending order puts the oldest transaction first.
			queryBuilder.orderBy("transactionDate", true);

			invoices = queryBuilder.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return invoices;
	}

	/**
	 * Determines if there are open invoices for current customer
	 */
	public boolean existsOpenInvoicesForCustomer() {
		List<OpenInvoiceDTO> invoices = getAllOpenInvoices(false);

		// The null check also covers a query that returns null.
		return (invoices != null && !invoices.isEmpty());
	}

	/**
	 * Returns total to pay AMOUNT
	 */
	public double getTotalToPay() {
		// Sums the open amount of every debit row for the current customer.
		return getTotalOpenInvoice("debitCredit", 'D', false);
	}

	/**
	 * Returns total for Payment/Value amounts AMOUNT
	 */
	public double getTotalPreviousPaymentValueAmounts() {
		// Overpayment rows are matched on the delivery-to customer rather than the billing
		// customer.
		double totalPrevPaymount = getTotalOpenInvoice("overPayment", true, true);
		// The result is always returned as a non-negative value, for example -45.5 becomes 45.5.
		if (totalPrevPaymount < 0) { // INVERT THE VALUE
			totalPrevPaymount = totalPrevPaymount * -1;
		}
		return totalPrevPaymount;
	}

	/**
	 * This method is used in multiple places to get different totals
	 */
	public double getTotalOpenInvoice(String column, Object value, boolean byDeliveryTo) {
		List<OpenInvoiceDTO> invoices = null;
		try {
			QueryBuilder<OpenInvoiceDTO, Long> queryBuilder = queryBuilder();

			Where<OpenInvoiceDTO, Long> where = queryBuilder.where();

			String columnName = "customer_id";
			if (byDeliveryTo) {
				columnName = "deltocustomer_id";
			}

			where.eq(columnName, RouteAssistantApp.getCurrentCustomerID()).and().eq(column, value);

			invoices = queryBuilder.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// Returns 0 when there are no rows or the query fails, so an error looks the same as a
		// zero balance.
		double sumTotal = 0;
		if (invoices != null && !invoices.isEmpty()) {
			for (OpenInvoiceDTO openInvoiceDTO : invoices) {
				// Every row is added through Utils.sumDoubles rather than with a plain +.
				sumTotal = Utils.sumDoubles(sumTotal, openInvoiceDTO.getOpenAmount());
			}
		}

		return sumTotal;
	}

}
