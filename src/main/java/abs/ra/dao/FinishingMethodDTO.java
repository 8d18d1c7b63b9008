/*
 * Maps a finishing method to an ORMLite table managed by FinishingMethodDBManager, keyed by the
 * server's id. DeliveryPickUpDTO points at it through the column finMethod_id.
 */
package abs.ra.dao;

import abs.ra.db.FinishingMethodDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A finishing method (id from the server); the description "-" stands for no finishing.
 */
@DatabaseTable(tableName = "FinishingMethodDTO", daoClass = FinishingMethodDBManager.class)
public class FinishingMethodDTO implements Serializable {

    /**
     * The key is not generated, so it must be set before saving; if it is left unset it is 0.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String finishingMethodCode;

    @DatabaseField(dataType = DataType.STRING)
    private String finishingMethodDescription;

    public FinishingMethodDTO() {
    }

    /**
     * Builds a bare reference that holds only the id, which is enough for ORMLite to write a
     * foreign key.
     */
    public FinishingMethodDTO(long id) {
        this.id = id;
    }

    /**
     * The getter is spelled getID while the setter is setId, and callers must use these exact
     * names.
     */
    public long getID() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFinishingMethodCode() {
        return finishingMethodCode;
    }

    public void setFinishingMethodCode(String finishingMethodCode) {
        this.finishingMethodCode = finishingMethodCode;
    }

    public String getFinishingMethodDescription() {
        return finishingMethodDescription;
    }

    public void setFinishingMethodDescription(String finishingMethodDescription) {
        this.finishingMethodDescription = finishingMethodDescription;
    }
}
