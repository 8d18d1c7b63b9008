package abs.ra.dao;

import abs.ra.db.DevicePreferencesDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The device's own settings: its codes, the app version and where the back office's web service
 * is (wsUrl the server's base address ending in "/", wsPath the service's path on it).
 */
@DatabaseTable(tableName = "DevicePreferences", daoClass = DevicePreferencesDBManager.class)
public class DevicePreferences {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(dataType = DataType.STRING)
	private String pdaCode;

	@DatabaseField(dataType = DataType.STRING)
	private String plantCode;

	@DatabaseField(dataType = DataType.STRING)
	private String appVersion;

	@DatabaseField(dataType = DataType.STRING)
	private String wsUrl;

	@DatabaseField(dataType = DataType.STRING)
	private String wsPath;

	public DevicePreferences() {
	}

	public DevicePreferences(String pdaCode, String plantCode, String wsUrl, String wsPath) {
		this.pdaCode = pdaCode;
		this.plantCode = plantCode;
		this.wsUrl = wsUrl;
		this.wsPath = wsPath;
	}

	public String getPdaCode() {
		return pdaCode;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public String getWsUrl() {
		return wsUrl;
	}

	public String getWsPath() {
		return wsPath;
	}
}
