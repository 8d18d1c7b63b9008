/*
 * Flag records are read and bulk-updated through the ORMLite DAO base class. One method clears the
 * active flag on every row, and another selects the rows of one flag type that match a given
 * active flag. Both methods log errors and swallow them instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.FlagDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FlagDBManager extends RaBaseDaoImpl<FlagDTO, Long> {
	private static final String TAG = FlagDBManager.class.getName();

	public FlagDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, FlagDTO.class);
	}

	public FlagDBManager(Class<FlagDTO> flagDtoClass) throws SQLException {
		super(flagDtoClass);
	}

	public void inactivateAllRecords() {
		try {
			final String command = "update FlagDTO set ActiveYN = ?";
			// "0" is bound to the single placeholder and the statement has no WHERE clause, so
			// every flag row is changed in one statement.
			updateRaw(command, "0");
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
	}

	public List<FlagDTO> getFlagsForSpecificType(int typeOfFlags, boolean isActiveRecordsOrHistory) {
		List<FlagDTO> listFlagsForSpecificType = null;
		try {
			QueryBuilder<FlagDTO, Long> queryBuilderFlagDTOs = queryBuilder();
			queryBuilderFlagDTOs.where().eq("flagType", typeOfFlags).and().eq("activeYN",
					isActiveRecordsOrHistory);
			listFlagsForSpecificType = queryBuilderFlagDTOs.query();
		} catch (SQLException ex) {
			RaLog.e(TAG, ex);
		}
		// Null, not an empty list, when the query throws, so callers must check for null.
		return listFlagsForSpecificType;
	}
}
