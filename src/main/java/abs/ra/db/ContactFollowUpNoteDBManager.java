/*
 * Reads a contact's follow-up notes with a raw SQL query whose rows are mapped back to
 * ContactFollowUpNoteDTO objects by the DAO's raw row mapper.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactFollowUpNoteDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactFollowUpNoteDBManager extends RaBaseDaoImpl<ContactFollowUpNoteDTO, Long> {

	public static final String TAG = ContactFollowUpNoteDBManager.class.getCanonicalName();

	public ContactFollowUpNoteDBManager(
			Class<ContactFollowUpNoteDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public ContactFollowUpNoteDBManager(ConnectionSource connectionSource,
			Class<ContactFollowUpNoteDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns the newest notes first, ordered by CREATIONTIMESTAMP. An SQLException leaves the
	 * initial empty list as the result.
	 */
	public List<ContactFollowUpNoteDTO> getFollowUpNotes(long contactID) {
		List<ContactFollowUpNoteDTO> myArray = new ArrayList<ContactFollowUpNoteDTO>();
		try {
			String query = " select *" + "\n" +
						   "   from CONTACTFOLLOWUPNOTEDTO CF" + "\n" +
						   "  where CF.CONTACTID = ?" + "\n" +
						   "  order by CF.CREATIONTIMESTAMP desc";
			// getRawRowMapper maps the select * columns onto the DTO's fields, so the query must
			// return this table's own columns. The contact id is bound as text to the single
			// placeholder.
			GenericRawResults<ContactFollowUpNoteDTO> sqlQueryResult = queryRaw(query, getRawRowMapper(), String.valueOf(contactID));
			myArray = sqlQueryResult.getResults();
			
		} catch (SQLException e) {
			RaLog.e(TAG, "", e);
		}
		return myArray;
	}
}
