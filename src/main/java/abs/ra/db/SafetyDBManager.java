/*
 * Stores, updates, counts and removes SafetyDTO rows through ORMLite, mostly filtered by the
 * routeDto_id column; SQL errors are logged and replaced by null, 0 or no action.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.SafetyDTO;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class SafetyDBManager extends BaseDaoImpl<SafetyDTO, Long> {

    public SafetyDBManager(Class<SafetyDTO> dataClass) throws SQLException {
		super(dataClass);
	}

    public SafetyDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SafetyDTO.class);
    }
    
    public List<SafetyDTO> getAllSafetys() {
        List<SafetyDTO> safetyChecks = null;
        try {
            safetyChecks = queryForAll();
        } catch (SQLException e) {
        	RaLog.e(SafetyDBManager.class.getName(), "exception during getAllSafetys", e);
        }
        return safetyChecks;
    }

    /**
     * The query runs twice and the returned list comes from the second run, which adds ascending
     * ordering by code. If the second run throws, the unordered first result is returned; if the
     * first throws, null.
     */
    public List<SafetyDTO> getAllSafetyChecksForRoute(long routeId) {
		List<SafetyDTO> result = null;
		try {
			QueryBuilder<SafetyDTO, Long> safetyBuilder = queryBuilder();
			Where<SafetyDTO, Long> where = safetyBuilder.where();
			where.eq("routeDto_id", routeId);
			result = safetyBuilder.query();

			safetyBuilder.orderBy("code", true);
			result = safetyBuilder.query();
		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during getAllSafetyChecksForRoute", e);
		}

		return result;
    }

    public void addSafety(SafetyDTO safety) {
        try {
			create(safety);
		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during addSafety", e);
		}
    }

	/**
	 * Updates each item separately, so a failed update is logged and the rest still proceed; rows
	 * are matched by id and not created when missing.
	 */
	public void storeSafetyChecks(List<SafetyDTO> safetyDTOs) {

		for (SafetyDTO dto : safetyDTOs) {
			updateSafety(dto);
		}

	}

	public void updateSafety(SafetyDTO safety) {
        try {
			update(safety);
		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during updateRoute", e);
		}
	}

    /**
     * Empties the whole table through TableUtils, using the connection source from DatabaseHelper
     * rather than a DAO method.
     */
    public void removeAllSafetys() {
        try {
            TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), SafetyDTO.class);
        } catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during removeAllSafetys", e);
        }
    }


	/**
	 * Deletes every row whose routeDto_id matches in one statement; matching no rows is not an
	 * error.
	 */
	public void removeAllSafetyChecksForRoute(long routeId) {
		try {

			DeleteBuilder<SafetyDTO, Long> deleteBuilder = deleteBuilder();
			Where<SafetyDTO, Long> safetyDTOLongWhere = deleteBuilder.where();
			safetyDTOLongWhere.eq("routeDto_id", routeId);
			deleteBuilder.delete();

		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during removeAllSafetyChecksForRoute", e);
		}
	}


	/**
	 * Null when no row has this id or the lookup fails.
	 */
	public SafetyDTO getSafetyInfoByID(long safetyID) {
		try {
			return queryForId(safetyID);
		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "", e);
		}
		return null;
	}


	/**
	 * Counts in SQL without loading rows; returns 0 both when none exist and when the count fails.
	 */
	public long countSafetyChecksForRoute(long routeId) {
		long count = 0;
		try {
			QueryBuilder<SafetyDTO, Long> safetyBuilder = queryBuilder();
			Where<SafetyDTO, Long> where = safetyBuilder.where();
			where.eq("routeDto_id", routeId);
			count = safetyBuilder.countOf();
		} catch (SQLException e) {
			RaLog.e(SafetyDBManager.class.getName(), "exception during method hasSafetyChecksForRoute ", e);
		}
		return count;
	}
}
