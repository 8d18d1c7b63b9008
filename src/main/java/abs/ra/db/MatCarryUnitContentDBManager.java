/*
 * Reads and removes content rows that tie mats (matID) to a carry unit and a stop, each with a
 * status. Only status 0 rows are returned, both as a unit's current content and as the mats still
 * to deliver at a stop. Failures are logged; the list queries then return an empty list and the
 * single lookup returns null.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.MatCarryUnitContentDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MatCarryUnitContentDBManager extends RaBaseDaoImpl<MatCarryUnitContentDTO, Long> {

	private static final String TAG = MatCarryUnitContentDBManager.class.getName();

	public MatCarryUnitContentDBManager(Class<MatCarryUnitContentDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public MatCarryUnitContentDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MatCarryUnitContentDTO.class);
	}

	/**
	 * Removes all content rows of the unit whatever their status, unlike the listing below, which
	 * sees only status 0.
	 */
	public void deleteAllRecordsForMatCarryUnit(long matCarryUnitID) {
		try {
			StringBuilder sqlQuery =
				new StringBuilder("DELETE FROM MatCarryUnitContentDTO\n")
				.append(" WHERE matCarryUnitID = ?");
			
			updateRaw(sqlQuery.toString(), String.valueOf(matCarryUnitID));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	public List<MatCarryUnitContentDTO> getMatCarryUnitContentListForMatCarryUnit(long matCarryUnitID) {
		List<MatCarryUnitContentDTO> result = new ArrayList<MatCarryUnitContentDTO>();
		
		try {
			// Replaces the empty list made above, so a failed query still returns an empty list
			// rather than null.
			result = queryBuilder()
					.where()
						.eq("matCarryUnitID", matCarryUnitID)
						.and()
						.eq("status", 0)
					.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return result;
	}

	/**
	 * If a mat has several content rows, only the first one returned is used.
	 */
	public MatCarryUnitContentDTO getRecordByMatID(long matID) {
		try {
			return queryBuilder().where()
					.eq("matID", matID)
				.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * Deletes every content row for the mat, across all units and statuses.
	 */
	public void removeMatCarryUnitContentByMatID(long matID) {
		try {
			DeleteBuilder<MatCarryUnitContentDTO, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("matID", matID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
	}

	public List<MatCarryUnitContentDTO> getMatsToBeDelivered(long stopID) {
		try {
			return queryBuilder()
					.where()
						.eq("stopID", stopID)
						.and()
						.eq("status", 0)
					.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return new ArrayList<MatCarryUnitContentDTO>();
		}
	}


}
