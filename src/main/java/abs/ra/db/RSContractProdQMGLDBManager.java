/*
 * Reads the contract product QMGL row identified by a contract QM group id and a contract product
 * id. The second method works out those two ids for an invoice line: it loads the customer product
 * and the customer through DatabaseHelper's other managers, then delegates to the first method.
 * Both log errors through RaLog and return null when no row is found or a step fails.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RSContractProdQMGLDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RSContractProdQMGLDBManager extends RaBaseDaoImpl<RSContractProdQMGLDTO, Long> {

	private static final String TAG = RSContractProdQMGLDBManager.class.getName();

	public RSContractProdQMGLDBManager(Class<RSContractProdQMGLDTO> modelClass) throws SQLException {
		super(modelClass);
	}

	/**
	 * The model class is fixed here, so callers pass only the connection source.
	 */
	public RSContractProdQMGLDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, RSContractProdQMGLDTO.class);
	}

	/**
	 * Retrieve contract product quality management group limit based on the
	 * contract quality management group and the contract product
	 * 
	 * @param contractQMGroupId
	 *            contract quality management group id
	 * @param contractProdId
	 *            contract product id
	 * @return fetched contract product quality management group limit object.
	 */
	public RSContractProdQMGLDTO retrieveContractProdQMGroupLimit(long contractQMGroupId, long contractProdId) {
		RSContractProdQMGLDTO contrProdQMGroupLimit = null;

		try {
			QueryBuilder<RSContractProdQMGLDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("contractQMGroupId", contractQMGroupId).and()
					.eq("contractProd_id", contractProdId);
			// Takes the first matching row and leaves the result null when none matches.
			contrProdQMGroupLimit = queryBuilder.queryForFirst();

		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}

		return contrProdQMGroupLimit;
	}

	public RSContractProdQMGLDTO retrieveContractProdQMGroupLimitForWearerInventory(long custId, InvoiceLineDTO invLine) {
		try {
			CustomerProductDTO cp = DatabaseHelper.getInstance().getCustProdDBMgr().getCustomerProduct(custId, invLine);
			CustomerDTO cust = DatabaseHelper.getInstance().getCustomerDBManager().queryForId(custId);
			DatabaseHelper.getInstance().getCustomerDBManager().refresh(cust);
			// A contract product id of 0 means the customer product is not tied to a contract
			// product, so no lookup is made and null is returned.
			if (cp != null && cust != null && cp.getContractProductId() != 0) {
				return retrieveContractProdQMGroupLimit(cust.getContractQMGroupId(), cp.getContractProductId());
			}
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}
}
