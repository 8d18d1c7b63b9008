package abs.ra.dao;

import abs.ra.db.UISItemDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A unique item service: an item of a customer's product (plpcId -1 for any price list product)
 * that gets its own ID code once installed. statusCode and serviceStatusCode are the back
 * office's codes, kept as text.
 */
@DatabaseTable(tableName = "UISItemDTO", daoClass = UISItemDBManager.class)
public class UISItemDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "customerId")
    private long customerID;

    @DatabaseField(columnName = "prodId", foreign = true, foreignAutoRefresh = true)
    private ProductDTO productDTO;

    @DatabaseField(dataType = DataType.LONG, columnName = "plpcId")
    private long plpcId;

    @DatabaseField(dataType = DataType.STRING)
    private String idCode;

    @DatabaseField(dataType = DataType.STRING)
    private String statusCode;

    @DatabaseField(dataType = DataType.STRING)
    private String serviceStatusCode;

    public UISItemDTO() {
    }

    public long getId() {
        return id;
    }
}
