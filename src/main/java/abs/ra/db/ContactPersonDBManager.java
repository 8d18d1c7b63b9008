/*
 * Manages contact persons. A person belongs to a customer, may be linked to a local transaction,
 * and is matched to downloaded data by abssolute_id. Syncing merges downloaded persons without
 * touching rows that carry a transaction, deactivates the persons of downloaded customers, and
 * removes locally created rows that have no transaction. Failures are logged and give null, an
 * empty list or unchanged data.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ContactPersonDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactPersonDBManager extends RaBaseDaoImpl<ContactPersonDTO, Long>
{
	private static final String	TAG	= ContactPersonDBManager.class.getCanonicalName();

	public ContactPersonDBManager(Class<ContactPersonDTO> dataClass) throws SQLException
	{
		super(dataClass);
	}

	public ContactPersonDBManager(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, ContactPersonDTO.class);
	}

	/**
	 * Returns the first row with the given abssolute_id, or null when none matches or the query
	 * fails.
	 */
	public ContactPersonDTO getContactPersonByABSSoluteID(long absoluteId)
	{
		ContactPersonDTO contactPersonDTO = null;
		try
		{
			contactPersonDTO = queryBuilder().where().eq("abssolute_id", absoluteId).queryForFirst();
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e);
		}
		return contactPersonDTO;
	}

	/**
	 * Returns the active persons of customerId. It returns null if the query fails and an empty
	 * list if no person matches.
	 */
	public List<ContactPersonDTO> getContactPersonsForCurrentCustomer(long customerId)
	{
		List<ContactPersonDTO> myArray = null;
		try
		{
			myArray = queryBuilder().where().eq("customer_id", customerId).and().eq("active_YN", true).query();
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e);
		}

		return myArray;
	}

	/**
	 * Returns the active persons of the same customer except the given one. Persons whose linked
	 * transaction has type 216 are dropped, and persons without a transaction are kept.
	 */
	public List<ContactPersonDTO> getOtherContactPersons(ContactPersonDTO aContactPerson)
	{

		List<ContactPersonDTO> contactPersons = new ArrayList<ContactPersonDTO>();
		
		try
		{
			QueryBuilder<ContactPersonDTO, Long> aQB = queryBuilder();
			aQB.where().eq("customer_id", aContactPerson.getCustomerID()).and().eq("active_YN", true).and().not().eq("id", aContactPerson.getId());
			List<ContactPersonDTO> sameCustomerPersons = aQB.query();
			/*
			 * filter out contact persons whose transaction has type 216
			 */
			for(ContactPersonDTO person: sameCustomerPersons) {
				if (person.getTransaction() != null){
					// getType() is unboxed with intValue, so a transaction with a null type throws
					// here, and the catch returns whatever has been collected so far.
					if (person.getTransaction().getType().intValue() != 216)
						contactPersons.add(person);
				} else
					contactPersons.add(person);
			}
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e);
		}
		return contactPersons;
	}

	/**
	 * Looks up an existing row by abssolute_id for each incoming person. A match without a
	 * transaction is overwritten by taking over its id. A match with a transaction is skipped, so
	 * local edits survive. When there is no match, a new row is created.
	 */
	public void createOrUpdateListOfContactPersonsInBatch(List<ContactPersonDTO> contactPersons)
	{
		try
		{
			for (ContactPersonDTO aContactPerson : contactPersons)
			{
				QueryBuilder<ContactPersonDTO, Long>  queryContactPerson = queryBuilder();
				queryContactPerson.where().eq("abssolute_id",aContactPerson.getAbssoluteID());
				ContactPersonDTO existingContactPerson = queryContactPerson.queryForFirst();

				if (existingContactPerson != null){
					// only records without a local transaction are overwritten
					if (existingContactPerson.getTransaction() == null){
						aContactPerson.setId(existingContactPerson.getId());
						// The existing transaction is always null here because of the check above,
						// so this leaves the incoming person without a transaction.
						aContactPerson.setTransaction(existingContactPerson.getTransaction());
						createOrUpdate(aContactPerson);
					}
				}
				else
				{
					createOrUpdate(aContactPerson);
				}
			}
		}
		catch (SQLException e)
		{
			// The loop stops at the first SQLException, and the persons before it are already
			// written.
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * Sets ACTIVE_YN to 0 with a raw update. The IN clause has one placeholder per customer id.
	 */
	public void inactivateAllRecordsForCustomersDownloaded(List<Long> customerIds)
	{
		try
		{
			String query = "update CONTACTPERSONDTO " +
					   	   "   set ACTIVE_YN = ? " +
					   	   " where CUSTOMER_ID in (" + Utils.getInPlaceholdersForList(customerIds) + ") ";
			updateRaw(query, Utils.getArgumentsEndingWithList(customerIds, String.valueOf(0)));	
		}
		catch(Exception e)
		{
			RaLog.e(TAG, e);
		}
	}

	/**
	 * Returns the invoice contact of the customer that RouteAssistantApp reports as current, or
	 * null when there is none or the query fails.
	 */
	public ContactPersonDTO getInvoiceContactPerson()
	{
		ContactPersonDTO contactPerson = null;
		QueryBuilder<ContactPersonDTO, Long> queryBuilder = queryBuilder();

		try
		{
			contactPerson = queryBuilder.where().eq("customer_id", RouteAssistantApp.getCurrentCustomerID()).and().eq("invoiceContactPersonYN", true).queryForFirst();
		}
		catch (SQLException e)
		{
			RaLog.e(TAG, e);
		}

		return contactPerson;
	}
	
	/**
	 * Deletes rows that have no transaction and an abssolute_id of -1. The transaction check keeps
	 * rows that have local transaction data.
	 */
	public void removeNewlyCreatedRecords()
	{
	    try
        {
	      DeleteBuilder<ContactPersonDTO,Long> db = deleteBuilder();
	      db.where().isNull("transactionDto_id").and().eq("abssolute_id", "-1");
	      db.delete();
        }      
        catch (SQLException e)
        {
            RaLog.e(TAG, e);
        }	
	}

}
