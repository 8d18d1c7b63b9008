/*
 * Reads and deletes the change records of one customer product, keyed by the customerProduct_id
 * column and a changes value. Both methods log and swallow any exception.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerProdChngDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomerProdChngDBManager extends RaBaseDaoImpl<CustomerProdChngDTO, Long> {

	public static final String TAG = CustomerProdChngDBManager.class.getName();
	public CustomerProdChngDBManager(Class<CustomerProdChngDTO> type) throws SQLException {
        super(type);
    }
	
	public CustomerProdChngDBManager(ConnectionSource cs, Class<CustomerProdChngDTO> type) throws SQLException {
      super(cs, type);
    }
	
	/**
	 * Returns the records in ascending order of changes, or null rather than an empty list when
	 * the query fails.
	 */
	public List<CustomerProdChngDTO> getCustomerProductChanges(long customerProductId) {
		List<CustomerProdChngDTO> varList=null;
		try	{
			QueryBuilder<CustomerProdChngDTO, Long> qb = this.queryBuilder();
			qb.where().eq("customerProduct_id", customerProductId);
			qb.orderBy("changes", true);
			
			varList = qb.query();
		}catch (Exception e) {
			   RaLog.e(CustomerProdChngDBManager.class.getName(),"",e);
		   }
		return varList;					
	}
	
	/**
	 * Removes only the rows whose customer product and changes value both match, so the product's
	 * other change records stay; both values are bound as strings.
	 */
	public void deleteNewChangesCreated(long customerProductId, long changes) {
		try {			
			String sqlString = "delete from customerprodchngdto "+
						   "  where customerProduct_id = ? "+ 
						   "   and changes = ? " ;
			updateRaw(sqlString, ""+customerProductId,""+changes);
		} catch (Exception e) {
			RaLog.e(CustomerProductDBManager.class.getName(),"",e);
		}
	}
}
