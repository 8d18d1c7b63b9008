/*
 * Reads active contact person functions and deactivates all of them by clearing activeYN. Errors
 * are logged under StopDBManager's class name.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactPersonFunctionDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactPersonFunctionDBManager extends RaBaseDaoImpl<ContactPersonFunctionDTO, Long>
{

	public ContactPersonFunctionDBManager(Class<ContactPersonFunctionDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContactPersonFunctionDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContactPersonFunctionDTO.class);
	}
	
	/**
	 * Returns active functions with no ordering clause, so the order is left to the database. It
	 * returns null when the query fails.
	 */
	public List<ContactPersonFunctionDTO> getAllContactPersonFunctions()
	{
		List<ContactPersonFunctionDTO> myArray = null;
		try
		{
			QueryBuilder<ContactPersonFunctionDTO,Long> aQB = queryBuilder();
			aQB.where().eq("activeYN", true);
			myArray = aQB.query();	
		}
		catch (SQLException e)
		{
			RaLog.e(StopDBManager.class.getName(), "exception during getAllContactPersonFunctions",e);
		}
		return myArray;		
	}
	
	/**
	 * Updates row by row, so an exception partway through leaves the earlier rows inactive and the
	 * later ones still active.
	 */
	public void inactivateAllRecords()
	{
		try
		{
			List<ContactPersonFunctionDTO> myArray = queryBuilder().query();
			for (ContactPersonFunctionDTO aContactPersonFunction: myArray)
			{
				aContactPersonFunction.setActiveYN(false);
				this.update(aContactPersonFunction);
			}
		}
		catch (SQLException e)
		{
			RaLog.e(StopDBManager.class.getName(), "exception during inactivateAllRecords Contact Person Functions",e);
		}
	}
}
