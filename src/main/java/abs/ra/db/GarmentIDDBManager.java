/*
 * Garment ID records are looked up, counted and bulk-updated through ORMLite query builders and
 * raw SQL, keyed by ID code, customer and wearer inventory. The not-returned lookups first ask the
 * TransactionDBManager whether the wearer inventory has an inventory transaction. They then pick
 * among private helpers that each add their WHERE clause to the builder they are given, so every
 * call gets a fresh queryBuilder(). Several methods read the current customer from
 * RouteAssistantApp instead of taking it as an argument. Errors are logged and swallowed, so
 * failures show up as null, empty, zero or false results.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.helpers.SmartBarcodeHelper;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GarmentIDDBManager extends RaBaseDaoImpl<GarmentIDDTO, Long> {
	private static final String TAG = GarmentIDDBManager.class.getName();

	public GarmentIDDBManager(Class<GarmentIDDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public GarmentIDDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, GarmentIDDTO.class);
	}

	public void cleanRelatedGarmentIDsForRouteDeleted() {
		try {
			// Raw SQL deletes, without loading any DTOs, every garment whose customerID no longer
			// appears in any STOPDTO row.
			String command = "delete from GarmentIDDTO where customerID not in (select customerid from STOPDTO)";
			updateRaw(command);
		} catch (Exception ex) {
			RaLog.e(GarmentIDDBManager.class.getName(), "", ex);
		}
	}

	/**
	 * This method is responsible for return a single DTO object from database that has the criteria passed to this
	 * method. - Remember: We can have more than one object with the same ID Code
	 * 
	 * @return GarmentIDDTO object from database or null if it doesn't exists based on query ran
	 */
	public GarmentIDDTO getGarmentByIDCode(String idCode, boolean checkIfExistsManual) {
		GarmentIDDTO garmentIDDTO = null;
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			Where<GarmentIDDTO, Long> whereClause = queryBuilder.where();
			if (checkIfExistsManual) {
				// With checkIfExistsManual, a match on either the primary or the secondary code
				// counts. queryForFirst then keeps only one of possibly several rows, and no ORDER
				// BY decides which one.
				whereClause.eq("idCode", idCode).or().eq("secondaryidCode", idCode);
			} else {
				whereClause.eq("idCode", idCode);

			}
			garmentIDDTO = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return garmentIDDTO;
	}

	public GarmentIDDTO getGarmentByIDCode(String idCode, long customerID, boolean checkIfExistsManual) {
		GarmentIDDTO garmentIDDTO = null;
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			Where<GarmentIDDTO, Long> whereClause = queryBuilder.where();
			// This clause is added without and(), so it stays a separate clause until and(2) below
			// joins it with the ID code clause or the OR group.
			whereClause.eq("customerID", customerID);
			if (checkIfExistsManual) {
				whereClause.eq("idCode", idCode).or()
						.eq("secondaryidCode", idCode);
			} else {
				whereClause.eq("idCode", idCode);

			}
			// Combines the customer clause with the ID code clause
			whereClause.and(2);
			garmentIDDTO = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return garmentIDDTO;
	}
	
	public GarmentIDDTO getGarmentByIDCodeAndWearerInventoryID(String idCode, long customerID, long wearerInventoryID) {
		GarmentIDDTO garmentIDDTO = null;
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			Where<GarmentIDDTO, Long> whereClause = queryBuilder.where();
			// idCode is used as a LIKE pattern with no wildcards added, so it acts as an equality
			// test unless the code itself holds % or _.
			whereClause.eq("customerID", customerID)
				.and().like("idCode", idCode)
				.and().eq("wearerInventoryID", wearerInventoryID);
			garmentIDDTO = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return garmentIDDTO;
	}

	/**
	 * Maps the ID code of every GarmentIDDTO to the GarmentIDDTO itself.
	 */
	public HashMap<String, GarmentIDDTO> getGarmentIDHashMap() {
		ArrayList<GarmentIDDTO> listGarmentIDDTOs = null;
		HashMap<String, GarmentIDDTO> listMap = new HashMap<String, GarmentIDDTO>();
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilderGarmentIDDTOs = queryBuilder();
			listGarmentIDDTOs = (ArrayList<GarmentIDDTO>)queryBuilderGarmentIDDTOs.query();
			for(GarmentIDDTO garmentIDDTO : listGarmentIDDTOs) {
				// Duplicate ID codes overwrite each other, so the last row returned for a code is
				// the one kept. The map is empty if the query throws.
				listMap.put(garmentIDDTO.getIdCode(),garmentIDDTO);
			}
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return listMap;
	}

	public List<GarmentIDDTO> getNotReturnedItems(WearerInventoryDTO wearerInventoryDTO) {
		List<GarmentIDDTO> returnItems = new ArrayList<GarmentIDDTO>();
		try {

			// We have to check if there are open inventory transactions for this Wearer Inventory
			TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
			// When an inventory transaction exists, every garment still marked returned = N is
			// returned, and the to-be-returned flags are ignored.
			if (transactionDBManager.existsInventoryTransaction(wearerInventoryDTO.getWearerInventoryID())) {
				return getNotReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder());
			} else {
				// But in addition to the IsReturned we have to validate Marked for return Garments as
				// well.
				returnItems = getToBeReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder(),"N");
				
				// This second query uses a new builder because the helper adds its WHERE clause to
				// the builder it receives; reusing the first builder would stack the conditions.
				List<GarmentIDDTO> toReturn = getToBeReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder(),"Y");
				
				// Barcodes in the smart barcode format are ignored
				toReturn.removeIf(i -> SmartBarcodeHelper.getInstance().isSmartBarcodeFormat(i.getIdCode()));

				
				// flag is true when at least one garment that is not in smart barcode format is
				// both marked to be returned and already returned.
				boolean flag = toReturn.isEmpty() ? false :true;
				// Fallback trace: with 0 pending garments and 0 already-returned marked garments,
				// all not-returned garments are returned. With 0 pending and 2 already-returned
				// marked garments, the empty pending list is returned.
				if (returnItems == null || returnItems.isEmpty()) {
					if (!flag)
						returnItems = getNotReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder());
				}

			}

		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		// On an exception this holds whatever was assigned before the failure, which is either the
		// initial empty list or the pending list.
		return returnItems;
	}

	/**
	 * This method returns the same output of {@link GarmentIDDBManager#getNotReturnedItems} except that this method
	 * DOESN'T do the second validation when returnItems is empty, trying to flag automatically anything from the not
	 * returned list.
	 */
	public List<GarmentIDDTO> getNotReturnedItemsForDetailedActivity(WearerInventoryDTO wearerInventoryDTO) {
		List<GarmentIDDTO> returnItems = new ArrayList<GarmentIDDTO>();
		try {

			// We have to check if there are open inventory transactions for this Wearer Inventory
			TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
			if (transactionDBManager.existsInventoryTransaction(wearerInventoryDTO.getWearerInventoryID())) {
				// Unlike getNotReturnedItems, the not-returned fallback is used only when a
				// transaction exists, never when the pending list is empty.
				return getNotReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder());
			} else {

				/* We should have at least one item with IsReturned = N & ToBeReturned = Y */
				returnItems = getToBeReturnedGarmentIDDTOs(wearerInventoryDTO, queryBuilder(), "N");
			}

		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return returnItems;
	}

	public List<GarmentIDDTO> getXIdCodesForCustomer(long customerID, long limit) {
		List<GarmentIDDTO> garmentIDDTOs = null;
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customerID", customerID);
			// No ORDER BY is set, so which limit rows come back is up to the database. The result
			// is null if the query throws.
			queryBuilder.limit(limit);
			garmentIDDTOs = queryBuilder.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return garmentIDDTOs;
	}

	public List<GarmentIDDTO> getIdCodesForDifferentWearers(long customerID, long limitIdCodes, long limitWearers) {

		List<GarmentIDDTO> xIDCodes = new ArrayList<>();
		List<GarmentIDDTO> xWearerIdCodes = new ArrayList<>();
		try {
			// The first row of this list gives the wearer inventory to exclude below. With no
			// garments for the customer (or a failed query) the result is empty.
			xIDCodes = getXIdCodesForCustomer(customerID, limitIdCodes);
			if (Utils.isEmptyList(xIDCodes))
				return xWearerIdCodes;

			/*
			 * Then retrieve ID codes of the same customer that belong to another wearer inventory
			 */
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = DatabaseHelper.getInstance().getGarmentIDDBMgr()
					.queryBuilder();
			xWearerIdCodes = queryBuilder.limit(limitWearers).where()
					.ne("wearerInventoryID", xIDCodes.get(0).getWearerInventoryID()).and()
					.eq("customerID", customerID).query();

		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		// Rows from other wearers come first, followed by the customer's first limitIdCodes rows.
		xWearerIdCodes.addAll(xIDCodes);

		return xWearerIdCodes;
	}

	private List<GarmentIDDTO> getNotReturnedGarmentIDDTOs(WearerInventoryDTO wearerInventoryDTO,
			QueryBuilder<GarmentIDDTO, Long> queryBuilderGarmentIDDTOs) throws SQLException {
		List<GarmentIDDTO> returnItems;
		// Selects all garments of one wearer inventory that have returned = N, sorted by idCode
		// ascending.
		queryBuilderGarmentIDDTOs.where().eq("wearerInventoryID",
				wearerInventoryDTO.getWearerInventoryID()).and().eq("returned", "N");
		/* Adding ORDER BY */
		queryBuilderGarmentIDDTOs.orderBy("idCode", true);
		returnItems = queryBuilderGarmentIDDTOs.query();
		return returnItems;
	}

	private List<GarmentIDDTO> getToBeReturnedGarmentIDDTOs(WearerInventoryDTO wearerInventoryDTO,
			QueryBuilder<GarmentIDDTO, Long> queryBuilderGarmentIDDTOs, String isreturned) throws SQLException {
		List<GarmentIDDTO> returnItems;
		// isreturned picks "N" for pending returns or "Y" for returns already made, and
		// tobereturned is always required to be "Y".
		queryBuilderGarmentIDDTOs.where()
				.eq("wearerInventoryID", wearerInventoryDTO.getWearerInventoryID()).and()
				.eq("returned",isreturned).and().eq("tobereturned", "Y");
		/* Adding ORDER BY */
		queryBuilderGarmentIDDTOs.orderBy("idCode", true);
		returnItems = queryBuilderGarmentIDDTOs.query();
		return returnItems;
	}

	public int getNumberOfUniqueItems(long wearerInventoryID) {
		int numberOfUniqueItems = 0;
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("wearerInventoryID", wearerInventoryID);
			// countOf counts garment rows for the wearer inventory and narrows the long count to
			// int. The result is 0 if the query throws.
			numberOfUniqueItems = (int) queryBuilder.countOf();
		} catch (Exception ex) {
			RaLog.e(TAG, "", ex);
		}
		return numberOfUniqueItems;
	}
	
	public boolean isQtyToBeReturnedEqualToUIFlaggedForReturn(WearerInventoryDTO wearerInventoryDTO) {
		boolean result = false;
		try {
			// Counts garments that are marked to be returned, not yet returned, and whose ID code
			// length is not 10. Every parameter is bound as a string, so the length operand is
			// cast to INT for the comparison.
			final String query = "select count(1)\n" + 
					"  from GARMENTIDDTO G\n" + 
					" where G.WEARERINVENTORYID = ?\n" + 
					"   and G.TOBERETURNED = ?\n" + 
					"   and G.RETURNED = ?" +
					"   and LENGTH(G.IDCODE) <> cast(? as INT)\n";
			GenericRawResults<String[]> genericRawResults = queryRaw(query , String.valueOf(wearerInventoryDTO.getWearerInventoryID()), "Y", "N", String.valueOf(SmartBarcodeHelper.SMART_BARCODE_LENGTH));
			List<String[]> countRows = genericRawResults.getResults();
			if(!countRows.isEmpty()) {
				// count(1) always yields one row, so the check reduces to the equality. Example:
				// qtyToBeReturned 3 and a count of "3" give true, and a count of "2" gives false.
				if(wearerInventoryDTO.getQtyToBeReturned()==Integer.parseInt(countRows.get(0)[0]))
				result = true;
			}
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
		return result;
	}
	
	public void updateGarmentIDDTOToBeReturned(long wearerInventoryID, String toUpdate) {
		try {
			final String command = "update GARMENTIDDTO set TOBERETURNED = ? where WEARERINVENTORYID = ?";
			// Sets the same TOBERETURNED value on every garment of the wearer inventory. The ID is
			// passed as a string parameter.
			updateRaw(command, toUpdate, ""+wearerInventoryID);
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
	}
	
	public void updateGarmentIDDTOToBeReturned(List<Long> wearerInventoryIDs, String toUpdate) {
		try {
			final String command = "update GARMENTIDDTO set TOBERETURNED = ? where WEARERINVENTORYID in (" + Utils.getInPlaceholdersForList(wearerInventoryIDs) + ")";
			// Each wearer inventory ID is bound to a placeholder of its own inside in (...).
			updateRaw(command, Utils.getArgumentsEndingWithList(wearerInventoryIDs, toUpdate));
		} catch (Exception ex) {
			RaLog.e(TAG, ex);
		}
	}

	public List<String> getXIDCodesForCustomerThatAreNotReturned(long qtyXids, String toBeReturned) {
		List<String> idCodesForCustomerToBeReturned = new ArrayList<>();
		try {
			// Lists the current customer's not-returned ID codes with the given TOBERETURNED
			// value. It skips any wearer inventory whose wearer has a transaction of the type
			// passed in typeFromDB, and stops at qtyXids codes.
			String xIdCodesQuery = "select G.IDCODE\n" +
					"  from GARMENTIDDTO G\n" +
					" where G.CUSTOMERID = ?\n" +
					"   and G.TOBERETURNED = ?\n" +
					"   and G.RETURNED = ?\n" +
					"   and G.WEARERINVENTORYID not in\n" +
				  "       (select WI.WEARERINVENTORYID\n" +
				  "          from WEARERDTO W, WEARERINVENTORYDTO WI, TRANSACTIONDTO T\n" +
				  "         where W.ID = WI.WEARERDTO_ID\n" +
				  "           and W.WEARERID = T.WEARERID\n" +
				  "           and T.TYPE = ?) limit ?";

			final int typeFromDB = 350;
			// The customer is always the app's current customer, not a parameter. Only the first
			// column (IDCODE) of each raw row is kept.
			GenericRawResults<String[]> rawResults = queryRaw(xIdCodesQuery , String.valueOf(RouteAssistantApp.getCurrentCustomer().getId()), toBeReturned, "N", String.valueOf(typeFromDB), String.valueOf(qtyXids));
			List<String[]> xIDCodes = rawResults.getResults();
			for(String[] data : xIDCodes) {
				idCodesForCustomerToBeReturned.add(data[0]);
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return idCodesForCustomerToBeReturned;
    }

	public List<GarmentIDDTO> getGarmentsForWIAndCustomer(long wearerInventoryID, String toBeReturned) {
		List<GarmentIDDTO> garmentIDDTOs = new ArrayList<>();
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			// tobereturned is matched with LIKE, so a caller can pass a pattern, while a plain "Y"
			// or "N" acts as equality.
			queryBuilder.where().eq("customerID", RouteAssistantApp.getCurrentCustomerID()).and()
					.like("tobereturned", toBeReturned).and()
					.eq("wearerInventoryID", wearerInventoryID);
			 garmentIDDTOs = queryBuilder.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return garmentIDDTOs;
	}

	public List<GarmentIDDTO> getXIDCodesForWIAndCustomer(long wearerInventoryID, long qtyGarmentsToBeProcessed) {
		List<GarmentIDDTO> garmentIDDTOs = new ArrayList<>();
		try {
			QueryBuilder<GarmentIDDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("customerID", RouteAssistantApp.getCurrentCustomerID()).and()
					.eq("wearerInventoryID", wearerInventoryID);
			// Caps the result at qtyGarmentsToBeProcessed rows. With no ORDER BY, which garments
			// are chosen is up to the database.
			queryBuilder.limit(qtyGarmentsToBeProcessed);
			garmentIDDTOs = queryBuilder.query();
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}
		return garmentIDDTOs;
	}
}
