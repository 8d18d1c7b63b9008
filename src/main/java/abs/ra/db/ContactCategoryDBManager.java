/*
 * Loads contact categories and deactivates them in bulk. Rows are never deleted here, only flagged
 * through activeYN, and getAllContactCategories hides the flagged rows.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ContactCategoryDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactCategoryDBManager extends RaBaseDaoImpl<ContactCategoryDTO, Long>
{
	private static final String TAG = ContactCategoryDBManager.class.getCanonicalName();
	
	public ContactCategoryDBManager(Class<ContactCategoryDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContactCategoryDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContactCategoryDTO.class);
	}
	
	/**
	 * Returns active categories sorted by bDefault descending, so default entries come first, and
	 * then by code ascending. On SQLException it returns the empty list created at the start.
	 */
	public List<ContactCategoryDTO> getAllContactCategories()
	{
		List<ContactCategoryDTO> myArray = new ArrayList<ContactCategoryDTO>();
		try
		{
			QueryBuilder<ContactCategoryDTO,Long> aQB = queryBuilder();
			aQB.where().eq("activeYN", true);
			aQB.orderBy("bDefault", false).orderBy("code", true);
			myArray = aQB.query();	
		}
		catch (SQLException e)
		{
			RaLog.e(TAG, "", e);
		}
		return myArray;		
	}
	
	/**
	 * Loads every row and updates each one on its own with activeYN false. An exception stops the
	 * loop, so earlier rows stay inactive and later ones are left untouched.
	 */
	public void inactivateAllRecords()
	{
		try
		{
			List<ContactCategoryDTO> myArray = queryBuilder().query();
			if(myArray != null)
			{
				for (ContactCategoryDTO aContactCategory: myArray)
				{
					aContactCategory.setActiveYN(false);
					update(aContactCategory);
				}
			}
		}
		catch (SQLException e)
		{
			RaLog.e(TAG, "", e);
		}
	}
}
