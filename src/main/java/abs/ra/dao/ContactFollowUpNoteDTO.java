package abs.ra.dao;

import abs.ra.db.ContactFollowUpNoteDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A follow-up note of a contact. Its creationTimestamp is the one of the contact-update
 * transaction (type 205) that wrote it, which is how TransactionDBManager finds those
 * transactions.
 */
@DatabaseTable(tableName = "ContactFollowUpNoteDTO", daoClass = ContactFollowUpNoteDBManager.class)
public class ContactFollowUpNoteDTO implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "contactID")
    private long contactID;

    @DatabaseField(dataType = DataType.LONG, columnName = "creationTimestamp")
    private long creationTimestamp;
}
