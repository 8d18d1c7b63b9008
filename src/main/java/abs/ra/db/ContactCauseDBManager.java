/*
 * Reads active contact causes and deactivates all of them by flagging activeYN, the same pattern
 * as the other contact lookup managers. Errors are logged under StopDBManager's class name.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactCauseDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactCauseDBManager extends RaBaseDaoImpl<ContactCauseDTO, Long> {

	public ContactCauseDBManager(Class<ContactCauseDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public ContactCauseDBManager(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ContactCauseDTO.class);
	}

	/**
	 * Get all active causes.
	 */
	public List<ContactCauseDTO> getAllContactCauses() {
		// Sorts by bDefault descending so defaults come first. Unlike the category manager, a
		// failed query yields null, so callers must check for it.
		List<ContactCauseDTO> myArray = null;
		try {
			QueryBuilder<ContactCauseDTO,Long >  aQB = queryBuilder();
			aQB.where().eq("activeYN", true);
			aQB.orderBy("bDefault", false);
			myArray = aQB.query();	
		} catch ( SQLException e) {
			RaLog.e(StopDBManager.class.getName(), "exception during getAllContactCauses", e);
		}
		return myArray;
	}
	
	/**
	 * Inactivate all records of causes.
	 */
	public void inactivateAllRecords() {
		// Each row is updated on its own, so a failure partway through leaves the earlier rows
		// inactive and the later ones active.
		try {
			List<ContactCauseDTO> myArray = queryBuilder().query();
			for ( ContactCauseDTO cause : myArray ) {
				cause.setActiveYN(false);
				this.update(cause);
			}
		} catch ( SQLException e) {
			RaLog.e(StopDBManager.class.getName(), "exception during inactivateAllRecords ContactCauses", e);
		}
	}
}
