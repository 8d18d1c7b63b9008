package abs.ra.dao;

import abs.ra.db.DeliveryFrequencyDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A delivery frequency the back office allows, in weeks between deliveries.
 */
@DatabaseTable(tableName = "DeliveryFrequencyDTO", daoClass = DeliveryFrequencyDBManager.class)
public class DeliveryFrequencyDTO implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.INTEGER)
    private int delf;

    public DeliveryFrequencyDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDelf() {
        return delf;
    }

    public void setDelf(int delf) {
        this.delf = delf;
    }

    /** The text shown for a frequency, e.g. "Every week" for 1, "Every 4 weeks" for 4. */
    public static String getDescription(long frequency) {
        return frequency == 1 ? "Every week" : "Every " + frequency + " weeks";
    }
}
