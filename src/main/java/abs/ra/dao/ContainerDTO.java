/*
 * An ORMLite row for a container. Its id is assigned outside the database, and its type is a
 * foreign field loaded with auto refresh. The ID code and customer id are plain columns with no
 * link.
 */
package abs.ra.dao;

import abs.ra.db.ContainerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A known container of a customer, identified by its ID code, with its container type.
 */
@DatabaseTable(tableName = "ContainerDTO", daoClass = ContainerDBManager.class)
public class ContainerDTO implements Serializable {

    /**
     * id = true without generation, so the id must be set before create.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String idCode;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    /**
     * Despite its name this field holds a whole ContainerTypeDTO; only that type's id is stored in
     * containerTypeDto_id.
     */
    @DatabaseField(columnName = "containerTypeDto_id", foreign = true, foreignAutoRefresh = true)
    private ContainerTypeDTO containerTypeID;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public ContainerDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public ContainerTypeDTO getContainerTypeID() {
        return containerTypeID;
    }

    public void setContainerTypeID(ContainerTypeDTO containerTypeID) {
        this.containerTypeID = containerTypeID;
    }
}
