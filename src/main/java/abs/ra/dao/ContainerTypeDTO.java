package abs.ra.dao;

import abs.ra.db.ContainerTypeDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A type of container (id from the back office; id 0 stands for the unknown type).
 */
@DatabaseTable(tableName = "ContainerTypeDTO", daoClass = ContainerTypeDBManager.class)
public class ContainerTypeDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    /** Counted per stop by ContainerTypeDBManager; not stored. */
    private int toDeliver;

    public ContainerTypeDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getToDeliver() {
        return toDeliver;
    }

    public void setToDeliver(int toDeliver) {
        this.toDeliver = toDeliver;
    }
}
