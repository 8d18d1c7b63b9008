package abs.ra.dao;

import abs.ra.db.ContactPersonFunctionDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A contact person's function (role), with the back office's id. Inactive functions are no
 * longer offered.
 */
@DatabaseTable(tableName = "ContactPersonFunctionDTO", daoClass = ContactPersonFunctionDBManager.class)
public class ContactPersonFunctionDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true, columnName = "id")
    private long id;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "activeYN")
    private boolean activeYN;

    public void setActiveYN(boolean activeYN) {
        this.activeYN = activeYN;
    }
}
