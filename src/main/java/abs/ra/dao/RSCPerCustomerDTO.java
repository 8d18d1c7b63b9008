/*
 * Maps one customer-to-contract link row for OrmLite, read and written by RSCPerCustomerDBManager.
 */
package abs.ra.dao;

import abs.ra.db.RSCPerCustomerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links a customer to one of its contracts.
 */
@DatabaseTable(tableName = "RSCPerCustomerDTO", daoClass = RSCPerCustomerDBManager.class)
public class RSCPerCustomerDTO implements Serializable {

    /**
     * A 0 id lets the database pick the key on create; a nonzero id set beforehand is inserted as
     * given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * The customer is a plain id, so no customer object is loaded.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "customer_id")
    private long customerID;

    /**
     * Auto-refresh loads the whole contract row on each read, so getContractDTO returns filled
     * fields and not just the id.
     */
    @DatabaseField(columnName = "contract_id", foreign = true, foreignAutoRefresh = true)
    private RSContractDTO contractDTO;

    public RSCPerCustomerDTO() {
    }

    public RSContractDTO getContractDTO() {
        return contractDTO;
    }
}
