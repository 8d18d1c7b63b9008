package abs.ra.dao;

import abs.ra.db.LockerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A locker of a customer, by bank (a row of lockers, null when the customer has no banks) and
 * locker code; free while no wearer holds it.
 */
@DatabaseTable(tableName = "LockerDTO", daoClass = LockerDBManager.class)
public class LockerDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(dataType = DataType.STRING)
    private String bank;

    @DatabaseField(dataType = DataType.STRING)
    private String locker;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean activeYN;

    public LockerDTO() {
    }

    public LockerDTO(long id) {
        this.id = id;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setLocker(String locker) {
        this.locker = locker;
    }
}
