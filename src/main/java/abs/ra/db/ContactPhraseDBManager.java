/*
 * Reads active contact phrases and deactivates all of them by clearing activeYN instead of
 * deleting rows.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactPhraseDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactPhraseDBManager extends RaBaseDaoImpl<ContactPhraseDTO, Long>
{

	public ContactPhraseDBManager(Class<ContactPhraseDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContactPhraseDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContactPhraseDTO.class);
	}
	
	/**
	 * Sorts by sequencenumber descending, so higher numbers come first. It returns null when the
	 * query fails.
	 */
	public List<ContactPhraseDTO> getAllPhrases()
	{
		List<ContactPhraseDTO> myArray = null;
		try
		{
			QueryBuilder<ContactPhraseDTO,Long> aQB = queryBuilder();
			aQB.where().eq("activeYN", true);
			aQB.orderBy("sequencenumber", false);
			myArray = aQB.query();	
		}
		catch (SQLException e)
		{
			RaLog.e(ContactPhraseDBManager.class.getName(), "exception during getAllPhrases",e);
		}
		return myArray;		
	}
	
	/**
	 * Each row is updated separately. A failure partway through is logged, and the rows updated
	 * before it keep activeYN false.
	 */
	public void inactivateAllRecords()
	{
		try
		{
			List<ContactPhraseDTO> myArray = queryBuilder().query();
			for (ContactPhraseDTO aContactPhrase: myArray)
			{
				aContactPhrase.setActiveYN(false);
				this.update(aContactPhrase);
			}
		}
		catch (SQLException e)
		{
			RaLog.e(StopDBManager.class.getName(), "exception during inactivateAllRecords ContactPhrases",e);
		}
	}

}
