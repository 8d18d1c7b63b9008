/*
 * Holds a wearer as an ORMLite row of the WearerDTO table, handled by WearerDBManager, and as a
 * Serializable object. Only annotated fields are stored; functionDescription and departmentNumber
 * have no annotation, so ORMLite never writes them and callers fill them after a query. Most
 * columns have only a setter here, so rows are mostly filled in code and written, while the
 * getters cover just id, wearerID, dateInactive and transaction.
 */
package abs.ra.dao;

import abs.ra.db.WearerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A wearer (employee) of a customer. The row id is local: wearers added on the device get a
 * generated id and wearerEmploymentID -1, downloaded ones keep their id; wearerID is the back
 * office's id. transactionDto_id points to the transaction that last changed the wearer.
 */
@DatabaseTable(tableName = "WearerDTO", daoClass = WearerDBManager.class)
public class WearerDTO implements Serializable {

    /**
     * A wearer built with id 0 gets the next generated id on insert, while one built through
     * WearerDTO(long) or setId keeps that id, as allowGeneratedIdInsert permits.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerID;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerEmploymentID;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerNumber;

    @DatabaseField(dataType = DataType.STRING)
    private String firstName;

    @DatabaseField(dataType = DataType.STRING)
    private String fullName;

    @DatabaseField(dataType = DataType.STRING)
    private String emblemName;

    @DatabaseField(dataType = DataType.STRING)
    private String adminNumber;

    @DatabaseField(dataType = DataType.STRING)
    private String bankCode;

    @DatabaseField(dataType = DataType.STRING)
    private String lockerCode;

    @DatabaseField(dataType = DataType.LONG)
    private long lockerID;

    @DatabaseField(dataType = DataType.STRING)
    private String remark;

    @DatabaseField(dataType = DataType.LONG)
    private long functionID;

    @DatabaseField(dataType = DataType.LONG)
    private long departmentID;

    @DatabaseField(dataType = DataType.LONG)
    private long dateInactive;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean activeYN;

    /**
     * Only the transaction's id is stored in the column; foreignAutoRefresh loads the whole
     * TransactionDTO with each wearer through an extra query, and a null column leaves this null.
     */
    @DatabaseField(columnName = "transactionDto_id", foreign = true, foreignAutoRefresh = true)
    private TransactionDTO transaction;

    /** Not stored: read with the wearer list from the function and department tables. */
    private String functionDescription;
    /**
     * Like functionDescription it has no DatabaseField, so it is never written and stays 0 until
     * setDepartmentNumber is called.
     */
    private long departmentNumber;

    public WearerDTO() {
    }

    /**
     * Builds a wearer holding only its id, which is all ORMLite writes for a foreign field, so it
     * is enough to point another row at this wearer.
     */
    public WearerDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWearerID() {
        return wearerID;
    }

    public void setWearerID(long wearerID) {
        this.wearerID = wearerID;
    }

    public void setWearerNumber(long wearerNumber) {
        this.wearerNumber = wearerNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmblemName(String emblemName) {
        this.emblemName = emblemName;
    }

    public void setAdminNumber(String adminNumber) {
        this.adminNumber = adminNumber;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setLockerCode(String lockerCode) {
        this.lockerCode = lockerCode;
    }

    public void setLockerID(long lockerID) {
        this.lockerID = lockerID;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFunctionID(long functionID) {
        this.functionID = functionID;
    }

    public void setDepartmentID(long departmentID) {
        this.departmentID = departmentID;
    }

    public long getDateInactive() {
        return dateInactive;
    }

    public void setDateInactive(long dateInactive) {
        this.dateInactive = dateInactive;
    }

    public void setActiveYN(boolean activeYN) {
        this.activeYN = activeYN;
    }

    public TransactionDTO getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionDTO transaction) {
        this.transaction = transaction;
    }

    public void setFunctionDescription(String functionDescription) {
        this.functionDescription = functionDescription;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }
}
