/*
 * Looks up the one device record that matches the device code and plant code held in the app's
 * device preferences, using an ORMLite query builder on the inherited DAO. Callers get null, not
 * an exception, when nothing matches or the query fails.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class MobileDeviceDataDBManager extends RaBaseDaoImpl<MobileDeviceDataDTO, Long> {

	public static final String TAG = MobileDeviceDataDBManager.class.getName();

	public MobileDeviceDataDBManager(Class<MobileDeviceDataDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public MobileDeviceDataDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MobileDeviceDataDTO.class);
	}

	/**
	 * Return the mobile Device Data record based on the Mobile Device Code and Plant Code
	 */
	public MobileDeviceDataDTO getMobileDeviceData() {
		MobileDeviceDataDTO mobileDeviceDataDTO = null;
		try {
			QueryBuilder<MobileDeviceDataDTO, Long> queryBuilder = queryBuilder();
			// Both the device code and the plant code must match. If several rows match, the first
			// row in the query's result is used, and no ordering is set.
			queryBuilder.where().eq("mobileDeviceCode", RouteAssistantApp.getDevicePreferences().getPdaCode())
					.and().eq("plantCode", RouteAssistantApp.getDevicePreferences().getPlantCode());

			List<MobileDeviceDataDTO> mobileDeviceDatas = queryBuilder.query();

			if (mobileDeviceDatas != null && !mobileDeviceDatas.isEmpty()) {
				mobileDeviceDataDTO = mobileDeviceDatas.get(0);
			}
		} catch (SQLException e) {
			RaLog.e(TAG, "", e);
		}

		return mobileDeviceDataDTO;
	}

}
