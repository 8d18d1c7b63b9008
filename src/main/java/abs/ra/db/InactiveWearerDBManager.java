/*
 * Inactive wearer records are checked for a wearer number that is already in use among active rows
 * for a customer, and the active flag on every row can be cleared in bulk. Errors are logged and
 * treated as "not in use".
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.InactiveWearerDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class InactiveWearerDBManager extends RaBaseDaoImpl<InactiveWearerDTO, Long> {
	private static final String TAG = InactiveWearerDBManager.class.getName();
	public InactiveWearerDBManager(ConnectionSource connectionSource, Class<InactiveWearerDTO> clazz)
			throws SQLException {
		super(connectionSource, clazz);
	}
	
	public InactiveWearerDBManager(Class<InactiveWearerDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public boolean isWearerNumberAlreadyInUseForInactiveWearers(long customerID, long wearerNumber) {
		try {
			QueryBuilder<InactiveWearerDTO, Long> queryBuilder = queryBuilder();
			// Only rows that are still active count. The result is true when at least one row
			// matches customer, wearer number and activeYN, and false on no match or on an
			// exception.
			queryBuilder.where().eq("customerId", customerID)
			.and().eq("wearerNumber", wearerNumber)
			.and().eq("activeYN", true);
			List<InactiveWearerDTO> selectedWearers = queryBuilder.query();
			if (selectedWearers != null && !selectedWearers.isEmpty()) {
				return true;
			}
		} catch (Exception ex) {
			RaLog.e(TAG, "", ex);
		}
		return false;
	}
	
	public void inactivateAllRecords() {
		try {
			final String inactivateAllRecords = "update InactiveWearerDTO set ActiveYN = ?";
			// Sets ActiveYN to "0" on every inactive wearer row in one statement.
			updateRaw(inactivateAllRecords, "0");
		} catch (Exception ex) {
			RaLog.e(TAG, "", ex);
		}
	}
}
