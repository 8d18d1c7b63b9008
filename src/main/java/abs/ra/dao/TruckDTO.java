/*
 * Maps one row of the TruckDTO table for ORMLite, keyed by the long id alone; since the id is not
 * generated, callers set it through setId before storing the row.
 */
package abs.ra.dao;

import abs.ra.db.TruckDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A truck of the route's data (id from the back office).
 */
@DatabaseTable(tableName = "TruckDTO", daoClass = TruckDBManager.class)
public class TruckDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    public TruckDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
