/*
 * Reads the device preferences table, returning either its first row as an object or its app
 * version as a plain number.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.DevicePreferences;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DevicePreferencesDBManager extends RaBaseDaoImpl<DevicePreferences, Long>{
	
	public DevicePreferencesDBManager(Class<DevicePreferences> dataClass)throws SQLException {
		super(dataClass);
	}
	
	public DevicePreferencesDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DevicePreferences.class);
	}
	
	public static final String TAG = DevicePreferencesDBManager.class.getName();


	/**
	 * It returns the first occurrence of DevicePreferences.
	 * 
	 * @return DevicePreferences
	 */
	public DevicePreferences getDevicePreferences() {
		List<DevicePreferences> list;

		try {
			// Loads every row and returns the first in query order; the result is null for an
			// empty table or on error.
			list = queryForAll();
			if (list == null || list.isEmpty()) {
				return null;
			} else {
				return list.get(0);
			}

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return null;
	}
	
	/**
	 * It returns the App version as a number. Example: if app version is 2.1 this method will return 21;
	 * 
	 * @return int
	 */
	public int getAppVersion() {

		try {
			String[] result = queryRaw("select appVersion from DevicePreferences").getFirstResult();

			if (result != null && result.length > 0) {
				// The dots are removed before parsing, so "1.2.3" becomes 123. Text that is not a
				// number throws and is caught.
				return Integer.parseInt(result[0].replace(".", ""));
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		// -999 means no row, a null version, or a failure.
		return -999;
	}
}
