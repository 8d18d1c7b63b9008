/*
 * Queries work order lines. getWorkOrderLines reads the lines of one work order and fetches each
 * line's product and size through the DatabaseHelper singleton's managers, two extra lookups per
 * row. hasOutstandingWorkOrders builds its SQL and its parameter list side by side, adding the
 * product, size and finishing method filters only for ids above zero. Exceptions are logged, and
 * an empty list or false is returned.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WorkOrderLineDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkOrderLineDBManager extends RaBaseDaoImpl<WorkOrderLineDTO, Long> {

	private static final String TAG = WorkOrderLineDBManager.class.getName();

	public WorkOrderLineDBManager(Class<WorkOrderLineDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public WorkOrderLineDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, WorkOrderLineDTO.class);
	}

	/**
	 * Lines whose product or size row is missing are dropped by the inner joins.
	 */
	public List<WorkOrderLineDTO> getWorkOrderLines(long workOrderId) {
		List<WorkOrderLineDTO> retVal = new ArrayList<WorkOrderLineDTO>();
		try {
			String sqlString = "select wol.id,\n" +
							   "       p.id,\n" +
							   "       s.id,\n" +
							   "       wol.qtyOrdered,\n" +
							   "       wol.qtyFilled\n" +
							   " from WorkOrderLineDTO wol, WorkOrderDTO wo, ProductDTO p, SizeDTO s\n" +
							   " where wol.workOrder_id = wo.id \n" +
							   " and wol.product_id = p.id\n" +
							   " and wol.size_id = s.id\n" +
							   " and wo.id = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(workOrderId));
			for (String[] item : result.getResults()) {
				WorkOrderLineDTO data = new WorkOrderLineDTO();
				data.setId(Long.parseLong(item[0]));
				// queryForId returns null when no row exists, so product or size may be null on
				// the DTO.
				data.setProduct(DatabaseHelper.getInstance().getProductDbMgr().queryForId(Long.parseLong(item[1])));
				data.setSize(DatabaseHelper.getInstance().getSizeDBMgr().queryForId(Long.parseLong(item[2])));
				data.setQtyOrdered(Long.parseLong(item[3]));
				data.setQtyFilled(Long.parseLong(item[4]));
				retVal.add(data);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}

	/**
	 * A line counts as outstanding when its ordered quantity is greater than filled plus
	 * cancelled, its status type is "WO" and its status code is 15, 20 or 25. A filter id of 0 or
	 * below leaves that column unchecked.
	 */
	public boolean hasOutstandingWorkOrders(long wearerId, long productId, long sizeId, long finishingMethodId) {
		try {
			String query = "select 1 "
					+" from WORKORDERLINEDTO wol "
					+" join WORKORDERDTO wo on wo.ID = wol.WORKORDER_ID "
					+" join STATUSDTO s on s.ID = wo.STATUSDTO_ID and s.STATUSTYPE = ?"
					+" where wo.WEARER_ID = ?"
					+(productId > 0 ? "   and wol.PRODUCT_ID = ?" : "")
					+(sizeId > 0 ? "   and wol.SIZE_ID = ?" : "")
					+(finishingMethodId > 0 ? "   and wol.FINISHINGMETHOD_ID = ?" : "")
					+"   and s.STATUSCODE in (?, ?, ?)"
					+"   and wol.QTYORDERED > (wol.QTYFILLED + wol.QTYCANCELLED)";

			// Parameters must follow the placeholders in order: status type in the join, wearer,
			// the optional filters, then the three codes. Example: productId 5 with sizeId and
			// finishingMethodId 0 gives "WO", wearerId, "5", "15", "20", "25", which is six values
			// for six placeholders.
			List<String> params = new ArrayList<String>();
			params.add("WO");
			params.add(String.valueOf(wearerId));
			if(productId>0) params.add(String.valueOf(productId));
			if(sizeId>0) params.add(String.valueOf(sizeId));
			if(finishingMethodId>0) params.add(String.valueOf(finishingMethodId));
			params.add("15");
			params.add("20");
			params.add("25");
			String[] paramArray = new String[params.size()];
			params.toArray(paramArray);

			List<String[]> results = queryRaw(query, paramArray).getResults();

			// "select 1" returns a row only for each match, so a non-empty result means at least
			// one outstanding line.
			return results!=null && !results.isEmpty();
		} catch (Exception e) {
			RaLog.e(TAG, e);
			return false;
		}
	}
}
