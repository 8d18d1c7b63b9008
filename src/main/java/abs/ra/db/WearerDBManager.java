/*
 * Reads and changes wearer rows through ORMLite, mixing query builders with raw SQL whose question
 * marks and result column positions must stay in step with the argument lists and the string
 * arrays read back. Route handling marks wearers with ACTIVEYN "0" in inactivateAllRecords, and
 * cleanRelatedWearersAndWearerInvForRouteDeleted then deletes the marked rows. New wearer numbers
 * come from the numbers used in both WearerDTO and InactiveWearerDTO, either the lowest free gap
 * or the current maximum. Other queries list active wearers, total the items a wearer must return,
 * and match wearers by the last three characters of the locker code and a product sort group. Most
 * query methods catch exceptions inside, log them through RaLog and fall back to a default: an
 * empty or partial list, false, null or 0, and true for hasCurrentStopWearers.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.ReturnItemsData;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.helpers.SmartBarcodeHelper;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class will handle all the operation related to the Wearer.
 */
public class WearerDBManager extends RaBaseDaoImpl<WearerDTO, Long>{

	/**
	 * Tag passed with each exception logged through RaLog.e.
	 */
	private static final String TAG = WearerDBManager.class.getName();

	/**
	 * Sort mode read from the RAWEARERSORTORDER configuration at the start of
	 * getAllWearersForCustomer and getReturnItems; the value 2 adds admin-number sort keys to
	 * their ORDER BY clauses.
	 */
	private int raWearerSortOrder;
	
	/**
	 * Builds the DAO for WearerDTO over the given connection source; setup errors surface as
	 * SQLException.
	 */
	public WearerDBManager(ConnectionSource connectionSource)throws SQLException{
		super(connectionSource, WearerDTO.class);
	}

	public WearerDBManager(Class<WearerDTO> dataClass)throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Sets ACTIVEYN to "0" for every wearer whose customer has a stop on any of the given routes;
	 * failures are only logged.
	 */
	public void inactivateAllRecords(List<Long> routeIds){
		// The route placeholders are generated from the list length, so the argument array must
		// carry the ACTIVEYN value first and then one value per route id, in the order of the
		// question marks.
		String UPDATE_ALL_WEARERS_SQL = 
					  "update WEARERDTO\n"
					+ "   set ACTIVEYN = ?\n"
					+ " where CUSTOMERID in\n"
					+ "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n";
		try{
			updateRaw(UPDATE_ALL_WEARERS_SQL, Utils.getArgumentsEndingWithList(routeIds, String.valueOf(0)));			
		}catch(Exception e){
			RaLog.e(TAG, e);			
		}
	}
	
	/**
	 * Deletes every wearer with ActiveYN "0", across all customers; after inactivateAllRecords
	 * this removes the wearers of those routes together with any other inactive rows.
	 */
	public void cleanRelatedWearersAndWearerInvForRouteDeleted(){
		String CLEAN_RELATED_WEARERS_SQL = 
					  "delete from WearerDTO where ActiveYN = ?";
		try{
			updateRaw(CLEAN_RELATED_WEARERS_SQL, "0");			
		}catch(Exception e){
			RaLog.e(TAG, e);			
		}
	}

	/**
	 * Returns the active wearers of one customer with function, linked transaction and department
	 * filled in; the left joins keep wearers lacking any of these, and those fields then stay
	 * unset.
	 */
	public List<WearerDTO> getAllWearersForCustomer(long customerID, boolean bDeptSort){

		List<WearerDTO> wearerDTOList = new ArrayList<WearerDTO>();

		// Re-read on each call, so a configuration change applies without rebuilding the manager.
		raWearerSortOrder = RouteAssistantApp.getIntegerConfigurationValue("RAWEARERSORTORDER");
		// Example: with bDeptSort true and sort mode 2 the clause becomes "ORDER BY
		// dept.departmentNumber, length(w.adminNumber) asc, w.adminNumber asc,  w.wearerNumber";
		// sorting by length first puts admin number "9" before "10". With neither flag only
		// w.wearerNumber orders the rows.
		StringBuilder query =
			new StringBuilder( "SELECT w.id,")
				.append("        w.wearerID,")
				.append("        w.fullName,")
				.append("        w.wearerNumber,")
				.append("        w.adminNumber,")
				.append("        w.bankCode,")
				.append("        w.lockerCode, ")
				.append("\t\tw.dateInactive, ")
				.append("\t\twf.id,")
				.append("        wf.functionDescription,")
				.append("        trans.id,")
				.append("        trans.type,")
				.append("        dept.id,")
				.append("        dept.departmentNumber")
				.append("   FROM wearerdto w")
				.append("        LEFT OUTER JOIN")
				.append("        departmentdto dept ON w.departmentID = dept.id")
				.append("        LEFT OUTER JOIN")
				.append("        wearerfunctiondto wf ON w.functionID = wf.id")
				.append("        LEFT OUTER JOIN")
				.append("        transactionDTO trans ON w.transactionDto_id = trans.id")
				.append("  WHERE w.customerID = ? AND")
				.append("        w.activeYN = ?")
				.append("  ORDER BY ")
				.append((bDeptSort) ? "dept.departmentNumber, " : "")
				.append((raWearerSortOrder == 2) ? "length(w.adminNumber) asc, w.adminNumber asc, " : "")
				.append(" w.wearerNumber");
		try{
			// Arguments bind in order to w.customerID and w.activeYN; activeYN is compared with
			// "1", so only active rows come back.
			GenericRawResults<String[]> results = queryRaw(query.toString(), String.valueOf(customerID), String.valueOf(1));

			// Column positions follow the SELECT list: 0-7 wearer fields, 8-9 function, 10-11
			// transaction, 12-13 department. Any parse failure jumps to the catch block, and the
			// list keeps only the rows read before it.
			for (String[] arr : results.getResults()) {
				WearerDTO wearerDTO = new WearerDTO();
				wearerDTO.setId(Long.parseLong(arr[0]));
				wearerDTO.setWearerID(Long.parseLong(arr[1]));
				wearerDTO.setFullName(arr[2]);
				wearerDTO.setWearerNumber(Long.parseLong(arr[3]));				
				wearerDTO.setAdminNumber(arr[4]);
				wearerDTO.setBankCode(arr[5]);
				wearerDTO.setLockerCode(arr[6]);
				// dateInactive must be non-null here, since Long.parseLong throws on a null
				// string.
				wearerDTO.setDateInactive(Long.parseLong(arr[7]));
				// The query returns only rows with activeYN 1, so the flag is set without reading
				// it.
				wearerDTO.setActiveYN(true);
				// A null id means the left join found no function row; function fields then keep
				// their defaults.
				String s = arr[8];
				if (s != null) {
					wearerDTO.setFunctionID(Long.parseLong(s));
					wearerDTO.setFunctionDescription(arr[9]);
				}
				s = arr[10];
				// A TransactionDTO is created only when the wearer links to one, so getTransaction
				// stays null otherwise.
				if (s != null){
					wearerDTO.setTransaction(new TransactionDTO());
					wearerDTO.getTransaction().setId(Long.parseLong(s));
					wearerDTO.getTransaction().setType(Integer.valueOf(arr[11]));
				}
				s = arr[12];
				if (s != null) {
					wearerDTO.setDepartmentID(Long.parseLong(s));
					wearerDTO.setDepartmentNumber(Long.parseLong(arr[13]));
				}
				wearerDTOList.add(wearerDTO);
			}
		}catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return wearerDTOList;
	}
	
	/**
	 * Picks the starting number for a new wearer by mode: 1 searches the lowest free number, 2
	 * takes getMaxWearerNumber, any other mode returns 0.
	 */
	public long getDefaultNewWearerNumber(int wearerNumberDef, long customerID) {
		if (wearerNumberDef == 1)
			return getFirstFreeWearerNumber(customerID);
		else if (wearerNumberDef == 2)
			return getMaxWearerNumber(customerID);
		else
			return 0;
	}

	/**
	 * Analyzes all usages of wearernumber of the saved wearers and returns the first free value
	 * 
	 * Special:
	 * - wearernumber could be only a positive value
	 * - value should be not double in the table
	 * 
	 * @param customerID ID of the customer
	 * @return An usage free wearer number
	 */
	public long getFirstFreeWearerNumber(long customerID){
		// The empty avoid set makes isValidNumber accept every candidate.
		return getFirstFreeWearerNumber(customerID, "");
	}

	/**
	 * Analyzes all usages of wearernumber of the saved wearers and returns the first free value
	 * 
	 * Special:
	 * - wearernumber could be only a positive value
	 * - value should be not double in the table
	 * 
	 * Creates a list of all used wearer numbers and returns the first number
	 * in a gap of that list (or after its last element) which is not in the avoid set.
	 * 
	 * @param customerID ID of the customer
	 * @param avoidWearerNumberSet parameter in format: String".,"number"," - example: ",12345,"
	 * @return An usage free wearer number
	 */
	public long getFirstFreeWearerNumber(long customerID, String avoidWearerNumberSet){
		// num holds the current used number while scanning and the answer afterwards;
		// lastUsedWearerNumber -1 marks that no number has been seen yet.
		long num = 0;
		long lastUsedWearerNumber = -1;
		try{
			// Get From list all used numbers
			List<Long> usedWearerNumberList = getAnOrderedAndSortedListOfAllWearerNumbersOfCustomer(customerID);

			Iterator<Long> it = usedWearerNumberList.iterator();

			// Walks the ascending used numbers; on a gap holding an allowed value it stores that
			// value minus one and breaks, because the final loop adds one back. Example: used
			// 1,2,5 with avoid ",3,": at 5 the gap tries 3 (avoided) then 4, stores 3, and the
			// final loop returns 4.
			while (it.hasNext()){
				num = it.next();

				// Gap case: the candidate climbs from lastUsed+1; reaching num means every value
				// in the gap was avoided, and scanning goes on from num.
				if (lastUsedWearerNumber != -1 && num - lastUsedWearerNumber > 1){
					//look for a valid number in the gap after the last used number
					do {
						lastUsedWearerNumber++;
					} while (!isValidNumber(lastUsedWearerNumber, avoidWearerNumberSet) && lastUsedWearerNumber < num);
					if (lastUsedWearerNumber < num) {
						lastUsedWearerNumber--;
						break;
					}
				}else if (lastUsedWearerNumber == -1 && num > 1){
					//look for a valid number below the first occupied number
					for (lastUsedWearerNumber = 1; !isValidNumber(lastUsedWearerNumber, avoidWearerNumberSet) && lastUsedWearerNumber < num; lastUsedWearerNumber++) {}
					if (lastUsedWearerNumber < num) {
						lastUsedWearerNumber--;
						break;
					}
				}
				// Reached when no gap gave a value; records num as the latest used number.
				lastUsedWearerNumber = num;
			}

			// Takes the value after the last used number, or 1 for an empty list, and steps past
			// avoided values; example: used 1,2 with avoid ",3," returns 4.
			for (num = (lastUsedWearerNumber == -1 ? 0 : lastUsedWearerNumber) + 1; !isValidNumber(num, avoidWearerNumberSet) && num < Long.MAX_VALUE; num++) {}
		}catch(Exception ex){						
			RaLog.e(TAG, ex);
		}
		// A negative result, e.g. from a negative stored wearer number, restarts the search from
		// 1.
		if (num < 0) {
			for (num = 1; !isValidNumber(num, avoidWearerNumberSet) && num < Long.MAX_VALUE; num++) {}
		}
		return num;
	}
	
	/**
	 * Returns the highest wearer number of the customer across both wearer tables; with no rows
	 * max() yields NULL, Long.parseLong throws, and 0 is returned.
	 */
	public long getMaxWearerNumber(long customerID){
		long maxWearerNumber = 0;
		try{
			// Get From list all used numbers
			String sql = "select max(wearernumber) from (\n";
			sql += "select distinct w.wearerNumber\n";
			sql += "from WearerDTO w\n";			
			sql += "where w.customerID = ?\n";
			sql += "union \n";
			sql += "select distinct iw.wearerNumber\n";
			sql += "from InactiveWearerDTO iw\n";
			sql += "where iw.customerID = ?\n";
			sql += ") ";
			
			// customerID is bound twice, once per branch of the union.
			GenericRawResults<String[]> results = queryRaw(sql, String.valueOf(customerID), String.valueOf(customerID));
			for (String[] arr : results.getResults())
				maxWearerNumber = Long.parseLong(arr[0]);
		}catch(Exception ex){						
			RaLog.e(TAG, ex);
		}
		return maxWearerNumber;
	}
	
	/**
	 * Returns false only when ",n," occurs in the avoid string; the surrounding commas keep 12
	 * from matching inside ",123,". An empty string avoids nothing.
	 */
	private boolean isValidNumber(long n, String avoidWearerNumberSet){
		if ("".equals(avoidWearerNumberSet)) return true;
		int i = avoidWearerNumberSet.indexOf("," + String.valueOf(n) + ",");
		return (i < 0);
	}

	/**
	 * Looks for another active wearer of the customer with the same number, skipping the row with
	 * the given id, and otherwise asks the InactiveWearerDTO manager; any exception gives false.
	 */
	public boolean isWearerNumberAlreadyInUse(long customerID, long id, long wearerNumber){
		try{
			QueryBuilder<WearerDTO, Long> qb = queryBuilder();
			qb.where().
				eq("customerID", customerID).and().
				eq("wearerNumber", wearerNumber).and().
				ne("id", id).and().
				eq("activeYN", true);
			List<WearerDTO> list = qb.query();		
			if (list != null && !list.isEmpty()) return true;
			else{
				//check more in the InactiveWearerDTO table
				return DatabaseHelper.getInstance().getInactiveWearerDBManager().isWearerNumberAlreadyInUseForInactiveWearers(customerID, wearerNumber);
			}
		}catch(Exception e){
			RaLog.e(TAG, e);
		}
		return false;
	}
	
	/**
	 * Deletes the customer's wearers that are inactive, have wearerEmploymentID of 0 or less and
	 * link to no transaction; wearers with a transaction are kept.
	 */
	public void deleteTemporaryWearersForCustomer(long customerID){
		try{
			DeleteBuilder<WearerDTO, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("customerID", customerID).and().le("wearerEmploymentID", 0).and().
			eq("activeYN", false).and().isNull("transactionDto_id");
			deleteBuilder.delete();
		}catch(Exception e){
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * Checks whether a wearer bank and locker code is already used in the customer.
	 * @param bankCode
	 * @param lockerCode
	 * @param customerRowID
	 * @param ignoreWearerID
	 * @return If taken, then return the previous wearer using the bank and locker code combination
	 *         else return null
	 */
	public WearerDTO isBankAndLockerOccupied(String bankCode, String lockerCode, long customerRowID, long ignoreWearerID){
		WearerDTO previousWearer = null;
		try{
			QueryBuilder<WearerDTO, Long> queryBuilder = queryBuilder();
			Where<WearerDTO, Long> where = queryBuilder.where();
			where.eq("customerID", customerRowID);
			where.eq("bankCode", bankCode);
			where.eq("lockerCode", lockerCode);
			// -1 means no wearer is excluded. The following where.and(n) joins the last n clauses
			// with AND, so n is 4 when the ne clause is added and 3 otherwise; any added clause
			// must change this count.
			if(ignoreWearerID != -1){
				where.ne("wearerID", ignoreWearerID);
			}
			where.and(ignoreWearerID != -1 ? 4 : 3);
			// Returns the first matching row, or null when none match or the query fails.
			previousWearer = queryBuilder.queryForFirst();
		}catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return previousWearer;
	}

	/**
	 * Checks whether the customer has any wearer (if deptSort then only wearers whose wearerID is not -1)
	 * @param customerID
	 * @param deptSort
	 */
	public boolean hasCurrentStopWearers(long customerID, boolean deptSort){
		// Starting from true means a failed query reports that wearers exist.
		boolean bHasWearer = true;  //default is true (even if error occurs)
		try{
			QueryBuilder<WearerDTO, Long> qb = queryBuilder();
			Where<WearerDTO, Long> where = qb.where();
			where.eq("customerID", customerID);
			// With deptSort, rows with wearerID -1 do not count; and(2) joins the customer and
			// wearerID clauses.
			if (deptSort){ 
				where.ne("wearerID", -1);
				where.and(2);
			}
			WearerDTO wearer = qb.queryForFirst();
			if(null == wearer){
				bHasWearer = false;
			}
		}catch(Exception ex){
			RaLog.e(TAG, ex);
		}		
		return bHasWearer;
	}
	
	/**
	 * Totals the quantities to be returned and their replacement value per wearer, or per
	 * inventory item of one wearer when wearerID is not -1, dropping rows whose summed quantity is
	 * 0.
	 */
	public List<ReturnItemsData> getReturnItems(long wearerID, long customerID){
		
		List<ReturnItemsData> returnItems = new ArrayList<ReturnItemsData>();
		// These module and configuration flags change both the SELECT list and the WHERE clause,
		// so the column positions read below and the parameter list must follow the same flags.
		boolean bUseMBYO = RouteAssistantApp.hasModule("MERCHANDISEBUYOUTCHARGE");
		raWearerSortOrder = RouteAssistantApp.getIntegerConfigurationValue("RAWEARERSORTORDER");
		boolean bUseDepartmentNumber = RouteAssistantApp.hasModule("RASHOWDEPARTMENT");
		boolean bInternalAdminSort = raWearerSortOrder == 2 ? true: false;
		
		try {
			// Each amount rounds a line to hundredths before summing: quantity 2 at price 0.333
			// gives round(66.6)/100 = 0.67. The second amount uses maxInv in place of the quantity
			// to be returned.
			StringBuilder returnQuery = 
				new StringBuilder("select w.id,\n")
				.append("       w.wearerNumber,\n")
				.append(bInternalAdminSort ? "       w.adminNumber,\n" : "")
				.append("       w.fullName,\n")
				.append("       w.bankCode,\n")
				.append("       w.lockerCode,\n")
				.append("  \t\twi.id,\n")
				.append("       wi.replacementprice,\n")
				.append( (wearerID != -1) ?
						"       (select p.productDescription\n"+
						"          from ProductDTO p\n"+
				    	"         where p.id = wi.productdtoID) productDescription,\n"+
						"       (select s.sizeDescription from SizeDTO s where s.id = wi.sizedtoID) sizeDescription,\n"+
						"       (select p.productCode from ProductDTO p where p.id = wi.productdtoID) productcode,\n"+
						"       (select ps.sizeSequence\n"+
						"          from ProductSizeDTO ps\n"+
						"         where ps.productdto_id = wi.productdtoID\n"+
						"           and ps.sizedto_id = wi.sizedtoID) sizeSequence,\n"
						: "")
				.append("       sum(ifnull(wi.qtyToBeReturned,0)),\n")
				.append("       min(wi.lossStatus) minlossstatus,\n")
				.append("       max(wi.lossStatus) maxlossstatus,\n")
				.append("  sum(round(ifnull(wi.qtyToBeReturned,0) * wi.replacementprice * 100) / 100) amount, \n")
				.append("  sum(round(wi.maxInv * wi.replacementprice * 100) / 100) amount \n")
				.append(bUseDepartmentNumber ? "  ,dept.departmentNumber\n" : "")
				.append("  from WearerDTO w, WearerInventoryDTO wi")
				.append(bUseMBYO ? ", CustomerProductDTO cp\n" : "\n")
				.append(bUseDepartmentNumber ? "  left outer join\n"+
					"  departmentdto dept on w.departmentID = dept.id \n" : "")
				.append(" where wi.customerID = ?\n")
				.append("   and wi.lossstatus <> ?\n")
				.append(bUseMBYO ? 
							"   and wi.customerID = cp.customer_id\n"+
							"   and wi.productdtoID = cp.productDto_id\n"+
							"   and wi.finishingmethoddtoID = cp.finishingMethodDto_id\n"+
							"   and cp.merchandiseBuyoutCharge <> ?\n"+
							"   and (WI.SIZEDTOID = CP.SIZEDTO_ID or\n"+
							"       (CP.SIZEDTO_ID = ? and not exists\n"+
							"        (select 1\n"+
							"            from CUSTOMERPRODUCTDTO CPP\n"+
							"           where CPP.CUSTOMER_ID = WI.CUSTOMERID\n"+
							"             and CPP.PRODUCTDTO_ID = WI.PRODUCTDTOID\n"+
							"             and CPP.FINISHINGMETHODDTO_ID = WI.FINISHINGMETHODDTOID\n"+
							"             and CPP.SIZEDTO_ID = WI.SIZEDTOID             and CPP.MERCHANDISEBUYOUTCHARGE <> ?)))\n" : "")
				.append("   and w.id = wi.wearerDto_id\n")
				.append((wearerID != -1) ? " and w.id = ?\n" : "")
				.append(" group by ")
				.append((wearerID != -1) ? "wi.id,\n          productDescription,\n          sizedescription,\n          sizesequence, " : "")
				.append("  w.id, w.wearernumber, w.fullname, w.bankcode, w.lockerCode\n");
			
			// A single wearer's items sort by product code and size sequence; the wearer list
			// sorts like getAllWearersForCustomer.
			if(wearerID != -1){
				returnQuery.append("order by productCode, sizeSequence\n");
			} else {
				returnQuery.append(" ORDER BY ").append(bUseDepartmentNumber ? "dept.departmentNumber, " : "")
						.append(bInternalAdminSort ? "length(w.adminNumber) asc, w.adminNumber asc, " : "")
						.append(" w.wearerNumber");
			}
			
			// Values are added in the order of the question marks: customer, loss status 0 (rows
			// with that status are excluded), the three MBYO values, then the wearer id.
			List<String> params = new ArrayList<String>();
			int LOSSSTATUS_OKAY = 0;

			params.add(String.valueOf(customerID));
			params.add(String.valueOf(LOSSSTATUS_OKAY));
			// With MBYO, inventory must match a customer product whose merchandiseBuyoutCharge
			// differs from 1, either with the same size or, only when no such same-size row
			// exists, with the size from getSizeStarID.
			if(bUseMBYO){
				final int isMBYOmode = 1;
				params.add(String.valueOf(isMBYOmode));
				params.add(String.valueOf(RouteAssistantApp.getSizeStarID()));
				params.add(String.valueOf(isMBYOmode));
			}
			if(wearerID != -1){
				params.add(String.valueOf(wearerID));
			}
			
			GenericRawResults<String[]> results = queryRaw(returnQuery.toString(), params.toArray(new String[0]));
			
			ReturnItemsData returnData = null;
			// posStart shifts read positions past optional columns. Example: with admin sorting
			// and a single wearer, posStart becomes 1 and then 5, so the quantity is read at 12
			// rather than 7. The fourth extra column, sizeSequence, serves only the ordering and
			// is skipped.
			for (String[] arr : results.getResults()) {
				int posStart = 0;
				returnData = new ReturnItemsData();
				returnData.setWearerDtoID(Long.parseLong(arr[posStart+0]));
				returnData.setWearerNumber(Long.parseLong(arr[posStart+1]));
				
				if(bInternalAdminSort) {
					returnData.setAdminNumber(arr[posStart+2]);
					posStart++;
				}
				
				returnData.setWearerName(arr[posStart+2]);
				returnData.setBank(arr[posStart+3]);
				returnData.setLocker(arr[posStart+4]);
				returnData.setWearerInventoryDtoID(Long.parseLong(arr[posStart+5]));
				returnData.setReplacementPrice(Double.parseDouble(arr[posStart+6]));
				
				if(wearerID != -1){
					returnData.setProductDescription(arr[posStart+7]);
					returnData.setSizeDescription(arr[posStart+8]);
					returnData.setProductCode(arr[posStart+9]);
					posStart +=4; // for 4 extra select fields
				}
				
				returnData.setQtyToBeReturned(Integer.parseInt(arr[posStart+7]));
				returnData.setMinLossStatus(Integer.parseInt(arr[posStart+8]));
				returnData.setMaxLossStatus(Integer.parseInt(arr[posStart+9]));
				returnData.setAmount(Double.parseDouble(arr[posStart+10]));
				returnData.setAmountBasedOnMax(Double.parseDouble(arr[posStart+11]));
				
				if(bUseDepartmentNumber){
					returnData.setDepartmentNumber(arr[posStart+12]);
				}
				
				// Rows with nothing to return are filtered here rather than in SQL.
				if(returnData.getQtyToBeReturned() != 0){
					returnItems.add(returnData);
				}
			}
			
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return returnItems;
	}
	
	/**
	 * True when the wearer row links to a transaction of type 300; false when it doesn't or the
	 * query fails.
	 */
	public boolean isAddedWearer(long wearerDtoID){
		boolean bAddedWearer = false;
		try {
			String query = "select w.id\n"+
					" from WearerDTO w, TransactionDTO t \n"+
					" where t.id = w.transactionDto_id \n"+
					" and t.type = 300 \n"+
					" and w.id = ?";
			
			GenericRawResults<String[]> results = queryRaw(query, String.valueOf(wearerDtoID));
			if(!results.getResults().isEmpty())
				bAddedWearer = true;
		} catch(Exception e) {
			RaLog.e(TAG, e);
		}
		return bAddedWearer;
	}

	/**
	 * Returns all the wearer numbers used among the wearers and the inactive wearers of the customer, in ascending order
	 * @param customerID
	 */
	public List<Long> getAnOrderedAndSortedListOfAllWearerNumbersOfCustomer(long customerID) {
		// TreeSet sorts ascending and drops duplicates whatever order the SQL returns; the union
		// makes numbers of inactive wearers count as used.
		Set<Long> listOfUsedWearerNumbers = new TreeSet<Long>();
		try{
			StringBuilder sql = new StringBuilder();
			sql.append("select w.wearerNumber from (\n")
			.append("select distinct w.wearerNumber\n")
			.append("from WearerDTO w\n")			
			.append("where w.customerID = ?\n")
			.append("union \n")
			.append("select distinct iw.wearerNumber\n")
			.append("from InactiveWearerDTO iw\n")
			.append("where iw.customerID = ?\n")
			.append(") as w order by w.wearerNumber asc\n");			
			GenericRawResults<String[]> results = queryRaw(sql.toString(), String.valueOf(customerID), String.valueOf(customerID));
			// A null or unparsable wearer number ends the read in the catch block, keeping the
			// numbers collected so far.
			for (String[] arr : results.getResults())
				listOfUsedWearerNumbers.add(Long.parseLong(arr[0]));
		}catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return new ArrayList<Long>(listOfUsedWearerNumbers);
	}
	
	/**
	 * Returns all wearers mapped by their wearerID
	 */
	public Map<Long, WearerDTO> getWearerHashMap() {
		// Keyed by wearerID, not row id; when two rows share a wearerID the later one in the
		// result replaces the earlier.
		Map<Long, WearerDTO> wearerHashMap = new HashMap<Long, WearerDTO>();
		try{
			QueryBuilder<WearerDTO, Long> queryBuilder = queryBuilder();
			List<WearerDTO> wearerList = queryBuilder.query();
			for(WearerDTO wearerDTO : wearerList)
				wearerHashMap.put(wearerDTO.getWearerID(), wearerDTO);
		}catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return wearerHashMap;

	}

	/**
	 * Queries for wearers matching customer, locker suffix and productsortgroup
	 * @param customerID
	 * @param lockerCodeSuffix
	 * @param productSortGroup
	 * @param bUntracked
	 */
	public List<WearerDTO> getWearersMatchingLockerAndProduct(long customerID, String lockerCodeSuffix, int productSortGroup, boolean bUntracked){
		// Matches wearers of the customer who hold inventory of a product in the given sort group,
		// where that product also has a customer product row for the customer.
		List<WearerDTO> wearers = new ArrayList<WearerDTO>();
		try{
			// SUBSTR(W.LOCKERCODE, -3) compares the last three characters of the locker code with
			// the suffix. The clause appended by SmartBarcodeHelper adds placeholders whose count
			// depends on bUntracked.
			String query =
					"select distinct (W.ID), WF.ID, WF.FUNCTIONDESCRIPTION\n" +
					"  from PRODUCTDTO         P,\n" +
					"       CUSTOMERPRODUCTDTO CP,\n" +
					"       WEARERINVENTORYDTO WI,\n" +
					"       WEARERDTO          W\n" +
				    "  left outer join WEARERFUNCTIONDTO WF\n" +
					"    on W.FUNCTIONID = WF.ID\n" +
				    " where W.ID = WI.WEARERDTO_ID\n" +
					"   and CP.PRODUCTDTO_ID = P.ID\n" +
				    "   and CP.CUSTOMER_ID = W.CUSTOMERID\n" +
				    "   and WI.PRODUCTDTOID = P.ID\n" +
				    "   and W.CUSTOMERID = ?\n" +
					"   and SUBSTR(W.LOCKERCODE, -3) = ?\n" +
				    "   and P.PRODUCTSORTGROUP = ?" + SmartBarcodeHelper.getInstance().queryForExcludingLossOrMBYO(bUntracked);
			// The argument count must fit that clause: one extra "0" when untracked, otherwise the
			// five values 301, 303, 304, 305 and 306.
			GenericRawResults<String[]> results = 
					(bUntracked) ?
							queryRaw(query, String.valueOf(customerID), String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup),
											String.valueOf(0)) : 
							queryRaw(query, String.valueOf(customerID), String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup),
										String.valueOf(301), String.valueOf(303),
										String.valueOf(304), String.valueOf(305),
										String.valueOf(306));
			for (String[] arr : results.getResults()){
				// Each id is reloaded through queryForId for the full row, then the function id
				// and description from the left join are set when present.
				WearerDTO dbItem = queryForId(Long.parseLong(arr[0]));
				String s = arr[1];
				if (s != null) {
					dbItem.setFunctionID(Long.parseLong(s));
					dbItem.setFunctionDescription(arr[2]);
				}
				wearers.add(dbItem);
			}
		}catch(Exception e){
			RaLog.e(TAG, e);
		}
		// Runs even after an exception, on whatever wearers were gathered.
		SmartBarcodeHelper.getInstance().filterWearersList(bUntracked, wearers);
		return wearers;
	}
	
	/**
	 * Checks whether exactly one matching wearer inventory item is MBYO and none is non MBYO
	 * @param customerID
	 * @param lockerCodeSuffix
	 * @param productSortGroup
	 */
	public boolean isUniqueMatchMBYOWearerInventory(long customerID, String lockerCodeSuffix, int productSortGroup){
		// Two scalar subqueries count matching inventory rows with buyout charge 1 and with a
		// charge other than 1; the answer is true only for counts 1 and 0, so counts 1 and 2 give
		// false. Rows without a customer product have a null charge and fall in neither count.
		boolean isUniqueMBYOWearerInventory = false;
		try{
			StringBuilder mbyoQuery = new StringBuilder();
			mbyoQuery.append("select (select count(1)\n");
			mbyoQuery.append("          from PRODUCTDTO P, WEARERINVENTORYDTO WI, WEARERDTO W\n");
			mbyoQuery.append("          left outer join CUSTOMERPRODUCTDTO CP\n");
			mbyoQuery.append("            on CP.CUSTOMER_ID = W.CUSTOMERID\n");
			mbyoQuery.append("           and CP.PRODUCTDTO_ID = WI.PRODUCTDTOID\n");
			mbyoQuery.append("         where W.ID = WI.WEARERDTO_ID\n");
			mbyoQuery.append("           and WI.PRODUCTDTOID = P.ID\n");
			mbyoQuery.append("           and W.CUSTOMERID = ?\n");
			mbyoQuery.append("           and SUBSTR(W.LOCKERCODE, -3) = ?\n");
			mbyoQuery.append("           and P.PRODUCTSORTGROUP = ?\n");
			mbyoQuery.append(" and CP.MERCHANDISEBUYOUTCHARGE = 1) as TOTALMBYO,\n ");
			//non MBYO
			mbyoQuery.append("(select count(1)\n");
			mbyoQuery.append("          from PRODUCTDTO P, WEARERINVENTORYDTO WI, WEARERDTO W\n");
			mbyoQuery.append("          left outer join CUSTOMERPRODUCTDTO CP\n");
			mbyoQuery.append("            on CP.CUSTOMER_ID = W.CUSTOMERID\n");
			mbyoQuery.append("           and CP.PRODUCTDTO_ID = WI.PRODUCTDTOID\n");
			mbyoQuery.append("         where W.ID = WI.WEARERDTO_ID\n");
			mbyoQuery.append("           and WI.PRODUCTDTOID = P.ID\n");
			mbyoQuery.append("           and W.CUSTOMERID = ?\n");
			mbyoQuery.append("           and SUBSTR(W.LOCKERCODE, -3) = ?\n");
			mbyoQuery.append("           and P.PRODUCTSORTGROUP = ?\n");
			mbyoQuery.append(" and CP.MERCHANDISEBUYOUTCHARGE <> 1) as TOTALNONMBYO\n");
			
			// The three values are bound twice, once per subquery, in the same order.
			List<String[]> results = queryRaw(mbyoQuery.toString(), String.valueOf(customerID), String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup),
					String.valueOf(customerID), String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup)).getResults();
			
			if(!results.isEmpty()){
				String[] arr = results.get(0);
				if(Integer.parseInt(arr[0]) == 1 && Integer.parseInt(arr[1]) == 0){
					isUniqueMBYOWearerInventory = true;
				}
			}
		} catch(Exception e){
			RaLog.e(TAG, e);
		}
		return isUniqueMBYOWearerInventory;
	}
	
	/**
	 * True when at least one inventory row with the given wearerInventoryID belongs to a wearer of
	 * the customer with the locker suffix and a product in the sort group.
	 */
	public boolean isForCurrentWearerInventory(long customerID, String lockerCodeSuffix, int productSortGroup, long wInvID){
		boolean bForCurrentWearerInventory = false;
		try {
			String sForCurrentWInv = 
				"select count(1)\n"+
				" from WearerDTO w, WearerInventoryDTO wi, ProductDTO p\n"+
				"where w.id = wi.wearerDto_id\n"+
				"and wi.productdtoID = p.id\n"+
				"and w.customerID = ?\n"+
				"and substr(w.lockerCode,-3) = ?\n"+
				"and p.productSortGroup = ?\n"+
				"and wi.wearerInventoryID = ?\n";
			
			List<String[]> results = queryRaw(sForCurrentWInv, String.valueOf(customerID), 
					String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup), String.valueOf(wInvID)).getResults();
			if(!results.isEmpty()){
				String[] arr = results.get(0);
				int count = Integer.parseInt(arr[0]);
				if(count > 0)
					bForCurrentWearerInventory = true;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return bForCurrentWearerInventory;
	}
	
	/**
	 * Same check as isForCurrentWearerInventory, keyed on the wearer's wearerID instead of the
	 * inventory id.
	 */
	public boolean isForCurrentWearer(long customerID, String lockerCodeSuffix, int productSortGroup, long wID){
		boolean bForCurrentWearer = false;
		try {
			String sForCurrentW = 
				"select count(1)\n"+
				" from WearerDTO w, WearerInventoryDTO wi, ProductDTO p\n"+
				"where w.id = wi.wearerDto_id\n"+
				"and wi.productdtoID = p.id\n"+
				"and w.customerID = ?\n"+
				"and substr(w.lockerCode,-3) = ?\n"+
				"and p.productSortGroup = ?\n"+
				"and w.wearerID = ?\n";
			
			List<String[]> results = queryRaw(sForCurrentW, String.valueOf(customerID), 
					String.valueOf(lockerCodeSuffix), String.valueOf(productSortGroup), String.valueOf(wID)).getResults();
			if(!results.isEmpty()){
				String[] arr = results.get(0);
				int count = Integer.parseInt(arr[0]);
				if(count > 0)
					bForCurrentWearer = true;
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return bForCurrentWearer;
	}
	
	/**
	 * Deletes wearers with no linked transaction and wearerEmploymentID -1 across all customers;
	 * unlike deleteTemporaryWearersForCustomer it ignores activeYN. Only SQLException is caught
	 * here.
	 */
	public void removeNewlyCreatedRecords() {
		try {
			DeleteBuilder<WearerDTO, Long> wearerDTODeleteBuilder = deleteBuilder(); 
			wearerDTODeleteBuilder.where().
			isNull("transactionDto_id").and().
			eq("wearerEmploymentID", "-1"); 
			wearerDTODeleteBuilder.delete();
		}catch (SQLException e) {
			RaLog.e(TAG, e);
		}
	}
}
