/*
 * Manages customer contacts. A contact is matched to downloaded data by abssolute_id; contacts
 * created on the device have abssolute_id -1 until the back office knows them. Failures are
 * logged and give null or unchanged data.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactDBManager extends RaBaseDaoImpl<ContactDTO, Long> {

	private static final String TAG = ContactDBManager.class.getCanonicalName();

	public ContactDBManager(Class<ContactDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public ContactDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContactDTO.class);
	}

	/**
	 * Returns the first contact with the given abssolute_id, or null when none matches or the
	 * query fails.
	 */
	public ContactDTO getContactByAbsID(long absoluteId) {
		ContactDTO contactDTO = null;
		try {
			contactDTO = queryBuilder().where().eq("abssolute_id", absoluteId).queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return contactDTO;
	}

	/**
	 * Saves the contacts (created or updated by id) in one batch.
	 */
	public void createOrUpdateListOfContactsInBatch(List<ContactDTO> contacts) {
		createOrUpdateListOfRecordsInBatch(contacts);
	}

	/**
	 * Deletes the contacts created on the device (abssolute_id -1) that no transaction holds.
	 */
	public void removeNewlyCreatedRecords() {
		try {
			DeleteBuilder<ContactDTO, Long> db = deleteBuilder();
			db.where().isNull("transactionDto_id").and().eq("abssolute_id", -1);
			db.delete();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
	}
}
