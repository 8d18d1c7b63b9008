/*
 * Reads and deletes RouteDTO rows through ORMLite, and when a route is deleted also clears data of
 * other tables reached through the DatabaseHelper singleton. Failures are logged and turned into
 * null, false, an empty string or a partial list instead of being thrown. Deleting follows a fixed
 * order: the route's customer products, then the route row, then one transaction that counts the
 * device's remaining routes and either wipes route-related tables or removes newly created
 * records, and always ends with garment id cleanup.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for ORMLite data access to RouteDTO rows, plus cleanup of route-related tables when a route
 * is deleted.
 */
public class RouteDBManager extends RaBaseDaoImpl<RouteDTO, Long> {
	
	private static final String TAG = RouteDBManager.class.getName();

	public RouteDBManager(Class<RouteDTO> dataClass) throws SQLException {
		super(dataClass);
	}
	
    public RouteDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RouteDTO.class);
    }
    
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<RouteDTO> getAllRoutesForMobileDeviceData(long mobileDeviceDataDTOID) {
		try {
			QueryBuilder<RouteDTO, Long> routeDTOQB = queryBuilder();
			routeDTOQB.where().eq("mobildeDeviceDataDTOID", mobileDeviceDataDTOID);
			return routeDTOQB.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * Null when no row matches or the query fails.
	 */
	public RouteDTO getRouteControlInDBWithOriginalID(long originalRouteID) {
		try {
			QueryBuilder<RouteDTO, Long> routeDTOQB = queryBuilder();
			routeDTOQB.where().eq("originalRouteID", originalRouteID);
			return routeDTOQB.queryForFirst();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		
		return null;
	}

	/**
	 * Delegates with both flags false: MAAT tables are cleared if no route remains, and newly
	 * created records are not removed otherwise.
	 */
	@Override
	public int delete(RouteDTO selectedRouteDTO) {
		return delete(selectedRouteDTO, false, false);
	}

	/**
	 * Returns -1 on every path; any exception, including one from inside the transaction, is
	 * logged here.
	 */
	public int delete(RouteDTO selectedRouteDTO, boolean deleteMAATRecords, boolean newlyCreatedOnly) {
		try {
			DatabaseHelper.getInstance().getCustProdDBMgr().deleteOldCustomerProducts(Collections.singletonList(selectedRouteDTO.getId()), true);
			// The row is deleted before the count below, so the count excludes this route and
			// deleting the device's last route gives zero and triggers the full wipe.
			super.delete(selectedRouteDTO);
			RaLog.d(TAG, "Start TIME of deleting related route data" + ABSDateUtils.getLocalDateTimeLong());
			// The follow-up steps share one ORMLite transaction, so a failure in any of them rolls
			// the block back; the route row, deleted before it began, stays deleted.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
				if (getNoOfRoutesOnDevice() == 0) {//delete all non driver records
					deleteRouteRelatedData(deleteMAATRecords);
				} else if (newlyCreatedOnly) {
					removeNewlyCreatedRecords();
				}
				DatabaseHelper.getInstance().getGarmentIDDBMgr().cleanRelatedGarmentIDsForRouteDeleted();
				return null;
			});
			RaLog.d(TAG, "End TIME of deleting related route data" + ABSDateUtils.getLocalDateTimeLong());
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return -1;
	}
	
	private void removeNewlyCreatedRecords(){
		DatabaseHelper.getInstance().getWearerDBMgr().removeNewlyCreatedRecords();
		DatabaseHelper.getInstance().getWearerInventoryDBMgr().removeNewlyCreatedRecords();
		DatabaseHelper.getInstance().getContactPersonDbMgr().removeNewlyCreatedRecords();
		DatabaseHelper.getInstance().getContactDBManager().removeNewlyCreatedRecords();
	}
	
	/**
	 * Empties whole tables, not just rows of one route, and drops and recreates the wearer tables;
	 * it runs only when no route is left on the device.
	 */
	private void deleteRouteRelatedData(boolean deleteMAATRecords) {  
		//StopRelated
		DatabaseHelper.getInstance().getUISItemDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getCustomerDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getDeliveryPointDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getDepartmentDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getConsumptionPointDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getWearerFunctionDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getLockerDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getEmblemTemplateDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getCustProdDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().dropAndCreateWearerRelatedTables();
		//Contacts
		DatabaseHelper.getInstance().getContactPersonDbMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getContactDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getContractDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getContactFollowUpNoteDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getTransTypeReasonDBMgr().deleteAllRecords();
		DatabaseHelper.getInstance().getAdjustmentReasonDBManager().deleteAllRecords();
		
		//Truck Related Data
		DatabaseHelper.getInstance().getTruckStockDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getTruckDBManager().deleteAllRecords();
		DatabaseHelper.getInstance().getOrderPriorityManager().deleteAllRecords();
		
		DatabaseHelper.getInstance().getCustomerSBCHistoryDBManager().deleteAllRecords();
		//Delete MAAT records
		if (!deleteMAATRecords) {
			DatabaseHelper.getInstance().getMAATHeaderDBManager().deleteAllRecords();
			DatabaseHelper.getInstance().getMAATDetailDBManager().deleteAllRecords();
		}
        //Delete StopAction
		DatabaseHelper.getInstance().getStopActionOrderDBManager().deleteAllRecords();
	}

	/**
	 * Deletes each route of the device with status 2 and a type 101 transaction carrying an export
	 * timestamp, with newlyCreatedOnly true; if that removes the last route, the full wipe runs
	 * instead.
	 */
	public void deleteOldRoutes(long mobileDeviceDataDTOID) {
		
		List<RouteDTO> routes = getAllRoutesForMobileDeviceData(mobileDeviceDataDTOID);
		if(!Utils.isEmptyList(routes)){
			for(RouteDTO route : routes){
				TransactionDTO transaction = DatabaseHelper.getInstance().getTransactionDBManager().getTransactionByRouteAndType(route.getId(), 101);
				
				if (transaction != null && route.getRouteStatus() == 2 && transaction.getExportedTimestamp() != null) {
					delete(route, false, true);
				}
			}
		}
	}
	
	public int getNoOfRoutesOnDevice(){
		return getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID()).size();
	}

	/**
	 * Picks, among rows with status other than 2 and a negative lastUploadTimeStamp, the earliest
	 * drivingDate. Example: matching rows dated 5 and 3 give the one dated 3.
	 */
	public RouteDTO getOldestRouteNotExported() {
		
		try {
			QueryBuilder<RouteDTO, Long> routeDTOQB = queryBuilder();
			Where<RouteDTO, Long> where = routeDTOQB.where();
			where.ne("routeStatus", 2)
				 .and().lt("lastUploadTimeStamp", 0);
			routeDTOQB.orderBy("drivingDate", true);
			return routeDTOQB.queryForFirst();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return null;
	}
	
	/** Check if current route was already exported correctly */
	public boolean isCurrentRouteExported(long currentRouteId) {
		
		try {
			QueryBuilder<RouteDTO, Long> routeDTOQB = queryBuilder();
			Where<RouteDTO, Long> where = routeDTOQB.where();
			where.eq("id", currentRouteId)
					.and().eq("routeStatus", 2)
				 .and().gt("lastUploadTimeStamp", 0);
			routeDTOQB.orderBy("drivingDate", true);
			return routeDTOQB.queryForFirst() != null;
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return false;
	}

	/**
	 * Expects a clause shaped like "AND originalrouteid in (1, 2)". The text between the brackets
	 * is split on ", ", so the format has to match exactly.
	 * The ids are then passed as bound parameters, one "?" each.
	 */
	public String retrieveAndDeleteRouteControlAlreadySettled(String routeNumbersClause) {
		StringBuilder routeNumbers = new StringBuilder();
		// clause = AND/OR originalrouteid in (list)
		String betweenBrackets = routeNumbersClause.substring(routeNumbersClause.indexOf('(') + 1, routeNumbersClause.length() - 1);
		String[] ids = betweenBrackets.split(", ");

		String query = "select *\n" +
				"from RouteDTO r\n" +
				"where r.originalRouteID in (" +
				TextUtils.join(",", Collections.nCopies(ids.length, "?")) +
				")\n";

		try {
			List<RouteDTO> r = queryRaw(query, getRawRowMapper(), ids).getResults();
			if (r != null && !r.isEmpty()) {
				for (RouteDTO route : r) {
					routeNumbers.append(route.getRouteNumber()).append(", ");
					// Each matched route goes through the full delete path, related-data cleanup
					// included.
					delete(route);
				}

				// Drops the trailing ", "; runs only when something was appended. Example: "R1,
				// R2, " becomes "R1, R2".
				routeNumbers.setLength(routeNumbers.length() - 2);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return routeNumbers.toString();
	}
	
	/**
	 * Loads the routes of a mobile device with only their id and status filled in.
	 * @param mobileDeviceDataDTOID current MobileDeviceDataDTOID
	 * @return the routes of the device with id and route status
	 */
	public List<RouteDTO>getRouteListMinInfo(long mobileDeviceDataDTOID){
		// Builds bare RouteDTO objects holding only id and status from raw string columns; an
		// error is logged and the list built so far is returned.
		List<RouteDTO> minRouteList = new ArrayList<>();
		 	String query = "select R.ID, R.ROUTESTATUS\n" +
		 			"  from ROUTEDTO R\n"+
		 			" where R.MOBILDEDEVICEDATADTOID = ?\n";
        	try {
        		List<String[]> routeMinInfo = queryRaw(query, String.valueOf(mobileDeviceDataDTOID)).getResults();
        		for(String[] routeMinInfoData : routeMinInfo){
        			RouteDTO routeDTO = new RouteDTO();
        			routeDTO.setId(Long.parseLong(routeMinInfoData[0]));
        			routeDTO.setRouteStatus(Integer.parseInt(routeMinInfoData[1]));
        			minRouteList.add(routeDTO);
        		}
			} catch (Exception e) {
				RaLog.e(TAG, e);
			}
		return minRouteList;
	}
}
