/*
 * Looks up work orders with raw SQL. getWorkOrders and hasWorkOrders add the wearer filter to the
 * SQL and its second bound argument only when wearerId is not -1, and the two tests must agree so
 * that the placeholders and arguments match. The three single-value getters return the first
 * column of the first row, or "" when there is no row or the query fails. getWorkOrders fetches
 * each wearer through the wearer manager held by the DatabaseHelper singleton, which costs one
 * more query per row.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WorkOrderDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkOrderDBManager extends RaBaseDaoImpl<WorkOrderDTO, Long> {

	private static final String TAG = WorkOrderDBManager.class.getName();

	public WorkOrderDBManager(Class<WorkOrderDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public WorkOrderDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, WorkOrderDTO.class);
	}

	/**
	 * If includeClosed is true, the status code must be neither 30 nor 40; if false, only code 30
	 * matches. The wearer filter compares w.wearerID here, whereas hasWorkOrders compares w.id.
	 * Example: wearerId -1 and includeClosed false give "s.statusCode = 30", no wearer clause, and
	 * a single argument, the customer id.
	 */
	public List<WorkOrderDTO> getWorkOrders(long customerId, long wearerId, boolean includeClosed) {
		List<WorkOrderDTO> retVal = new ArrayList<WorkOrderDTO>();
		try {
			String sqlString = "select wo.id,\n" +
							   "       w.id,\n" +
							   "       wo.workOrderNumber\n" +
							   " from WorkOrderDTO wo, StatusDTO s, WearerDTO w\n" +
							   " where wo.customer_id = ? \n" +
							   " and wo.statusDto_id = s.id\n" +
							   " and wo.wearer_id = w.id\n" +
							   " and s.statusCode " + (includeClosed ? " not in (30, 40)\n" : " = 30\n") +
							   (wearerId != -1L ? " and w.wearerID = ?" : "");
			GenericRawResults<String[]> result = wearerId != -1L ? queryRaw(sqlString, String.valueOf(customerId), String.valueOf(wearerId)) :
					  queryRaw(sqlString, String.valueOf(customerId));
			for (String[] item : result.getResults()) {
				WorkOrderDTO data = new WorkOrderDTO();
				data.setId(Long.parseLong(item[0]));
				// If queryForId finds no wearer it returns null, and that null is stored on the
				// DTO.
				data.setWearer(DatabaseHelper.getInstance().getWearerDBMgr().queryForId(Long.parseLong(item[1])));
				// A non-numeric work order number throws here; the catch then returns the rows
				// built up to that point.
				data.setWorkOrderNumber(Long.parseLong(item[2]));
				retVal.add(data);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}

	public String getWorkOrderNumber(long workOrderId) {
		String retVal = "";
		try {
			String sqlString = "select wo.workOrderNumber\n" +
							   " from WorkOrderDTO wo\n" +
							   " where wo.id = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(workOrderId));
			List<String[]> results = result.getResults();
			if (!results.isEmpty()) {
				retVal = results.get(0)[0];
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}

	/**
	 * The reason table is joined with an inner join, so a work order with no matching reason row
	 * yields "".
	 */
	public String getWorkOrderReason(long workOrderId) {
		String retVal = "";
		try {
			String sqlString = "select r.description\n" +
							   " from WorkOrderDTO wo, ReasonCodeDTO r\n" +
							   " where wo.reasonCode_id = r.id \n" +
							   " and wo.id = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(workOrderId));
			List<String[]> results = result.getResults();
			if (!results.isEmpty()) {
				retVal = results.get(0)[0];
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}

	public String getWorkOrderStatus(long workOrderId) {
		String retVal = "";
		try {
			String sqlString = "select s.statusDescription\n" +
								" from WorkOrderDTO wo, StatusDTO s\n" +
								" where wo.statusDto_id = s.id \n" +
								" and wo.id = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(workOrderId));
			List<String[]> results = result.getResults();
			if (!results.isEmpty()) {
				retVal = results.get(0)[0];
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}

	/**
	 * Any matching row makes the result true; the rows themselves are not read.
	 */
	public boolean hasWorkOrders(long customerId, long wearerId) {
		boolean retVal = false;
		try {
			String sqlString = "select wo.id\n" +
								" from WorkOrderDTO wo, WearerDTO w\n" +
								" where wo.wearer_id = w.id \n" +
								" and wo.customer_id = ? \n" +
								(wearerId != -1L ? " and w.id = ?" : "");
			GenericRawResults<String[]> result = wearerId != -1L ? queryRaw(sqlString, String.valueOf(customerId), String.valueOf(wearerId)) :
				  queryRaw(sqlString, String.valueOf(customerId));
			if (!result.getResults().isEmpty()) {
				retVal = true;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}
}
