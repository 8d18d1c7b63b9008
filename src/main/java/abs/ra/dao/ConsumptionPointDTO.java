/*
 * An ORMLite row for one consumption point. Its id is assigned outside the database, so it must be
 * set before the row is created. The department is a foreign field with auto refresh, while the
 * customer and delivery point are plain ids with no foreign link. The status field has no column.
 * Code that reads points fills it, and it is lost when a point is reloaded.
 */
package abs.ra.dao;

import abs.ra.db.ConsumptionPointDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A consumption point of a customer (id from the back office), at a delivery point and in a
 * department.
 */
@DatabaseTable(tableName = "ConsumptionPointDTO", daoClass = ConsumptionPointDBManager.class)
public class ConsumptionPointDTO implements Serializable {

    /**
     * id = true without generation means create uses whatever id the object holds. Two points
     * given the same id collide.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(dataType = DataType.LONG)
    private long deliveryPointID;

    /**
     * The column departmentID holds only the department's id. Auto refresh loads the full
     * department on each read.
     */
    @DatabaseField(columnName = "departmentID", foreign = true, foreignAutoRefresh = true)
    private DepartmentDTO department;

    /**
     * The field name differs from its column consPointNr, so raw SQL must use the column name.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "consPointNr")
    private long consPointNumber;

    @DatabaseField(dataType = DataType.STRING)
    private String consPointDescription;

    /**
     * Plain string columns; they are null when the row has no value.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String povBarcode;

    @DatabaseField(dataType = DataType.STRING)
    private String driverInstruction;

    /** Delivery progress (0 none, 1 partly, 2 done), computed by the queries; not stored. */
    private int status;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public ConsumptionPointDTO() {
    }

    /**
     * Sets only the id and leaves every other field at its Java default of 0 or null.
     */
    public ConsumptionPointDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public long getDeliveryPointID() {
        return deliveryPointID;
    }

    public void setDeliveryPointID(long deliveryPointID) {
        this.deliveryPointID = deliveryPointID;
    }

    public DepartmentDTO getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentDTO department) {
        this.department = department;
    }

    public long getConsPointNumber() {
        return consPointNumber;
    }

    public void setConsPointNumber(long consPointNumber) {
        this.consPointNumber = consPointNumber;
    }

    public String getConsPointDescription() {
        return consPointDescription;
    }

    public void setConsPointDescription(String consPointDescription) {
        this.consPointDescription = consPointDescription;
    }

    public String getPovBarcode() {
        return povBarcode;
    }

    public void setPovBarcode(String povBarcode) {
        this.povBarcode = povBarcode;
    }

    public String getDriverInstruction() {
        return driverInstruction;
    }

    public void setDriverInstruction(String driverInstruction) {
        this.driverInstruction = driverInstruction;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value has no column, so an update does not save it and a reload resets it to 0.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
