/*
 * Maps a wearer function as an ORMLite row of the WearerFunctionDTO table through
 * WearerFunctionDBManager. Only setters are given, so rows are filled in code and written; the id
 * is the caller's own value, not generated, and customerID sits in the customer_id column.
 */
package abs.ra.dao;

import abs.ra.db.WearerFunctionDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A function (job) a customer's wearers can have.
 */
@DatabaseTable(tableName = "WearerFunctionDTO", daoClass = WearerFunctionDBManager.class)
public class WearerFunctionDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "customer_id")
    private long customerID;

    @DatabaseField(dataType = DataType.STRING)
    private String functionCode;

    @DatabaseField(dataType = DataType.STRING)
    private String functionDescription;

    /**
     * No setter exists, so it stays false unless ORMLite reads a stored value.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean activeYN;

    public WearerFunctionDTO() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setFunctionDescription(String functionDescription) {
        this.functionDescription = functionDescription;
    }
}
