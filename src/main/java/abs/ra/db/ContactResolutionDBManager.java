/*
 * Reads active contact resolutions and deactivates all of them through the activeYN flag. Errors
 * are logged under StopDBManager's class name.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactResolutionDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactResolutionDBManager extends RaBaseDaoImpl<ContactResolutionDTO, Long>
{
	public ContactResolutionDBManager(Class<ContactResolutionDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContactResolutionDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContactResolutionDTO.class);
	}
	
	/**
	 * Returns active resolutions with bDefault descending, so defaults come first. It returns null
	 * on SQLException.
	 */
	public List<ContactResolutionDTO> getAllContactResolutions()
	{
		List<ContactResolutionDTO> myArray = null;
		try
		{
			QueryBuilder<ContactResolutionDTO,Long> aQB = queryBuilder();
			aQB.where().eq("activeYN", true);	
			aQB.orderBy("bDefault", false);
			myArray = aQB.query();	
			
		}
		catch (SQLException e)
		{
			RaLog.e(StopDBManager.class.getName(), "exception during getAllContactResolutions",e);
		}
		return myArray;		
	}	
	
	/**
	 * Loads all rows and updates each one, so a failure partway through leaves the earlier rows
	 * inactive and the later ones active.
	 */
	public void inactivateAllRecords()
	{
		try
		{
			List<ContactResolutionDTO> myArray = queryBuilder().query();
			for (ContactResolutionDTO aContactResolution: myArray)
			{
				aContactResolution.setActiveYN(false);
				this.update(aContactResolution);
			}
		}
		catch (SQLException e)
		{
			RaLog.e(StopDBManager.class.getName(), "exception during inactivateAllRecords ContactResolutions",e);
		}
	}
}
