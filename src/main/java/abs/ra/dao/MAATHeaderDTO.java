package abs.ra.dao;

import abs.ra.db.MAATHeaderDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A MAAT template header (id from the back office); its lines are MAATDetailDTO rows.
 */
@DatabaseTable(tableName = "MAATHeaderDTO", daoClass = MAATHeaderDBManager.class)
public class MAATHeaderDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    public MAATHeaderDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
