/*
 * An ORMLite row linking one consumption point to one customer product and holding the integer
 * counts kept for that pair. Both links are foreign fields with auto refresh. Reading a row
 * therefore also loads the full point and product through extra queries, and writing one stores
 * only their ids. The remaining fields are plain columns with getters and setters and no checks.
 */
package abs.ra.dao;

import abs.ra.db.ConsumpPointProdDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A customer product at a consumption point, with its delivery frequency, circulating inventory
 * (and its maximum) and billing quantity.
 */
@DatabaseTable(tableName = "ConsumpPointProdDTO", daoClass = ConsumpPointProdDBManager.class)
public class ConsumpPointProdDTO implements Serializable {

    /**
     * With allowGeneratedIdInsert, a nonzero id set before create is kept. An id of 0 lets the
     * database assign one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * Stored as the point's id in consumptionPoint_id. Auto refresh means every row read costs an
     * extra lookup for its point.
     */
    @DatabaseField(columnName = "consumptionPoint_id", foreign = true, foreignAutoRefresh = true)
    private ConsumptionPointDTO consumptionPoint;

    /**
     * Stored as the product's id in customerProduct_id and loaded the same way.
     */
    @DatabaseField(columnName = "customerProduct_id", foreign = true, foreignAutoRefresh = true)
    private CustomerProductDTO customerProduct;

    /**
     * Kept as a plain long with no foreign link, so nothing loads or checks the row it refers to.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long plpdId;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliveryFreq;

    /**
     * A plain int column; it is 0 when never set, as Java defaults it.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int circInventory;

    @DatabaseField(dataType = DataType.INTEGER)
    private int maxCircInventory;

    @DatabaseField(dataType = DataType.INTEGER)
    private int billingQty;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public ConsumpPointProdDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ConsumptionPointDTO getConsumptionPoint() {
        return consumptionPoint;
    }

    public void setConsumptionPoint(ConsumptionPointDTO consumptionPoint) {
        this.consumptionPoint = consumptionPoint;
    }

    public CustomerProductDTO getCustomerProduct() {
        return customerProduct;
    }

    public void setCustomerProduct(CustomerProductDTO customerProduct) {
        this.customerProduct = customerProduct;
    }

    public long getPlpdId() {
        return plpdId;
    }

    public void setPlpdId(long plpdId) {
        this.plpdId = plpdId;
    }

    public int getDeliveryFreq() {
        return deliveryFreq;
    }

    public void setDeliveryFreq(int deliveryFreq) {
        this.deliveryFreq = deliveryFreq;
    }

    public int getCircInventory() {
        return circInventory;
    }

    public void setCircInventory(int circInventory) {
        this.circInventory = circInventory;
    }

    public int getMaxCircInventory() {
        return maxCircInventory;
    }

    public void setMaxCircInventory(int maxCircInventory) {
        this.maxCircInventory = maxCircInventory;
    }

    public int getBillingQty() {
        return billingQty;
    }

    public void setBillingQty(int billingQty) {
        this.billingQty = billingQty;
    }
}
