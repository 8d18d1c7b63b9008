/*
 * Reads the SUBJECTTOMIN column of InvoiceLineTypeDTO for a given line type and the current mobile
 * device ID, and reports whether it equals 1. It returns false when no row matches or the query
 * fails.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceLineTypeDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class InvoiceLineTypeDBManager extends RaBaseDaoImpl<InvoiceLineTypeDTO, Long> {

	private static final String TAG = InvoiceLineTypeDBManager.class.getName(); 
	
	public InvoiceLineTypeDBManager(Class<InvoiceLineTypeDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}
	
	public InvoiceLineTypeDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InvoiceLineTypeDTO.class);
	}
	
	public boolean isSubjectToMinForInvoiceLineType(int lineType) {
		try {
			StringBuilder query = new StringBuilder("select ILT.SUBJECTTOMIN from InvoiceLineTypeDTO ILT\n")
					.append("where ILT.LINETYPE = ?\n")
					.append("   and ILT.MOBILEDEVICEDATA_ID = ?\n");
			
			// Only the first returned row is checked
			GenericRawResults<String[]> rawResults = queryRaw(query.toString(), String.valueOf(lineType),
					 String.valueOf(RouteAssistantApp.getCurrentMobileDeviceID()));
			List<String[]> resultArray = rawResults.getResults();
			
			// Only a value of 1 in the first row counts as true. A NULL or non-numeric column
			// makes Integer.parseInt throw NumberFormatException, which the catch below logs, so
			// the result is false.
			return (!resultArray.isEmpty() && (Integer.parseInt(resultArray.get(0)[0]) == 1));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return false;
	}
}
