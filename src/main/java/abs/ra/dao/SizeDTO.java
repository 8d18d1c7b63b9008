/*
 * Maps one size row in the SizeDTO table through ORMLite, with SizeDBManager as its DAO; the
 * server-assigned id is the primary key and the description is the only other column.
 */
package abs.ra.dao;

import abs.ra.db.SizeDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A size (id from the server); the description is also the size code the invoice lines carry.
 */
@DatabaseTable(tableName = "SizeDTO", daoClass = SizeDBManager.class)
public class SizeDTO implements Serializable {

    /**
     * With id = true and no generation, the key must be set before the row is created, and a
     * second row with the same id collides with the first.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String sizeDescription;

    public SizeDTO() {
    }

    public SizeDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }
}
