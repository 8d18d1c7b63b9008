/*
 * Checks whether a transaction type reason row exists for a given combination of device, reason
 * code and transaction type. A query error is logged and treated as no row.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.TransactionTypeReasonDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TransactionTypeReasonDBManager extends RaBaseDaoImpl<TransactionTypeReasonDTO, Long> {
	
	private static final String TAG = TransactionTypeReasonDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	public TransactionTypeReasonDBManager(Class<TransactionTypeReasonDTO> dataClass) throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */
	public TransactionTypeReasonDBManager(ConnectionSource connectionSource) throws SQLException{
		super(connectionSource, TransactionTypeReasonDTO.class);
	}
	
	public boolean existsTransactionType(long mobileDeviceId, long reasonCodeId, long transactionTypeId){
		TransactionTypeReasonDTO packagingTransactionType = null;
		
		try{
			QueryBuilder<TransactionTypeReasonDTO, Long> qb = queryBuilder();
			Where<TransactionTypeReasonDTO, Long> where = qb.where();
			
			where.eq("mobileDeviceDataDTO_ID", mobileDeviceId);
			where.eq("reasonCode_id", reasonCodeId);
			where.eq("transactionType_ID", transactionTypeId);
			
			where.and(3);
			
			// Only existence matters here, so the first matching row is enough.
			packagingTransactionType = qb.queryForFirst();
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return packagingTransactionType != null;
	}
}
