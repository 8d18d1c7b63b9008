/*
 * Maps the order priority table through OrmLite; OrderPriorityManager reads and writes it, and the
 * class holds only the key.
 */
package abs.ra.dao;

import abs.ra.db.OrderPriorityManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An order priority of the route's data (id from the back office).
 */
@DatabaseTable(tableName = "OrderPriorityDTO", daoClass = OrderPriorityManager.class)
public class OrderPriorityDTO implements Serializable {

    /**
     * The caller must set this before a save, because it is a plain id column and not a generated
     * one; a new object holds 0.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    public OrderPriorityDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
