package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TransportItemDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for transport items; items belong to a stop through the column "stopDto_id".
 */
public class TransportItemsDBManager extends RaBaseDaoImpl<TransportItemDTO, Long> {
	
	public static final String TAG = TransportItemsDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	public TransportItemsDBManager(Class<TransportItemDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */
	public TransportItemsDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource,TransportItemDTO.class);
	}
	
	/**
	 * Returns all transport items for the given stop.
	 * @param stopId
	 */
	public List<TransportItemDTO> getAllTransportItemsForStop(long stopId){
		try {
			QueryBuilder<TransportItemDTO,Long> qb = queryBuilder();
			
			Where<TransportItemDTO, Long> where = qb.where();
			
			where.eq("stopDto_id", stopId);
			
			List<TransportItemDTO> transportItems = qb.query();
			// Returns null on any failure and a possibly empty list on success, so callers must
			// check for both.
			return transportItems;
		} catch (SQLException e) {
			
			RaLog.e(TAG, "SQLException during getAllTransportItemsForStop", e);
			
		} catch (Exception e){
			RaLog.e(TAG, "Exception during getAllTransportItemsForStop", e);
		}
		
		return null;
	}
	
	/**
	 * Retrieves all transport items from a certain stop that have not been scanned yet.
	 * @param stopId the stop for which the transport items must be collected
	 * @return a list containing all the transport items that must still be scanned 
	 */
	public List<TransportItemDTO> getTransportItemsStillToScanForStop(long stopId){
		List<TransportItemDTO> transportItems = new ArrayList<TransportItemDTO>();
		
		try {
			// An item counts as scanned when a transaction points to its id in long1 or carries
			// its idcode in string1; both checks filter it out.
			String query = "select DISTINCT ct.description, ti.idcode " +
											 " from transportitemDTO ti, stopDTO st, containertypeDTO ct " + 
											 " where st.id = ti.stopdto_id " + 
											 " and ti.stopdto_id = ? " +
											 " and ti.containertypedto_id=ct.id " + 
											 " and not exists " + 
											 " (select * from transactionDTO td where td.long1 = ti.id) " +
											 " AND ti.idcode NOT IN (SELECT t.string1 from TransactionDTO t WHERE t.string1 is not null)"; //Don't retrieve the items which are already scanned
			
			 GenericRawResults<String[]> result = this.queryRaw(query,
					 String.valueOf(stopId));
			 
			
			 List<String[]> dataList = result.getResults();  

			 for (String[] row: dataList){
			 	// Only the description and idCode are filled in; the id and other fields stay at
			 	// their defaults, so these objects are not for updates.
			 	TransportItemDTO transportItem = new TransportItemDTO();
			 	transportItem.setContainerDesc(row[0]);
			 	transportItem.setIdCode(row[1]);
			 	
			 	transportItems.add(transportItem);
			 }
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return transportItems;
	}
	
	/**
	 * Search transportItemDTO of the given stop based on the specified idCode.
	 * 
	 * @param code
	 * @param stopID
	 */
	public TransportItemDTO getTransportItemByCodeForStop(String code, long stopID){
		TransportItemDTO result = null;
		try{
			QueryBuilder<TransportItemDTO, Long> qb = queryBuilder();
			// Both code and stop must match; the same idCode under another stop is not found.
			qb.where().eq("idCode", code).and().eq("stopDto_id", stopID);
			result = qb.queryForFirst();
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return result;
	}
	
	/**
	 * Search for a transport item associated to an idCode 
	 */
	public TransportItemDTO getTransportItemByCode(String code){
		TransportItemDTO result = null;
		try{
			QueryBuilder<TransportItemDTO, Long> qb = queryBuilder();
			qb.where().eq("idCode", code);
			// Searches across all stops and returns the first match in no defined order.
			result = qb.queryForFirst();
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return result;
	}
	
	/**
	 * Indicates if there still exist transport items to scan for a specific stop or not
	 * @param stopId
	 */
	public boolean existTransportItemsStillToScan(long stopId){
		boolean transportItemsToScan = false;
		
		try {
			// Must keep the same filter as getTransportItemsStillToScanForStop so that this check
			// and that list agree.
			String query = "select DISTINCT ct.description, ti.idcode" +
							" from transportitemDTO ti, stopDTO st, containertypeDTO ct" +
							" where st.id = ti.stopdto_id" +
							" and ti.stopdto_id = ?" +
							" and ti.containertypedto_id=ct.id" +
							" and not exists" +
							" (select * from transactionDTO td where td.long1 = ti.id)" +
							" AND ti.idcode NOT IN (SELECT t.string1 from TransactionDTO t WHERE t.string1 is not null)"; //Don't retrieve the items which are already scanned
			
			 // The id is bound with a trailing space, unlike the list query, which binds
			 // String.valueOf(stopId).
			 GenericRawResults<String[]> result = this.queryRaw(query,
					 stopId + " ");
		
			 List<String[]> dataList = result.getResults();
			 
			 if (dataList != null && ! dataList.isEmpty()){
				 transportItemsToScan = true;
			 }
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		
		return transportItemsToScan;
	}

	public long getCountTransportItems(){
		try {
			QueryBuilder<TransportItemDTO,Long> qb = queryBuilder();
			
			Where<TransportItemDTO, Long> where = qb.where();
			
			where.eq("stopDto_id", RouteAssistantApp.getCurrentStopID());			
			
			// Counts only the current stop's items; 0 is also returned on failure.
			return qb.countOf();
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		return 0;
	}
}
