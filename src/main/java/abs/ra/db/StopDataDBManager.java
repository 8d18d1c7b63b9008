/*
 * Looks up per-stop data rows, either by stop id or by payment method across the stops of a route.
 * Both methods return null when no row matches or when a query fails, after logging the error.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.dao.StopDataDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StopDataDBManager extends RaBaseDaoImpl<StopDataDTO, Long> {

	public static final String TAG = StopDataDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	public StopDataDBManager(Class<StopDataDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */	
 	public StopDataDBManager(ConnectionSource connectionSource) throws SQLException{
 		super(connectionSource,StopDataDTO.class);
 	}
 	
 	public StopDataDTO getStopData(long stopID){
 		List<StopDataDTO> stopDataList = null;
 		
 		try {
			QueryBuilder<StopDataDTO, Long> stopDataQb;
			stopDataQb = this.queryBuilder();
			Where<StopDataDTO, Long> stopDataWhere = stopDataQb.where();
			
			stopDataWhere.eq("stopDto_id", stopID);
			
			stopDataList = stopDataQb.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
 		
 		// The null check covers a query that threw before stopDataList was assigned. When a stop
 		// has several rows, only the first one is returned.
 		if(stopDataList != null && !stopDataList.isEmpty()){
 			return stopDataList.get(0);
 		}
 		return null;
 	}
 	
 	public StopDataDTO getStopDataForRouteIDAndPaymentType(long routeId, int paymentMethod){
 		StopDataDTO stopDataDTO = null;
 		
 		try {
			QueryBuilder<StopDataDTO, Long> stopDataQb = this.queryBuilder();
			Where<StopDataDTO, Long> stopDataWhere = stopDataQb.where();
			
			stopDataWhere.eq("paymentMethod", paymentMethod);
			
			// The stop query builder comes from the shared StopDBManager. join links the two
			// tables through their foreign key and combines both where clauses with AND, so only
			// rows with this payment method whose stop belongs to routeId qualify.
			QueryBuilder<StopDTO, Long> stopQb = DatabaseHelper.getInstance().getStopDbMgr().queryBuilder();
			Where<StopDTO, Long> stopWhere = stopQb.where();
			
			stopWhere.eq("routeDto_id", routeId);
			
			stopDataQb.join(stopQb);
			
			stopDataDTO =  stopDataQb.queryForFirst();
 		} catch(Exception e){
 			RaLog.e(TAG, e);
 		}
 		
 		return stopDataDTO;
 	}
}
