/*
 * Manages locker rows per customer. It can mark lockers inactive for customers with stops on given
 * routes, delete inactive lockers, and find free lockers: active ones whose ID no wearer of the
 * same customer refers to. Free lockers are returned as distinct banks, as lockers of one bank, or
 * as a yes/no check. SQL goes through ORMLite queryRaw/updateRaw with string-bound parameters.
 * Each method catches Exception, logs it, and then returns null, false or nothing. Calling
 * inactivateAllRecords before cleanRelatedLockersForRouteDeleted makes the delete remove the
 * lockers of those routes' customers.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.LockerDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LockerDBManager extends RaBaseDaoImpl<LockerDTO, Long>{

	private final static String TAG = LockerDBManager.class.getName();

	public LockerDBManager(Class<LockerDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public LockerDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, LockerDTO.class);
	}

	/**
	 * Sets ACTIVEYN on lockers of any customer with a stop on one of the routes. The IN list gets
	 * one placeholder per route ID, and the bound arguments are "0" together with those IDs.
	 */
	public void inactivateAllRecords(List<Long> routeIds) {
		try {
			StringBuilder query = new StringBuilder("update LockerDTO ")
												.append("  set ACTIVEYN = ?\n")
												.append(" where CUSTOMERID in\n")
												.append("       (select S.CUSTOMERID")
												.append(" from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n");
			// Each ID of the IN list is bound to a placeholder of its own.
			updateRaw(query.toString(), Utils.getArgumentsEndingWithList(routeIds, "0"));
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * Removes every locker whose ActiveYN is 0, including those just marked by
	 * inactivateAllRecords.
	 */
	public void cleanRelatedLockersForRouteDeleted() {
		try {
			updateRaw("delete from LockerDTO where ActiveYN = ?", "0");

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * Gives one LockerDTO per distinct bank among the customer's free active lockers, sorted by
	 * bank. Only the bank field is set.
	 */
	public ArrayList<LockerDTO> getAllBanksWithFreeLockers(long customerID) {
		ArrayList<LockerDTO> listOfBanks = null;
		
		LockerDTO bank;
		try {
			String query = " select distinct l.bank " +
			        " from lockerDTO l " +
					" where l.customerID = ?  " +
					"\tand l.activeYN = 1  " +
					"\tand l.id not in  " +
					"(select lockerID  " +
					"from wearerDTO w  " +
					"where w.customerID = l.customerID)  " +
					"order by l.bank ";
			
			GenericRawResults<String[]> rawResults = queryRaw(query, customerID + "");
			List<String[]> resultArray = rawResults.getResults();
			for (String[] row : resultArray) {
				// The list is created on the first row, so the method returns null rather than an
				// empty list when nothing matches or the query fails.
				if (listOfBanks == null) {
					listOfBanks = new ArrayList<LockerDTO>();
				}
				
				bank = new LockerDTO();
				// A NULL bank becomes "", which getAllLockersForCustomerAndBank still matches
				// through its IS NULL test, and which getLockerByBankAndLockerCodes maps back to
				// an isNull clause.
				bank.setBank((row[0] == null || "".equals(row[0])) ? "":row[0]);
				
				listOfBanks.add(bank);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return listOfBanks;
	}
	
	/**
	 * Lists the customer's free active lockers in the given bank, plus those with a NULL bank,
	 * ordered by locker code. It returns null, not an empty list, when there are no rows.
	 */
	public List<LockerDTO> getAllLockersForCustomerAndBank(long customerId, String bank) {
		ArrayList<LockerDTO> lockers = null;
		try {
			StringBuilder query = new StringBuilder("select L.ID, L.LOCKER\n")
					.append("  from LOCKERDTO L\n")
					.append(" where L.CUSTOMERID = ?\n")
					.append("   and L.ACTIVEYN = 1\n")
					.append("   and (L.BANK IS NULL OR L.BANK = ?)\n")
					.append("   and L.ID not in\n")
					.append("       (select LOCKERID from WEARERDTO W where W.CUSTOMERID = L.CUSTOMERID)\n")
					.append(" order by L.LOCKER");

			GenericRawResults<String[]> rawResults = queryRaw(query.toString(), String.valueOf(customerId), bank);
			List<String[]> resultArray = rawResults.getResults();
			for (String[] row : resultArray) {
				if (lockers == null) {
					lockers = new ArrayList<LockerDTO>();
				}

				// Only the ID and locker code come from the row; no other columns are selected.
				LockerDTO locker = new LockerDTO(Long.parseLong(row[0]));
				locker.setLocker(row[1]);
				lockers.add(locker);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return lockers;
	}

	/**
	 * Returns the first locker that matches bank, locker code and customer. A blank bank such as "
	 * " is matched against a NULL bank column. If bank or locker is null, no query runs and the
	 * result is null.
	 */
	public LockerDTO getLockerByBankAndLockerCodes(String bank, String locker, long customerID) {
		LockerDTO lockerDTO = null;

		if (bank != null && locker != null) {
			try {
				QueryBuilder<LockerDTO, Long> queryBuilder = queryBuilder();

				Where<LockerDTO, Long> where = queryBuilder.where();
				if (bank.trim().isEmpty()) {
					where.isNull("bank");
				} else {
					where.eq("bank", bank);
				}
				where.eq("locker", locker);
				where.eq("customerID", customerID);
				where.and(3);

				lockerDTO = queryBuilder.queryForFirst();
			} catch (Exception e) {
				RaLog.e(TAG, e);
			}
		}

		return lockerDTO;
	}
	
	/**
	 * The value passed as stopID is bound to L.CUSTOMERID. The method counts that ID's free active
	 * lockers.
	 */
	public boolean hasCustomerAnyFreeLockers(long stopID) {
		boolean res = false;
		try {
			StringBuilder query = new StringBuilder("select count(1)\n")
					.append("  from LOCKERDTO L\n")
					.append(" where L.CUSTOMERID = ?\n")
					.append("   and L.ACTIVEYN = 1\n")
					.append("   and L.ID not in\n")
					.append("       (select W.LOCKERID from WEARERDTO W where W.CUSTOMERID = L.CUSTOMERID)");
			
			GenericRawResults<String[]> results = queryRaw(query.toString(), String.valueOf(stopID));
			for (String[] resultEntry : results.getResults()) {
				// count(1) yields a single row, so res becomes true exactly when the count is
				// above 0.
				if (Integer.parseInt(resultEntry[0]) > 0) {
					res = true;
				}
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return res;
	}
}
