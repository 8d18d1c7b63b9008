/*
 * An ORMLite row for a contact person. It has a generated local id and a separate abssolute_id
 * that defaults to -1 and has no setter. The customer id also has no setter, so both are filled
 * only when a row is read. Objects built in code keep -1 and 0. The function and the linking
 * transaction are foreign fields with auto refresh, loaded on each read.
 */
package abs.ra.dao;

import abs.ra.db.ContactPersonDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A contact person of a customer. The row id is local; abssolute_id is the back office's id, -1
 * for a person created on the device. A person changed on the device is linked to its
 * transaction (types 214 to 216), which keeps a download from overwriting it.
 */
@DatabaseTable(tableName = "ContactPersonDTO", daoClass = ContactPersonDBManager.class)
public class ContactPersonDTO implements Serializable {

    /**
     * Without allowGeneratedIdInsert, ORMLite lets the database assign this id on create.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    /**
     * The -1 initializer applies to new objects only; ORMLite overwrites it with the stored value
     * when it reads a row.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "abssolute_id")
    private long abssoluteID = -1;

    @DatabaseField(dataType = DataType.LONG, columnName = "customer_id")
    private long customerID;

    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @DatabaseField(dataType = DataType.STRING)
    private String phoneNumber;

    @DatabaseField(dataType = DataType.STRING)
    private String email;

    /**
     * Stores the function's id; the column is null when no function is set.
     */
    @DatabaseField(columnName = "contactPersonFunction_id", foreign = true, foreignAutoRefresh = true)
    private ContactPersonFunctionDTO contactPersonFunction;

    /**
     * New objects start active; the stored value replaces this on read.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "active_YN")
    private boolean activeYN = true;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "invoiceContactPersonYN")
    private boolean invoiceContactPersonYN;

    /**
     * Null when the person has no linked transaction. Otherwise auto refresh loads the transaction
     * with each read.
     */
    @DatabaseField(columnName = "transactionDto_id", foreign = true, foreignAutoRefresh = true)
    private TransactionDTO transaction;

    public long getId() {
        return id;
    }

    /**
     * Setting the local id lets an update target an existing row.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getAbssoluteID() {
        return abssoluteID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactPersonFunction(ContactPersonFunctionDTO contactPersonFunction) {
        this.contactPersonFunction = contactPersonFunction;
    }

    public TransactionDTO getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionDTO transaction) {
        this.transaction = transaction;
    }
}
