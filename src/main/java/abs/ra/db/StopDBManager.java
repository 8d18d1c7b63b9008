/*
 * Reads and updates stop rows: single-stop lookups through ORMLite query builders, a raw SQL list
 * of all stops on the current route, and status changes. Several methods read the current route or
 * stop id from RouteAssistantApp, so those ids must be set before they are called. cancelArrival
 * works with the TransactionDBManager from the DatabaseHelper singleton and deletes a transaction
 * and resets the stop inside one database transaction. Most reads catch and log errors and then
 * return null, false, -1 or an empty list.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StopDBManager extends RaBaseDaoImpl<StopDTO, Long> {

	private static final String TAG = StopDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	public StopDBManager(Class<StopDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */
	public StopDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource,StopDTO.class);
	}
	
	/**
	 * Retrieve the stop by the route id, the stop id and status in progress (status = 4)
	 * @param routeID
	 * @param stopID
	 */
	public StopDTO getStopAlreadyInProgress(long routeID, long stopID){
		StopDTO stopDTO = null;
		
		try {
			QueryBuilder<StopDTO, Long> stopQb = this.queryBuilder();
			Where<StopDTO, Long> stopWhere = stopQb.where();
			// The three conditions are chained with and(), so a stop is returned only when its
			// route, its id and its status of 4 all match.
			stopWhere.eq("routeDto_id", routeID).and().eq("status", 4).and().eq("id", stopID);
			
			List<StopDTO> stops = stopQb.query();
			
			// query() returns an empty list when nothing matches, so the first element is taken
			// only when one exists.
			if (! stops.isEmpty()){
				stopDTO = stops.get(0);
			}
		} catch (Exception ex){
			RaLog.e(TAG, ex);
		}
		
		return stopDTO;
	}
	
	/**
	 * Indicates if the given stop has only an arrived transaction
	 */
	public boolean isStopOnlyArrived(long stop_id){
		TransactionDBManager transactionMgr = DatabaseHelper.getInstance().getTransactionDBManager();
		ArrayList<TransactionDTO> transactions = (ArrayList<TransactionDTO>) transactionMgr.getAllTransactionsForStop(stop_id);
		
		boolean stopOnlyArrived = false;
		if (transactions != null){
			// The result is true only for exactly one transaction, and that transaction must be of
			// type 200. No transactions, or type 200 together with any other transaction, gives
			// false.
			if (transactions.size() == 1 && transactions.get(0).getType() == 200){
				stopOnlyArrived = true;
			}
		}
		
		return stopOnlyArrived;
	}
	
	/**
	 * Update the status of the given stop to status not visited(STATUS=0)
	 */
	private void updateStopStatus(long stopId){
		// Loads the row, sets status 0, writes it back and refreshes it. cancelArrival calls it
		// inside its transaction, after the type 200 transaction has been deleted.
		StopDTO stopDTO = queryForId(stopId);
		stopDTO.setStatus(0);
		update(stopDTO);
		refresh(stopDTO);
	}
	
	/**
	 * Cancels the arrival at a stop: deletes its arrived transaction and
	 * sets the stop back to not visited, in one database transaction.
	 */
	public void cancelArrival(final long stopId){
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance();

			// callInTransaction runs the callable on the helper's connection source and commits
			// only if call returns normally. If it throws, the deletion and the status change are
			// rolled back together, and the exception is caught and logged below.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws SQLException {
							DatabaseHelper helper = DatabaseHelper
									.getInstance();
							TransactionDBManager transactionMgr = helper
									.getTransactionDBManager();

							// First delete the arrived transaction of the
							// current stop
							transactionMgr
									.deleteStopTransactionByType(stopId, 200);

							// Update the stop to status not visited
							updateStopStatus(stopId);
							// A Callable<Void> has to return a value, and null is the only value
							// of type Void.
							return null;
						}
					});
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	/**
	 * Indicates whether the current stop has been departed already or not.
	 */
	public boolean isStopVisited() {
		boolean stopVisited = false;

		try {
			// The stop id comes from RouteAssistantApp; if no row has that id, the result stays
			// false.
			StopDTO stop = this.queryForId(RouteAssistantApp.getCurrentStopID());
			if (stop != null){
				// Only status 1 counts as visited. Any other status, including the 0 that
				// cancelArrival sets, reads as not visited.
				if (stop.getStatus() == 1){
					stopVisited = true;
				} 
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return stopVisited;
	}
	
	public List<StopDTO> getAllStops(boolean isForDeliveryPage){
        List <StopDTO> stopList = new ArrayList<StopDTO>();
      
        try {
        	// The left outer join keeps stops that have no matching transaction. For those stops
        	// T.LONG1 is null, so the case falls back to S.STOPNUMBER. For example, a stop with
        	// STOPNUMBER 5 and a matching transaction whose LONG1 is 2 is listed and sorted as
        	// stop 2. The subquery counts the delivery points that belong to the stop's customer.
        	String query = "select S.ID," +
		        	"\n       S.ORIGINAL_ID," +
		        	"\n       case" +
					"\n         when T.LONG1 is not null then" +
					"\n          T.LONG1" +
					"\n         else" +
					"\n          S.STOPNUMBER" +
					"\n       end STOPNR," +
					"       S.CUSTOMERID," +
		        	"\n       S.CUSTOMERNAME," +
					"\n       S.CUSTOMERNUMBER," +
					"\n       S.DELIVERYPOINTDESC," +
					"\n       (select count(DP.ID) " +
					"\n         from DELIVERYPOINTDTO DP" +
					"\n       where DP.CUSTOMER_ID = S.CUSTOMERID)," +
					"\n       S.CUSTOMERADDRESS1," +
					"\n       S.CUSTOMERADDRESS2," +
					"\n       S.CUSTOMERADDRESS3," +
					"\n\t\tS.CUSTOMERCITY," +
					"\n       S.STATUS," +
					"\n\t\tS.CUSTOMERZIPCODE," +
					"\n\t\tS.CUSTOMERSTATE," +
					"\n\t\tS.ROUTESTOPCODE," +
					"\n\t\tS.DIVISIONDESC" +
					"\n  from STOPDTO S" +
					"\n  left outer join TRANSACTIONDTO T" +
					"\n    on T.STOP_ID = S.ORIGINAL_ID" +					
					"\n    and T.TYPE in (?,?)" +
					"\n  where S.ROUTEDTO_ID = ?" +
					"\n order by STOPNR asc";
        	 
        	// The first placeholder is 203 when building the delivery page and 208 otherwise. The
        	// second is always 217, and the third is the current route id. Together they choose
        	// which transaction types may override the stop number.
        	GenericRawResults<String[]> result = this.queryRaw(query,
        												 String.valueOf(isForDeliveryPage ? 203 : 208),
        												 String.valueOf(217),
        												 String.valueOf(RouteAssistantApp.getCurrentRouteID()));
	        List<String[]> dataList = result.getResults();  
	        
	        // Columns are read by position, so the select list must stay in this order of indexes
	        // 0 to 16; adding or moving a column shifts every later index. A null or non-numeric
	        // value in a parsed column throws, which ends the loop, and the stops built so far are
	        // returned.
	        for (String[] pData: dataList){  
	        	StopDTO stopDto = new StopDTO();
	        	
	        	stopDto.setId(Long.parseLong(pData[0]));
	        	stopDto.setOriginalID(Long.parseLong(pData[1]));
	        	stopDto.setStopnumber(Integer.parseInt(pData[2]));
	        	stopDto.setCustomerID(Long.parseLong(pData[3]));
	        	stopDto.setCustomername(pData[4]);
	        	stopDto.setCustomerNumber(Long.parseLong(pData[5]));
	        	stopDto.setDeliveryPointDesc(pData[6]);
	        	stopDto.setNrOfDeliveryPoints(Integer.parseInt(pData[7]));
	        	stopDto.setAddress1(pData[8]);
	        	stopDto.setAddress2(pData[9]);
	        	stopDto.setAddress3(pData[10]);
	        	stopDto.setCustomerCity(pData[11]);
	        	stopDto.setStatus(Integer.parseInt(pData[12]));
	        	stopDto.setCustomerZipcode(pData[13]);
	        	stopDto.setCustomerState(pData[14]);
	        	stopDto.setRouteStopCode(pData[15]);
	        	stopDto.setDivisionDesc(pData[16]);
	        	
	            stopList.add(stopDto);
	        }
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
        
        return stopList;
	}

	void updateStopSyncStatus(long stopId) {
		// Uses the same load, modify, save and refresh pattern as updateStopStatus, but sets
		// syncStatus to 2. It is package-private, so only classes in this package can call it.
		StopDTO stopDTO = queryForId(stopId);
		stopDTO.setSyncStatus(2);
		update(stopDTO);
		refresh(stopDTO);
	}

	/**
	 * Counts the delivery points of one customer. A failure returns -1, which callers can tell
	 * apart from a real count of 0.
	 */
	public int getNumberOfDeliveryPoints(long customerID){
		String query = "SELECT count(dp.id) \n" + 
						"  FROM DeliveryPointDTO dp\n" + 
						" WHERE dp.customer_id = ?";
		
		try{
			GenericRawResults<String[]> result = this.queryRaw(query, String.valueOf(customerID));
			
			List<String[]> resultList = result.getResults();
			
			if (!resultList.isEmpty()){
				// The count query yields one row, and its first column holds the count as a
				// string.
				int noOfDeliveryPoints = Integer.parseInt(resultList.get(0)[0]);
				return noOfDeliveryPoints;
			}
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return -1;
	}
	
	public StopDTO getStopDTOforCustomer(long customerID){
		try{
			QueryBuilder<StopDTO, Long> stopQb = this.queryBuilder();
			Where<StopDTO, Long> stopWhere = stopQb.where();
			// The filter is only on the customer. If several stops share the customer, the first
			// row the database returns is used.
			stopWhere.eq("customerID", customerID);
			
			List<StopDTO> resultList = stopQb.query();
			
			if (!resultList.isEmpty()){
				return resultList.get(0);
			}
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return null;
	}
	
	/**
	 * Retrieve a stop with the given original ID
	 * @param originalId
	 */
	public StopDTO getStopWithOriginalID(long originalId){
		StopDTO stopDTO = null;
		
		try {
			QueryBuilder<StopDTO, Long> stopQb = this.queryBuilder();
			Where<StopDTO, Long> stopWhere = stopQb.where();
			stopWhere.eq("original_id", originalId);
			
			stopDTO = stopQb.queryForFirst();
		} catch (SQLException e){
			// Only SQLException is caught here, so runtime exceptions from the query reach the
			// caller.
			RaLog.e(TAG, e);
		}
		return stopDTO;
	}
	
	/**
	 * Indicates if there exist a departed stop in the current route or not.
	 */
	public boolean existsDepartedStop(){
		boolean existsDepartedStop = false;
		
		try {
			QueryBuilder<StopDTO, Long> stopQb = this.queryBuilder();
			Where<StopDTO, Long> stopWhere = stopQb.where();
			stopWhere.eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());
			stopWhere.and();
			// The two eq calls with and() between them build routeDto_id = ? AND status = 1.
			// queryForFirst is enough because only whether a row exists matters.
			stopWhere.eq("status", 1);
			
			StopDTO stopDTO = stopQb.queryForFirst();	
			
			if (stopDTO != null){
				existsDepartedStop = true;
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		
		return existsDepartedStop;
	}
	
	/**
	 * Retrieve the first stop of a route with the given id 
	 * @param routeID
	 */
	public StopDTO getFirstStopOfTheRoute(long routeID){
		StopDTO stopDTO = null;
		
		try {
			QueryBuilder<StopDTO, Long> stopQb = this.queryBuilder();
			// Rows are ordered by id ascending, so the first stop is the one with the lowest id,
			// not the lowest stop number.
			stopQb.orderBy("id", true);
			
			Where<StopDTO, Long> stopWhere = stopQb.where();
			stopWhere.eq("routeDto_id", routeID);
			
			stopDTO = stopQb.queryForFirst();	
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		
		return stopDTO;
	}
}
