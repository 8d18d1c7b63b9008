/*
 * Fetches the complete-delivery-frequency rows that belong to one contract product, matched by its
 * contractProd_id column. There are two lookups. One sorts by delivery frequency in ascending
 * order and returns null on failure. The other uses the DAO's queryForEq with no ordering and
 * returns an empty list on failure. Both log through DatabaseHelper's tag.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RSContractProdComplDelFreqDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RSContractProdComplDelFreqDBManager extends RaBaseDaoImpl<RSContractProdComplDelFreqDTO, Long> {

	public RSContractProdComplDelFreqDBManager(Class<RSContractProdComplDelFreqDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public RSContractProdComplDelFreqDBManager(ConnectionSource connectionSource,
			Class<RSContractProdComplDelFreqDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Get list of available contract product complete delivery frequency
	 * 
	 * @param contractProductId
	 *            Contract product ID
	 * 
	 * @return List<RSContractProdComplDelFreqDTO>
	 */
	public List<RSContractProdComplDelFreqDTO> getContractProdComplDelFreqs(long contractProductId) {
		List<RSContractProdComplDelFreqDTO> contractProdComplDelFreqs = null;
		try {
			QueryBuilder<RSContractProdComplDelFreqDTO, Long> queryBuilder = queryBuilder();

			queryBuilder.where().eq("contractProd_id", contractProductId);
			// Ascending order puts the smallest deliveryFrequency first.
			queryBuilder.orderBy("deliveryFrequency", true);

			contractProdComplDelFreqs = queryBuilder.query();
		} catch (Exception e) {
			// The result stays null on error, so callers must check for null.
			RaLog.e(DatabaseHelper.TAG, "", e);
		}

		return contractProdComplDelFreqs;
	}

	/**
	 * Get all the complete frequency contract list
	 * 
	 * @param contractProductId
	 *            Contract product ID
	 * 
	 * @return List<RSContractProdComplDelFreqDTO>
	 */
	public List<RSContractProdComplDelFreqDTO> getDeliveryFrequencyComplContractList(long contractProductId) {
		List<RSContractProdComplDelFreqDTO> deliveryFrequencyContractList = new ArrayList<RSContractProdComplDelFreqDTO>();
		try {
			// Returns the same rows as getContractProdComplDelFreqs, but in whatever order the
			// database yields them.
			deliveryFrequencyContractList = queryForEq("contractProd_id", contractProductId);
		} catch (Exception e) {
			RaLog.e(DatabaseHelper.TAG, "", e);
		}

		return deliveryFrequencyContractList;
	}
}
