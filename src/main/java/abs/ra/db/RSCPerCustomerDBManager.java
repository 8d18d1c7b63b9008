/*
 * Answers yes/no questions about the rows that link customers to contracts: whether any exist for
 * a given customer, and whether the current customer's linked contracts allow billing, logistics
 * or insurance edits. The three editable checks share one shape. Each filters links by the current
 * customer ID, joins the contract query builder taken from DatabaseHelper, and returns true as
 * soon as one contract has its flag set. Errors are logged and swallowed, so every method returns
 * a plain boolean.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RSCPerCustomerDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RSCPerCustomerDBManager extends RaBaseDaoImpl<RSCPerCustomerDTO, Long> {

	public static final String TAG = RSCPerCustomerDBManager.class.getName();

	public RSCPerCustomerDBManager(Class<RSCPerCustomerDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public RSCPerCustomerDBManager(ConnectionSource connectionSource, Class<RSCPerCustomerDTO> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Verifies if there are records for the given customer
	 */
	public boolean existRecordsForCustomer(long customerId) {
		boolean exist = false;

		try {
			QueryBuilder<RSCPerCustomerDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customer_id", customerId);

			// Counts rows in the database instead of loading them. A failed query leaves exist
			// false.
			long countOf = queryBuilder.countOf();
			exist = (countOf > 0);
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return exist;
	}

	/**
	 * Checks if current customer has contracts where billing is editable
	 */
	public boolean isBillingEditable() {
		try {
			QueryBuilder<RSCPerCustomerDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customer_id", RouteAssistantApp.getCurrentCustomerID());

			// The join limits the results to link rows that have a matching contract row.
			List<RSCPerCustomerDTO> rscPerCustomers = queryBuilder.join(
					DatabaseHelper.getInstance().getContractDBManager().queryBuilder()).query();

			if (rscPerCustomers != null && !rscPerCustomers.isEmpty()) {
				for (RSCPerCustomerDTO rscPerCustomer : rscPerCustomers) {
					if (rscPerCustomer.getContractDTO().isBillingEditable()) {
						return true;
					}
				}

				// Reached only when rows exist and none has the flag set, so false means every
				// linked contract forbids billing edits.
				return false;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// With no linked contracts, or when the query throws, the check falls back to true and
		// editing stays allowed. The logistics and insurance checks below follow the same rule.
		return true;
	}

	/**
	 * Checks if current customer has contracts where logistic is editable
	 */
	public boolean isLogisticEditable() {
		try {
			QueryBuilder<RSCPerCustomerDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customer_id", RouteAssistantApp.getCurrentCustomerID());

			List<RSCPerCustomerDTO> rscPerCustomers = queryBuilder.join(
					DatabaseHelper.getInstance().getContractDBManager().queryBuilder()).query();

			if (rscPerCustomers != null && !rscPerCustomers.isEmpty()) {
				for (RSCPerCustomerDTO rscPerCustomer : rscPerCustomers) {
					if (rscPerCustomer.getContractDTO().isLogisticsEditable()) {
						return true;
					}
				}

				return false;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return true;
	}

	/**
	 * Checks if current customer has contracts where insurance is editable
	 */
	public boolean isInsuranceEditable() {
		try {
			QueryBuilder<RSCPerCustomerDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customer_id", RouteAssistantApp.getCurrentCustomerID());

			List<RSCPerCustomerDTO> rscPerCustomers = queryBuilder.join(
					DatabaseHelper.getInstance().getContractDBManager().queryBuilder()).query();

			if (rscPerCustomers != null && !rscPerCustomers.isEmpty()) {
				for (RSCPerCustomerDTO rscPerCustomer : rscPerCustomers) {
					if (rscPerCustomer.getContractDTO().isInsuranceEditable()) {
						return true;
					}
				}

				return false;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return true;
	}
}
