package abs.ra.dao;

import abs.ra.db.InactiveWearerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A wearer number a customer has used for a wearer that is no longer active, so that a new wearer
 * does not get it again.
 */
@DatabaseTable(tableName = "InactiveWearerDTO", daoClass = InactiveWearerDBManager.class)
public class InactiveWearerDTO implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "customerId")
    private long customerID;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerNumber;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean activeYN;

    public InactiveWearerDTO() {
    }
}
