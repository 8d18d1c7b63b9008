/*
 * Loads the delivery frequencies offered for a customer product with one raw SQL query, filtered
 * by the owning customer's minimum frequency and mapped back onto CustomerProdDelFDTO rows by the
 * DAO's raw row mapper. The one-argument overload takes the product from the application's current
 * customer product id and delegates to the two-argument one.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProdDelFDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomerProdDelFDBManager extends RaBaseDaoImpl<CustomerProdDelFDTO, Long> {

	public static final String TAG = CustomerProdDelFDBManager.class.getName();
	public CustomerProdDelFDBManager(Class<CustomerProdDelFDTO> type) throws SQLException {
        super(type);
    }
	
	public CustomerProdDelFDBManager(ConnectionSource cs, Class<CustomerProdDelFDTO> type) throws SQLException {
      super(cs, type);
    }
	
	public List<CustomerProdDelFDTO> getCustomerProductDelFreqs(CustomerDTO customer) {
		return getCustomerProductDelFreqs(customer, RouteAssistantApp.getCurrentCustomerProductId());
	}
	
	/**
	 * Binds, in placeholder order, the customer product id, the customer id for the subquery, the
	 * minimum frequency as divisor and the limit. With a minimum of 7, rows 7, 14 and 21 pass and
	 * 10 is dropped. Returns null when the query fails.
	 */
	public List<CustomerProdDelFDTO> getCustomerProductDelFreqs(CustomerDTO customer, long customerProductId) {
		List<CustomerProdDelFDTO> delFreqs=null;
		try	{
			// frequencies at or above the customer's minimum that are multiples of it, at most 8
			String preparedSQL = "select *\n" +
								"  from CUSTOMERPRODDELFDTO CPD\n" +
								" where CPD.CUSTOMERPRODUCT_ID = ?\n" +
								"   and CPD.DELIVERYFREQUENCY >=\n"+
								"       (select C.MINDELIVERYFREQUENCY from CUSTOMERDTO C where C.ID = ?)\n" +
								"   and CPD.DELIVERYFREQUENCY % ? = 0\n" +
								" order by CPD.DELIVERYFREQUENCY asc limit ?";
			
			GenericRawResults<CustomerProdDelFDTO> select = 
			  queryRaw(preparedSQL, 
			      this.getRawRowMapper(),
			      String.valueOf(customerProductId), String.valueOf(customer.getId()), String.valueOf(customer.getMinDeliveryFrequency()), String.valueOf(8));
			delFreqs = select.getResults();
		}catch (Exception e) {
			   RaLog.e(TAG, "", e);
		   }
		return delFreqs;					
	}
}
