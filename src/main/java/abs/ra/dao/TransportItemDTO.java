/*
 * Maps one container to the TransportItemDTO table through ORMLite, tying its ID code to a stop
 * and a container type by foreign keys; containerDesc is extra text kept only in memory.
 */
package abs.ra.dao;

import abs.ra.db.TransportItemsDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A container loaded for a stop: its ID code and container type.
 */
@DatabaseTable(tableName = "TransportItemDTO", daoClass = TransportItemsDBManager.class)
public class TransportItemDTO implements Serializable {

    /**
     * Same id rule as StopDTO: 0 means the database generates the key, and any other value is
     * kept.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String idCode;

    /**
     * Links to the stop's local id; reading an item also reads its StopDTO and, one level further,
     * that stop's route.
     */
    @DatabaseField(columnName = "stopDto_id", foreign = true, foreignAutoRefresh = true)
    private StopDTO stop;

    /**
     * Only the type's id is stored; the refreshed ContainerTypeDTO is loaded with the item, while
     * containerDesc stays null unless a query sets it.
     */
    @DatabaseField(columnName = "containerTypeDto_id", foreign = true, foreignAutoRefresh = true)
    private ContainerTypeDTO containerType;

    /** The container type's description, filled by the still-to-scan queries; not stored. */
    private String containerDesc;

    public TransportItemDTO() {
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

    public StopDTO getStop() {
        return stop;
    }

    public void setStop(StopDTO stop) {
        this.stop = stop;
    }

    public ContainerTypeDTO getContainerType() {
        return containerType;
    }

    public void setContainerType(ContainerTypeDTO containerType) {
        this.containerType = containerType;
    }

    public String getContainerDesc() {
        return containerDesc;
    }

    public void setContainerDesc(String containerDesc) {
        this.containerDesc = containerDesc;
    }
}
