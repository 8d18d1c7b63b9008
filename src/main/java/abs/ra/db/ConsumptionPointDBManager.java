package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ConsumptionPointDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the customers' consumption points.
 */
public class ConsumptionPointDBManager extends RaBaseDaoImpl<ConsumptionPointDTO, Long> {

	public static final String TAG = ConsumptionPointDBManager.class.getName();

	public ConsumptionPointDBManager(Class<ConsumptionPointDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public ConsumptionPointDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ConsumptionPointDTO.class);
	}

	/**
	 * The customer's consumption points by number; an empty list when there are none or the query
	 * fails.
	 */
	public List<ConsumptionPointDTO> getAllConsumptionPointsPerCustomer(long customerId) {
		List<ConsumptionPointDTO> list = new ArrayList<>();
		try {
			list = queryBuilder().orderBy("consPointNr", true).where().eq("customerID", customerId).query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return list;
	}
}
