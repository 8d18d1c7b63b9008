package abs.ra.dao;

import abs.ra.db.StopActionOrderDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The order of an action at the stops (id from the back office).
 */
@DatabaseTable(tableName = "StopActionOrderDTO", daoClass = StopActionOrderDBManager.class)
public class StopActionOrderDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    public StopActionOrderDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
