package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Reads the configuration properties of the mobile devices.
 */
public class ConfigurationDBManager extends RaBaseDaoImpl<ConfigurationDTO, Long> {

	private static final String TAG = ConfigurationDBManager.class.getName();

	public ConfigurationDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ConfigurationDTO.class);
	}

	/**
	 * The property of this name for the device, or null when it has none or the query fails.
	 */
	public ConfigurationDTO getConfigurationByPropertyNameForMobileDevice(long mobileDeviceId, String propertyName) {
		try {
			return queryBuilder().where().eq(ConfigurationDTO.COLUMN_MOBILE_DEVICE_ID, mobileDeviceId)
					.and().eq(ConfigurationDTO.COLUMN_PROPERTY_NAME, propertyName).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
			return null;
		}
	}
}
