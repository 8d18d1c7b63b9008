/*
 * Keeps wearer function rows in step with routes and reads them back through raw SQL on the base
 * DAO. inactivateAllRecords sets the active flag to 0 for every customer that has a stop on the
 * given routes, and cleanRelatedWearerFunctionsForRouteDeleted then deletes all rows whose flag is
 * 0, so calling them in that order removes those customers' functions.
 * getAllWearerFunctionPerCustomer returns the active rows of one customer. Each method catches and
 * logs every exception, so callers never see a failure.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerFunctionDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WearerFunctionDBManager extends RaBaseDaoImpl<WearerFunctionDTO, Long> {
	
	public WearerFunctionDBManager(Class<WearerFunctionDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public WearerFunctionDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, WearerFunctionDTO.class);
	}
	
	/**
	 * The subquery turns route ids into customer ids through STOPDTO. The ACTIVEYN placeholder
	 * comes before the route-id placeholders in the SQL, so the flag value "0" must be bound first
	 * and the route ids after it.
	 */
	public void inactivateAllRecords(List<Long> routeDTOIds) {
		try {
			String sqlString = "update WearerFunctionDTO " +
					"   set ACTIVEYN = ?\n" +
					" where customer_id in\n" +
					"       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeDTOIds) + "))\n";
			// Each route id is bound to a placeholder of its own inside "in (...)".
			updateRaw(sqlString, Utils.getArgumentsEndingWithList(routeDTOIds, String.valueOf(0)));
		} catch(Exception e) {
			RaLog.e(WearerFunctionDBManager.class.getName(), "", e);
		}
	}
	
	/**
	 * This is not limited to any route: it deletes every row whose flag is "0", whatever set it.
	 */
	public void cleanRelatedWearerFunctionsForRouteDeleted() {
		try {
			String sqlString = "delete from WearerFunctionDTO" +
					" where ActiveYN = ?";
			updateRaw(sqlString, "0");
		} catch(Exception e) {
			RaLog.e(WearerFunctionDBManager.class.getName(), "", e);
		}
	}
	
	public List<WearerFunctionDTO> getAllWearerFunctionPerCustomer(long customerId) {
		List<WearerFunctionDTO> retVal = new ArrayList<WearerFunctionDTO>();
		try {
			String sqlString = "select id, customer_id, functionCode, functionDescription " +
					" from WearerFunctionDTO " +
					" where customer_id = ?  " + 
					"\tand activeYN = ?";
			GenericRawResults<String[]> result = queryRaw(sqlString, customerId + " ", "1");
			// Columns are read by position, so item[0] to item[3] must follow the select list: id,
			// customer_id, functionCode, functionDescription.
			for(String[] item : result.getResults()) {
				WearerFunctionDTO data = new WearerFunctionDTO();
				data.setId(Long.parseLong(item[0]));
				data.setCustomerID(Long.parseLong(item[1]));
				data.setFunctionCode(item[2]);
				data.setFunctionDescription(item[3]);
				retVal.add(data);
			}
		} catch (Exception e) {
			// A parse failure partway through returns the rows built so far.
			RaLog.e(WearerFunctionDBManager.class.getName(), "", e);
		}
		return retVal;
	}
	
}
