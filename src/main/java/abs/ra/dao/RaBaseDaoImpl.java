package abs.ra.dao;

import abs.ra.RaLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The base of the app's DB managers. The DAO calls that the app makes without catching
 * SQLException are overridden here to log the failure and return null, 0 or nothing instead.
 */
public class RaBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

	private static final String TAG = RaBaseDaoImpl.class.getName();

	protected RaBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}

	protected RaBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	@Override
	public T queryForId(ID id) {
		try {
			return super.queryForId(id);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	@Override
	public List<T> queryForAll() {
		try {
			return super.queryForAll();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(T data) {
		try {
			return super.createOrUpdate(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	@Override
	public int update(T data) {
		try {
			return super.update(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return 0;
		}
	}

	@Override
	public int refresh(T data) {
		try {
			return super.refresh(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return 0;
		}
	}

	@Override
	public int delete(T data) {
		try {
			return super.delete(data);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return 0;
		}
	}

	@Override
	public int deleteById(ID id) {
		try {
			return super.deleteById(id);
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return 0;
		}
	}

	/** Empties the table. */
	public void deleteAllRecords() {
		try {
			deleteBuilder().delete();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
	}

	/** Creates or updates every record in one batch. */
	public void createOrUpdateListOfRecordsInBatch(List<T> records) {
		try {
			callBatchTasks(() -> {
				for (T record : records) {
					super.createOrUpdate(record);
				}
				return null;
			});
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	/** Updates every record in one batch. */
	public void updateListOfRecordsInBatch(List<T> records) {
		try {
			callBatchTasks(() -> {
				for (T record : records) {
					update(record);
				}
				return null;
			});
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	/** The first column of the first row of a one-value query (a SUM), 0 when it is empty or null. */
	public double getDoubleValueFromGenericRawResultsDouble(GenericRawResults<Object[]> results) throws SQLException {
		Object[] row = results.getFirstResult();
		return row == null || row[0] == null ? 0 : ((Number) row[0]).doubleValue();
	}
}
