package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for invoices. Every query catches its own exceptions, logs them and returns null,
 * false or zero instead of throwing, so failures show up to callers only as empty results.
 */
public class InvoiceDBManager extends RaBaseDaoImpl<InvoiceDTO, Long> {
	private static final String TAG = InvoiceDBManager.class.getCanonicalName();

	/**
	 * Initializes a new instance of {@link InvoiceDBManager} class
	 * 
	 * @param dataClass Data class
	 * @throws SQLException
	 */
	public InvoiceDBManager(Class<InvoiceDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Initializes a new instance of {@link InvoiceDBManager} class
	 * 
	 * @param connectionSource Connection source
	 * @throws SQLException Use to indicate generic Sql exception
	 */
	public InvoiceDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InvoiceDTO.class);
	}

	/**
	 * Get all the invoices for a given stop
	 * 
	 * @param stopId Stop ID
	 * @return List of Invoices for a given stop or null if there were
	 *         exceptions during the query
	 */
	public List<InvoiceDTO> getAllInvoicesPerStop(long stopId) {
		// Stays null when the query throws, whereas a stop with no invoices gives an empty list,
		// so callers must handle both.
		List<InvoiceDTO> invoiceList = null;

		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilder = this.queryBuilder();
			queryBuilder.where().eq("stopDto_id", stopId);
			invoiceList = queryBuilder.query();
		} catch (Exception exception) {
			RaLog.e(TAG, "Exception during getAllInvoicesPerStop called for stop " + stopId, exception);
		}

		return invoiceList;
	}

	/**
	 * Get all the invoices with the lock flag off for a given stop
	 * 
	 * @param stopId Stop ID
	 * @return List of Invoices for a given stop or null if there were
	 *         exceptions during the query
	 */
	public List<InvoiceDTO> getAllInvoicesUnLockedPerStop(long stopId) {
		List<InvoiceDTO> invoiceList = null;

		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilder = this.queryBuilder();
			// Only the lock flag is tested here, so settled and not settled invoices are both
			// returned as long as the flag is off.
			queryBuilder.where().eq("stopDto_id", stopId).and().eq("lockAndAutoSettleOnRAB", false);
			invoiceList = queryBuilder.query();
		} catch (Exception exception) {
			RaLog.e(TAG, "Exception during getAllInvoicesUnLockedPerStop called for stop " + stopId, exception);
		}

		return invoiceList;
	}

	/**
	 * Get all the invoices that are with NOT SETTLED status and the lock flag
	 * ON for a given stop
	 * 
	 * @param stopId Stop ID
	 * @return List of Invoices for a given stop or null if exception during
	 *         query
	 */
	public List<InvoiceDTO> getAllInvoicesNotSettledLockedPerStop(long stopId) {
		List<InvoiceDTO> invoiceList = null;

		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilder = this.queryBuilder();
			// Status 0 is the not settled value in these queries and status 1 the settled value,
			// as in countInvoicesSettledByStop.
			queryBuilder.where()
						.eq("stopDto_id", stopId)
						.and()
						.eq("status", 0)
						.and()
						.eq("lockAndAutoSettleOnRAB", true);
			invoiceList = queryBuilder.query();
		} catch (Exception exception) {
			RaLog.e(TAG, "Exception during getAllInvoicesNotSettledLockedPerStop called for Stop "
						+ stopId, exception);
		}

		return invoiceList;
	}

	/**
	 * Get the first invoice entry for a given stop
	 * 
	 * @param stopId Stop ID
	 * @return An instance of {@link InvoiceDTO} representing an invoice entry
	 *         for a given stop
	 */
	public InvoiceDTO getInvoicePerStop(long stopId) {

		InvoiceDTO dto = null;

		try {
			// Retrieve the first invoice for a given stop
			QueryBuilder<InvoiceDTO, Long> queryBuilder = this.queryBuilder();
			queryBuilder.where().eq("stopDto_id", stopId);
			// No ordering is set, so which invoice comes first is left to the database.
			dto = queryBuilder.queryForFirst();
		} catch (Exception exception) {
			RaLog.e(TAG, "Exception during getInvoicePerStop for Stop " + stopId, exception);
		}

		return dto;
	}

	/**
	 * Check if a given stop has at least one invoice that needs a COD amount
	 * 
	 * @param stopId Stop ID
	 * @return TRUE if there is at least one invoice requiring COD
	 */
	public boolean hasCOD(long stopId) {
		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilderInvoice = this.queryBuilder();
			queryBuilderInvoice.where()
									.eq("stopDto_id", stopId)
									.and()
									.eq("paymentType", 1);

			long count = queryBuilderInvoice.countOf();
			// Only existence matters; any count of one or more COD invoices (paymentType 1) on the
			// stop yields true, and errors also yield false.
			if (count >= 1) {
				return true;
			}
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during method hasCOD ", exception);
		}
		return false;
	}

	@Override
    public Dao.CreateOrUpdateStatus createOrUpdate(InvoiceDTO data) {
        try
        {
        	if(data.getInvoiceLinesArray()!=null){
        		// Invoice lines are appended, not replaced, so saving the same DTO twice with its
        		// array still set adds the array's lines to the collection a second time.
        		data.getInvoiceLines().addAll(data.getInvoiceLinesArray());
        	}
            return super.createOrUpdate(data);
        } catch (Exception e) {
            RaLog.e(TAG, "Exception during createOrUpdate ", e);
            // Failure is reported as a status with created and updated both false and zero rows
            // changed, so callers must check the status, not expect an exception.
            return new Dao.CreateOrUpdateStatus(false, false, 0);
        }
    }

	/**
	 * Return the number of invoice per stop with the status not settled and the
	 * lock flag OFF
	 * 
	 * @param stopId Stop ID
	 * @return Number of entries for a given stop id with status NOT SETTLED and
	 *         lock flag OFF
	 */
	public long countInvoicesNotSettledUnLockedByStop(long stopId) {
		// Starts at zero so an error during the count is reported as no matching invoices.
		long count = 0;
		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilderInvoice = this.queryBuilder();
			queryBuilderInvoice.where()
								.eq("stopDto_id", stopId)
								.and()
								.eq("status", 0)
								.and()
								.eq("lockAndAutoSettleOnRAB", false);
			count = queryBuilderInvoice.countOf();
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during countInvoicesNotSettledUnLockedByStop for Stop " + stopId,
					exception);
		}

		return count;
	}

	/**
	 * Get the first invoice found with the status NOT SETTLED and the lock
	 * flag OFF
	 * 
	 * @param stopId Stop ID
	 * @return An instance of {@link InvoiceDTO} for a given stop id with status
	 *         NOT SETTLED or null if there are no such entries for a given
	 *         stop id
	 */
	public InvoiceDTO getNotSettledInvoicePerStop(long stopId) {
		InvoiceDTO dto = null;

		try {
			// Retrieve the first invoice for a given stop
			QueryBuilder<InvoiceDTO, Long> queryBuilder = this.queryBuilder();
			queryBuilder.where()
						.eq("stopDto_id", stopId)
						.and()
						.eq("status", 0)
						.and()
						.eq("lockAndAutoSettleOnRAB", false);

			// Returns null both when no invoice matches and when the query fails; callers cannot
			// tell the two apart.
			dto = queryBuilder.queryForFirst();
		} catch (Exception exception) {
			RaLog.e(TAG, "Exception during getNotSettledInvoicePerStop for Stop " + stopId, exception);
		}

		return dto;
	}

	/**
	 * Return the number of invoice per stop with SETTLED status
	 * 
	 * @param stopId Stop ID
	 * @return Number of entries (invoices) for a given stop id with status
	 *         SETTLED
	 */
	public long countInvoicesSettledByStop(long stopId) {
		long count = 0;
		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilderInvoice = this.queryBuilder();
			queryBuilderInvoice.where()
								.eq("stopDto_id", stopId)
								.and()
								.eq("status", 1);
			count = queryBuilderInvoice.countOf();
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during countInvoicesSettledByStop for Stop " + stopId, exception);
		}

		return count;
	}

	/**
	 * Getting the sum of the prebilled amount for a given stop
	 * 
	 * @param stopId Stop ID
	 * @return Sum of the prebilledAmount for a given stop Id or 0.0
	 */
	public double computePrebilledAmountPerStop(long stopId) {
		double prebilledAmount = 0.0;

		try {
			QueryBuilder<InvoiceDTO, Long> invoiceDbQueryBuilder = this.queryBuilder();
			// The raw select returns one column read as DOUBLE; a stop with no invoices gives a
			// null SUM, and the value is then rounded to the app's amount decimal count.
			invoiceDbQueryBuilder.selectRaw("SUM(prebilledAmount) AS total");
			invoiceDbQueryBuilder.where().eq("stopDto_id", stopId);

			GenericRawResults<Object[]> prebilledAmountGenericRawRes = queryRaw(
						invoiceDbQueryBuilder.prepareStatementString(),
						new DataType[] { DataType.DOUBLE });
			// Any failure, including in the rounding step, leaves the result at 0.0, so a zero
			// total cannot be told apart from an error.
			prebilledAmount = Utils.round(
						getDoubleValueFromGenericRawResultsDouble(prebilledAmountGenericRawRes),
						RouteAssistantApp.getNoOfAmountDecimals());
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during computePrebilledAmountPerStop", exception);
		}

		return prebilledAmount;
	}

	/**
	 * Getting the sum of the prebilled amount for a given route
	 * 
	 * @param routeID Route ID
	 * @return Sum of the prebilledAmount for a given route Id or 0.0
	 */
	public double computePrebilledAmountPerRoute(long routeID) {
		double prebilledAmount = 0.0;

		try {
			// Add the invoiceDb table
			QueryBuilder<InvoiceDTO, Long> invoiceDbQueryBuilder = this.queryBuilder();
			// Additional tables needed to make the query
			QueryBuilder<StopDTO, Long> stopDbQueryBuilder = DatabaseHelper	.getInstance()
																			.getStopDbMgr()
																			.queryBuilder();
			stopDbQueryBuilder.where().eq("routeDto_id", routeID);
			invoiceDbQueryBuilder.selectRaw("SUM(prebilledAmount) AS total");
			// The join limits the sum to invoices whose stop belongs to the route. Unlike the
			// per-stop and other per-route sums, this total is returned without rounding to the
			// configured number of decimals.
			invoiceDbQueryBuilder.join(stopDbQueryBuilder);
			GenericRawResults<Object[]> prebilledAmountRawRes = queryRaw(
																		invoiceDbQueryBuilder.prepareStatementString(),
																		new DataType[] { DataType.DOUBLE });
			prebilledAmount = getDoubleValueFromGenericRawResultsDouble(prebilledAmountRawRes);
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during computePrebilledAmountPerRoute", exception);
		}

		return prebilledAmount;
	}

	/**
	 * Getting the sum of the undeliverable amount for a given route
	 * 
	 * @param routeID Route ID
	 * @return Sum of the undeliverable amount for a given route ID or 0.0
	 */
	public double computeUndeliverableAmountPerRoute(long routeID) {
		double undeliverableAmount = 0.0;

		try {
			QueryBuilder<InvoiceDTO, Long> invoiceDbQueryBuilder = this.queryBuilder();

			// Check for the Undeliverable status only in the stops table
			QueryBuilder<StopDTO, Long> stopDbQueryBuilder = DatabaseHelper	.getInstance()
																			.getStopDbMgr()
																			.queryBuilder();
			// Status 2 is tested on the stop table, not the invoice table, so every invoice of a
			// matching stop counts in full whatever its own status.
			stopDbQueryBuilder.where()
								.eq("routeDto_id", routeID)
								.and()
								.eq("status", 2);
			invoiceDbQueryBuilder.selectRaw("SUM(prebilledAmount) AS total");

			invoiceDbQueryBuilder.join(stopDbQueryBuilder);
			GenericRawResults<Object[]> undeliveredAmountRawRes = queryRaw(
																			invoiceDbQueryBuilder.prepareStatementString(),
																			new DataType[] { DataType.DOUBLE });
			undeliverableAmount = Utils.round(
								getDoubleValueFromGenericRawResultsDouble(undeliveredAmountRawRes),
								RouteAssistantApp.getNoOfAmountDecimals());
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during computeUndeliverableAmountPerRoute", exception);
		}

		return undeliverableAmount;
	}

	/**
	 * Getting the Original actual pay this amount per route
	 * 
	 * @param routeID Route ID
	 * @return Original actual pay this amount per route or 0.0
	 */
	public double computeOriginalPayThisAmountPerRoute(long routeID) {
		double originalPayThisAmount = 0.0;

		try {

			QueryBuilder<InvoiceDTO, Long> invoiceDbQueryBuilder = this.queryBuilder();

			// Additional tables needed to make the query
			QueryBuilder<StopDTO, Long> stopDbQueryBuilder = DatabaseHelper	.getInstance()
																			.getStopDbMgr()
																			.queryBuilder();
			stopDbQueryBuilder.where().eq("routeDto_id", routeID);
			invoiceDbQueryBuilder.selectRaw("SUM(payThisAmount) AS total");
			// Only COD invoices
			invoiceDbQueryBuilder.where().eq("paymentType", 1);

			// The where on paymentType stays on the invoice query and the route filter comes in
			// through the join, so both must hold: only COD invoices of stops on the route are
			// summed.
			invoiceDbQueryBuilder.join(stopDbQueryBuilder);
			GenericRawResults<Object[]> payThisAmountRawRes = queryRaw(invoiceDbQueryBuilder.prepareStatementString(),
								new DataType[] { DataType.DOUBLE });
			originalPayThisAmount = Utils.round(
						getDoubleValueFromGenericRawResultsDouble(payThisAmountRawRes),
						RouteAssistantApp.getNoOfAmountDecimals());
		} catch (Exception exception) {
			RaLog.e(TAG, "exception during computeOriginalPayThisAmountPerRoute", exception);
		}

		return originalPayThisAmount;
	}

	/**
	 * Get the invoice of type 1 with the lowest invoice number for the current stop
	 * 
	 * @return The first matching invoice or null
	 */
	public InvoiceDTO getFirstGeneratedInvoiceForCurrentStop() {
		InvoiceDTO toRet = null;
		try {
			QueryBuilder<InvoiceDTO, Long> queryBuilder = queryBuilder();
			Where<InvoiceDTO, Long> where = queryBuilder.where();
			where.eq("invoiceType", 1);
			where.eq("stopDto_id", RouteAssistantApp.getCurrentStopID());
			where.and(2);
			// Ascending order makes queryForFirst return the lowest invoice number; without it the
			// row returned is whatever the database yields first.
			queryBuilder.orderBy("invoiceNumber", true);
			toRet = queryBuilder.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, "", e);
		}
		return toRet;
	}
}
