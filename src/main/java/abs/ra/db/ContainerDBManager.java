package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContainerDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for the known containers, found by their ID code.
 */
public class ContainerDBManager extends RaBaseDaoImpl<ContainerDTO, Long> {

	public static final String TAG = ContainerDBManager.class.getName();

	public ContainerDBManager(Class<ContainerDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public ContainerDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContainerDTO.class);
	}

	/**
	 * The container with this ID code that belongs to the customer, or null.
	 */
	public ContainerDTO getContainerByIDCodeForCustomer(String idCode, long customerId) {
		try {
			return queryBuilder().where().eq("idCode", idCode).and().eq("customerID", customerId).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * The first container with this ID code, whatever its customer, or null.
	 */
	public ContainerDTO getContainerByIDCode(String idCode) {
		try {
			return queryBuilder().where().eq("idCode", idCode).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return null;
	}
}
