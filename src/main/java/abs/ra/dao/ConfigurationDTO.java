/*
 * An ORMLite row holding one named configuration value for one mobile device. Its only read access
 * is the value getter; the device and name are set through the constructor.
 */
package abs.ra.dao;

import abs.ra.db.ConfigurationDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One configuration property of a mobile device, such as AMOUNTDECIMALS.
 */
@DatabaseTable(tableName = "ConfigurationDTO", daoClass = ConfigurationDBManager.class)
public class ConfigurationDTO {

	/**
	 * Public column names, so queries can filter by device and property without repeating the
	 * strings.
	 */
	public static final String COLUMN_MOBILE_DEVICE_ID = "mobileDeviceID";
	public static final String COLUMN_PROPERTY_NAME = "propertyName";

	/**
	 * The database assigns the id on create; an object from the three-argument constructor keeps 0
	 * until it is saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(dataType = DataType.LONG, columnName = COLUMN_MOBILE_DEVICE_ID)
	private long mobileDeviceID;

	@DatabaseField(dataType = DataType.STRING, columnName = COLUMN_PROPERTY_NAME)
	private String propertyName;

	/**
	 * Stored as text whatever the property means; callers parse it.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String propertyValue;

	public ConfigurationDTO() {
	}

	public ConfigurationDTO(long mobileDeviceID, String propertyName, String propertyValue) {
		this.mobileDeviceID = mobileDeviceID;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
