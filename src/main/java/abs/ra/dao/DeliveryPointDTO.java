/*
 * Maps one customer's delivery point to an ORMLite table whose DAO is DeliveryPointDBManager. The
 * back office's id is the primary key, so a stored id names the same row each time it comes back.
 * The customer is a plain number rather than a foreign object, so reading a point loads nothing
 * else.
 */
package abs.ra.dao;

import abs.ra.db.DeliveryPointDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A delivery point of a customer; the id is the back office's. A sync sets ActiveYN to false on the
 * old rows first and deletes what is still inactive afterwards.
 */
@DatabaseTable(tableName = "DeliveryPointDTO", daoClass = DeliveryPointDBManager.class)
public class DeliveryPointDTO implements Serializable {

    /**
     * The key is set from the server, not generated. The field name differs from the column, so
     * queries must use "id".
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "id", id = true)
    private long deliveryPointID;

    @DatabaseField(dataType = DataType.LONG, columnName = "customer_id")
    private long customerID;

    @DatabaseField(dataType = DataType.STRING)
    private String deliveryPointCode;

    @DatabaseField(dataType = DataType.STRING)
    private String deliveryPointDescription;

    /**
     * Starts true, so a newly built point counts as active until the sync flag is turned off.
     * Queries must use the column name ActiveYN.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "ActiveYN")
    private boolean activeYN = true;

    public DeliveryPointDTO() {
    }

    /**
     * Builds a point that holds only its id, as DeliveryPointImagesSynchronizeResponse does before
     * it sets the customer. The code and description stay null.
     */
    public DeliveryPointDTO(long deliveryPointID) {
        this.deliveryPointID = deliveryPointID;
    }

    public long getDeliveryPointID() {
        return deliveryPointID;
    }

    public void setDeliveryPointID(long deliveryPointID) {
        this.deliveryPointID = deliveryPointID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getDeliveryPointCode() {
        return deliveryPointCode;
    }

    public void setDeliveryPointCode(String deliveryPointCode) {
        this.deliveryPointCode = deliveryPointCode;
    }

    public String getDeliveryPointDescription() {
        return deliveryPointDescription;
    }

    public void setDeliveryPointDescription(String deliveryPointDescription) {
        this.deliveryPointDescription = deliveryPointDescription;
    }

    public boolean isActiveYN() {
        return activeYN;
    }

    public void setActiveYN(boolean activeYN) {
        this.activeYN = activeYN;
    }
}
