package abs.ra.dao;

import abs.ra.db.GarmentIDDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A garment tracked one by one, by its ID code (or a secondary code), belonging to a wearer
 * inventory (by the back office's wearerInventoryID). returned and toBeReturned hold "Y" or "N".
 */
@DatabaseTable(tableName = "GarmentIDDTO", daoClass = GarmentIDDBManager.class)
public class GarmentIDDTO implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String idCode;

    @DatabaseField(dataType = DataType.STRING, columnName = "secondaryidCode")
    private String secondaryIdCode;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerInventoryID;

    @DatabaseField(dataType = DataType.STRING)
    private String returned;

    @DatabaseField(dataType = DataType.STRING, columnName = "tobereturned")
    private String toBeReturned;

    public GarmentIDDTO() {
    }

    public String getIdCode() {
        return idCode;
    }

    public long getWearerInventoryID() {
        return wearerInventoryID;
    }

    public void setReturned(String returned) {
        this.returned = returned;
    }
}
