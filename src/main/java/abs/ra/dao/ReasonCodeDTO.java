/*
 * Maps one reason code row for OrmLite through AdjustmentReasonDBManager. Apart from
 * getReasonCodeID the class has only setters, so the categories, flags and option are written
 * through this object and read back by the manager's SQL. Each row points to the device record it
 * belongs to.
 */
package abs.ra.dao;

import abs.ra.db.AdjustmentReasonDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reason code the driver can pick (adjustment, loss charge, undeliverable...). The row id is
 * local; reasonCodeID is the back office's id, the one the upload sends.
 * <p>
 * The category columns billingAdjReason, inventoryAdjReason, lossChargeReason, orderingReason and
 * undeliverableReason hold the text "true" or "false": AdjustmentReasonDBManager compares them
 * both with booleans and with the text "true", and reads them back as text. gainLostReason holds
 * the gain/lost kind, empty for none.
 */
@DatabaseTable(tableName = "ReasonCodeDTO", daoClass = AdjustmentReasonDBManager.class)
public class ReasonCodeDTO implements Serializable {

    /**
     * On create the database assigns this key and ignores any value set beforehand; the key set
     * through the constructor counts for update, refresh, delete and queryForId, which match rows
     * by it.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    /**
     * It has a getter but no setter, so OrmLite sets it from the stored row; this is the id the
     * upload uses, not the local row id.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long reasonCodeID;

    @DatabaseField(dataType = DataType.STRING)
    private String code;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    /**
     * Each category is a text column and not a boolean, so a value other than "true" or "false" is
     * stored as given and then fails the manager's comparisons.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "billingAdjReason")
    private String billingAdjReason;

    @DatabaseField(dataType = DataType.STRING, columnName = "inventoryAdjReason")
    private String inventoryAdjReason;

    @DatabaseField(dataType = DataType.STRING, columnName = "lossChargeReason")
    private String lossChargeReason;

    @DatabaseField(dataType = DataType.STRING, columnName = "orderingReason")
    private String orderingReason;

    @DatabaseField(dataType = DataType.STRING, columnName = "undeliverableReason")
    private String undeliverableReason;

    @DatabaseField(dataType = DataType.STRING, columnName = "gainLostReason")
    private String gainLostReason;

    /**
     * These three flags and undeliverableOption use real BOOLEAN and INTEGER columns, unlike the
     * text category columns above.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "byPassCustomerInsurance")
    private boolean byPassCustomerInsurance;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "noScanDelivery")
    private boolean noScanDelivery;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "firstIssueReason")
    private boolean firstIssueReason;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "undeliverableOption")
    private int undeliverableOption;

    /**
     * Auto-refresh loads the device record with every reason code read.
     */
    @DatabaseField(columnName = "mobileDeviceData_id", foreign = true, foreignAutoRefresh = true)
    private MobileDeviceDataDTO mobileDeviceData;

    public ReasonCodeDTO() {
    }

    /**
     * Only the key is set, and every category stays null until its setter runs.
     */
    public ReasonCodeDTO(long id) {
        this.id = id;
    }

    public long getReasonCodeID() {
        return reasonCodeID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The setter name differs from the column: it writes billingAdjReason.
     */
    public void setBillingReason(String billingReason) {
        this.billingAdjReason = billingReason;
    }

    /**
     * This one writes inventoryAdjReason.
     */
    public void setInventoryReason(String inventoryReason) {
        this.inventoryAdjReason = inventoryReason;
    }

    public void setLossChargeReason(String lossChargeReason) {
        this.lossChargeReason = lossChargeReason;
    }

    public void setOrderingReason(String orderingReason) {
        this.orderingReason = orderingReason;
    }

    public void setUndeliverableReason(String undeliverableReason) {
        this.undeliverableReason = undeliverableReason;
    }

    public void setGainLostReason(String gainLostReason) {
        this.gainLostReason = gainLostReason;
    }

    public void setByPassCustomerInsurance(boolean byPassCustomerInsurance) {
        this.byPassCustomerInsurance = byPassCustomerInsurance;
    }

    public void setNoScanDelivery(boolean noScanDelivery) {
        this.noScanDelivery = noScanDelivery;
    }

    public void setFirstIssueReason(boolean firstIssueReason) {
        this.firstIssueReason = firstIssueReason;
    }

    public void setUndeliverableOption(int undeliverableOption) {
        this.undeliverableOption = undeliverableOption;
    }

    /**
     * Passing null leaves the device column empty on save.
     */
    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }
}
