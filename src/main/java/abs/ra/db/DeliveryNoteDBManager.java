/*
 * Reads delivery notes tied to stops: the notes of a given stop in note-number order, and the
 * total number of colli over the notes of the current stop held in RouteAssistantApp. Both methods
 * log failures and return a default instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DeliveryNoteDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DeliveryNoteDBManager extends RaBaseDaoImpl<DeliveryNoteDTO, Long> {

	public DeliveryNoteDBManager(Class<DeliveryNoteDTO> type) throws SQLException {
        super(type);
    }
	
	public DeliveryNoteDBManager(ConnectionSource cs) throws SQLException {
      super(cs, DeliveryNoteDTO.class);
    }

	/**
	 * The StopDTO itself is the filter value for stopID. Returns null rather than an empty list
	 * when the query fails.
	 */
	public List<DeliveryNoteDTO> getAllDeliveryNotesForStop(StopDTO stop) {
		List<DeliveryNoteDTO> varList=null;

		try	{
			QueryBuilder<DeliveryNoteDTO, Long> qb = this.queryBuilder();
			qb.orderBy("noteNumber", true);
			qb.where().eq("stopID", stop);

			varList = qb.query();
		} catch (Exception e) {
			RaLog.e(DeliveryNoteDBManager.class.getName(),"",e);
		}

		return varList;					
	}
	
	/**
	 * Sums NUMBEROFCOLLI over the current stop's notes, e.g. notes of 2 and 3 colli give 5.
	 * Returns 0 when the stop has no notes or the query fails.
	 */
	public long getNoOfColli() {
		long noOfColli = 0;
		try {
			String sqlString = "select sum(DN.NUMBEROFCOLLI)\n" +
							   "  from DELIVERYNOTEDTO DN, STOPDTO S\n" + 
							   " where DN.STOPID = S.ID\n" +
							   "   and S.ID = ?";
			// The stop id comes from application state, not from a parameter.
			GenericRawResults<String[]> queryRaw = queryRaw(sqlString, String.valueOf(RouteAssistantApp.getCurrentStopID()));
			for(String[] row: queryRaw.getResults()) {
				// sum() yields null when the stop has no delivery notes
				if (Utils.isNumber(row[0])) noOfColli = Long.parseLong(row[0]);
			}
		}catch (Exception e) {
			RaLog.e(DeliveryNoteDBManager.class.getName(), "",e);
		}
		return noOfColli;
	}
	
}
