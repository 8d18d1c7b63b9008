/*
 * Holds the first delivery schemes: inactivateAllRecords marks all of them inactive during a sync,
 * and getAllActiveFirstDeliverySchemes lists the ones still active, sorted by code. Failures are
 * logged rather than thrown.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.FirstDeliverySchemeDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FirstDeliverySchemeDBManager extends
		RaBaseDaoImpl<FirstDeliverySchemeDTO, Long> {

	public FirstDeliverySchemeDBManager(Class<FirstDeliverySchemeDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public FirstDeliverySchemeDBManager(
			ConnectionSource connectionSource,
			Class<FirstDeliverySchemeDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	private static final String TAG = FirstDeliverySchemeDBManager.class.getName();
	
	/**
	 * This method is used on synch, setting all first delivery scheme as inactive.
	 */
	public void inactivateAllRecords () {
		try {
			// Every scheme is set to Active 0, with no route or customer filter.
			updateRaw("update FirstDeliverySchemeDTO "
					+ "set Active = ?",
					String.valueOf(0));
		} catch (Exception e) {
			RaLog.e(CustomerProductDBManager.class.getName(), "", e);
		}
	}

	/**
	 * Method responsible to retrieve all active First Delivery Schemes ordered by code.
	 * 
	 * @return First Delivery Schemes
	 */
	public List<FirstDeliverySchemeDTO> getAllActiveFirstDeliverySchemes() {
		List<FirstDeliverySchemeDTO> firstDeliverySchemeDTOList = null;
		try {
			QueryBuilder<FirstDeliverySchemeDTO, Long> queryBuilder = queryBuilder();
			// An empty list means no active schemes; null means the query failed.
			queryBuilder.where()
					    .eq("active", true); 
			queryBuilder.orderBy("code", true);
			firstDeliverySchemeDTOList = queryBuilder.query();

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return firstDeliverySchemeDTOList;

	}
}
