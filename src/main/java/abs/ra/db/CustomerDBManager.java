/*
 * Reads customer rows for listing and for single-field lookups by id. Failures are logged and give
 * null, -1 or an empty string instead of an exception.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomerDBManager extends RaBaseDaoImpl<CustomerDTO, Long>
{
	private static final String	TAG	= CustomerDBManager.class.getCanonicalName();

	public CustomerDBManager(Class<CustomerDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public CustomerDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, CustomerDTO.class);
	}

	/**
	 * Returns all customers sorted by customerName ascending. It returns null if the query fails.
	 */
	public List<CustomerDTO> getAllCustomersOrderedByName()
	{
		List<CustomerDTO> customers = null;
		try
		{
			QueryBuilder<CustomerDTO, Long> aQB = queryBuilder();
			aQB.orderBy("customerName", true);
			customers = aQB.query();
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e);
		}

		return customers;
	}
	
	/**
	 * Returns -1 when no customer has this id: queryForFirst then returns null, and the
	 * NullPointerException from getCustomerNumber is caught and logged.
	 */
	public long getCustomerNumber(long customerId)
	{
		long customerNumber = -1; 
		QueryBuilder<CustomerDTO, Long> queryBuilder = null;
		try
		{
			queryBuilder = queryBuilder();
			queryBuilder.where().eq("id", customerId);
			customerNumber =  queryBuilder.queryForFirst().getCustomerNumber();
		}
		catch(Exception e)
		{
			RaLog.e(TAG, e);
		}	
		return customerNumber;
	}
	
	/**
	 * Returns an empty string when no customer matches or the query fails. A route-days value
	 * stored as null is returned as null.
	 */
	public String getCustomerRouteDays(long customerId)
	{
		String customerRouteDays= "";
		QueryBuilder<CustomerDTO, Long> queryBuilder = null;
		try
		{
			queryBuilder = queryBuilder();
			queryBuilder.where().eq("id", customerId);
			customerRouteDays =  queryBuilder.queryForFirst().getRouteDays();
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e);
		}
		return customerRouteDays;
	}

}
