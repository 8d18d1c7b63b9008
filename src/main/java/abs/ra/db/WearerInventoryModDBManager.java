/*
 * Reads the modifications recorded against wearer inventory items.
 * getAllModificationsForWearerInventory joins the link table with the modification group,
 * modification and inventory tables and builds DTOs that carry only ids and descriptions.
 * existsModificationsForWearerInventory counts link rows instead. The two filter on different
 * columns: the first compares the argument with WI.WEARERINVENTORYID, and the second with
 * WIM.WEARERINVENTORYID, which the join equates with WI.ID. Any exception is logged, and an empty
 * list or false is returned.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.ModificationDTO;
import abs.ra.dao.ModificationGroupDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.dao.WearerInventoryModDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WearerInventoryModDBManager extends RaBaseDaoImpl<WearerInventoryModDTO, Long> {
	
	private static final String TAG = WearerInventoryModDBManager.class.getName();
	
	public WearerInventoryModDBManager(Class<WearerInventoryModDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public WearerInventoryModDBManager(ConnectionSource connectionSource, Class<WearerInventoryModDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Because the joins are inner joins, a link row whose group, modification or inventory row is
	 * missing is left out.
	 */
	public List<WearerInventoryModDTO> getAllModificationsForWearerInventory(long wearerInventoryId) {
		List<WearerInventoryModDTO> retVal = new ArrayList<WearerInventoryModDTO>();
		try {
			String sqlString = "select WIM.ID, " +
	      					"       WIM.WEARERINVENTORYID, " +
	      					"       MG.ID, " +
	      					"       MG.MODGROUPDESC, " +
	      					"       M.ID, " +
	      					"       M.MODIFICATIONDESC " +
	      					"  from WEARERINVENTORYMODDTO WIM, " +
	      					"       MODIFICATIONGROUPDTO  MG, " +
	      					"       MODIFICATIONDTO       M, " +
	      					"       WEARERINVENTORYDTO    WI " +
	      					" where WIM.MODIFICATIONGROUPID = MG.ID " +
	      					"   and WIM.MODIFICATIONID = M.ID " +
	      					"   and WIM.WEARERINVENTORYID = WI.ID " +
	      					"   and WI.WEARERINVENTORYID = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(wearerInventoryId));
			// Each row gets its own group and modification objects, so two rows with the same
			// group hold separate objects with equal ids.
			for(String[] item : result.getResults()) {
				WearerInventoryModDTO data = new WearerInventoryModDTO();
				data.setId(Long.parseLong(item[0]));
				data.setWearerInventoryDTO(new WearerInventoryDTO());
				// Column 1 is WIM.WEARERINVENTORYID, which the join matches to WI.ID, so it is the
				// inventory's id. Only this field is filled on the new inventory object.
				data.getWearerInventoryDTO().setId(Long.parseLong(item[1]));
				data.setModificationGroupDTO(new ModificationGroupDTO());
				data.getModificationGroupDTO().setId(Long.parseLong(item[2]));
				data.getModificationGroupDTO().setModGroupDesc(item[3]);
				data.setModificationDTO(new ModificationDTO());
				data.getModificationDTO().setId(Long.parseLong(item[4]));
				data.getModificationDTO().setModificationDesc(item[5]);
				retVal.add(data);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return retVal;
	}
	
	/**
	 * The result is true only when the count is above zero.
	 */
	public boolean existsModificationsForWearerInventory(long wearerInventoryId) {
		boolean retVal = false;
		try {
			String sqlString = "select count(1) " +
							   "  from WEARERINVENTORYMODDTO WIM " +
							   " where WIM.WEARERINVENTORYID = ? ";
			GenericRawResults<String[]> result = queryRaw(sqlString, String.valueOf(wearerInventoryId));
			List<String[]> results = result.getResults();
			// count(1) returns one row, but if no row comes back the result stays false.
			if(!results.isEmpty()) {
				long recCount = Long.parseLong(results.get(0)[0]);
				if(recCount > 0) {
					retVal = true;
				} else {
					retVal = false;
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric count, makes the method return false.
			RaLog.e(TAG, e);
		}
		return retVal;
	}
	
}
