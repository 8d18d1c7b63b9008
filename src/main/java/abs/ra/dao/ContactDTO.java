package abs.ra.dao;

import abs.ra.db.ContactDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A customer contact (a logged message with its follow-up notes). The row id is local:
 * a contact created on the device has abssolute_id -1 and a transaction (type 204) pointing at
 * it through long7; a downloaded one carries the back office's id in abssolute_id. A local
 * change (type 205) links the contact to its transaction.
 */
@DatabaseTable(tableName = "ContactDTO", daoClass = ContactDBManager.class)
public class ContactDTO implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "abssolute_id")
    private long abssoluteID = -1;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String followUpNotes;

    @DatabaseField(columnName = "transactionDto_id", foreign = true, foreignAutoRefresh = true)
    private TransactionDTO transaction;

    public void setFollowUpNotes(String followUpNotes) {
        this.followUpNotes = followUpNotes;
    }

    public void setTransaction(TransactionDTO transaction) {
        this.transaction = transaction;
    }
}
