package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StandardInventoryDTO;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DAO for standard inventories; every query here filters on the wearer function through the column
 * "wearerFunctionDto_id".
 */
public class StandardInventoryDBManager extends RaBaseDaoImpl<StandardInventoryDTO, Long> {

	/**
	 * Constructor with class input 
	 */
	public StandardInventoryDBManager(Class<StandardInventoryDTO> dataClass)
			throws SQLException{
		super(dataClass);
	}
	
	/**
	 * Constructor with connection source input 
	 */
	public StandardInventoryDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, StandardInventoryDTO.class);
	}
	
	/**
	 * Indicate if a Wearer Function contains any standard inventories
	 * 
	 * @param wearerFunctionId
	 * @return Returns true if the Wearer Function contains at least one 
	 * Standard Inventory, otherwise false.
	 */
	public boolean hasStandardInventoriesAssigned(long wearerFunctionId){
		try{
			QueryBuilder<StandardInventoryDTO, Long> qb = queryBuilder();
			
			Where<StandardInventoryDTO, Long> where = qb.where();
			
			where.eq("wearerFunctionDto_id", wearerFunctionId);
			
			List<StandardInventoryDTO> inventories = qb.query();
			
			// Any query failure is logged and reported as false, so callers cannot tell "none
			// assigned" from "lookup failed".
			if (inventories != null && ! inventories.isEmpty()){
				return true;
			}
		} catch (Exception ex){
			RaLog.e(StandardInventoryDBManager.class.getName(), "", ex);
		}
		return false;
	}

	
	/**
	 * Retrieve the active standard Inventories for a Wearer Function.
	 * 
	 * @param wearerFunctionId
	 * @param customerId
	 */
	public List<WearerInventoryDTO> getActiveStandardInventoriesForCustomer(long wearerFunctionId, long customerId){
		// Stays null when the query throws, so callers get null on failure and an empty list when
		// nothing matches.
		List<WearerInventoryDTO> wearerInventories = null;
		
		try{
			QueryBuilder<StandardInventoryDTO, Long> qb = queryBuilder();
			
			Where<StandardInventoryDTO, Long> where = qb.where();
			
			where.eq("wearerFunctionDto_id", wearerFunctionId);
			
			List<StandardInventoryDTO> inventories = qb.query();
			
			Iterator<StandardInventoryDTO> invIterator = inventories.iterator();
			
			wearerInventories = new ArrayList<WearerInventoryDTO>();
			
			//For each StandardInventory of the WearerFunction
			while (invIterator.hasNext()){
				StandardInventoryDTO inventory = invIterator.next();
				
				WearerInventoryDTO wearerInventory = new WearerInventoryDTO();
				
				wearerInventory.setProductDTO(inventory.getProductDTO());
				wearerInventory.setEmblemTemplateDTO(inventory.getEmblemTemplateDTO());
				// The standard's put-in-use quantity becomes the wearer's maximum inventory.
				wearerInventory.setMaxInv(inventory.getPutInUse());
				wearerInventory.setChangesPerWeek(inventory.getChangesPerWeek());
				
				//Retrieve the minimum garment way to finish that can be applied to the product of the standard inventory
				FinishingMethodDTO finishingMethod = DatabaseHelper.getInstance().getFinishingMethodDBMgr().
											getMinFmForCustomerAndProduct(customerId, inventory.getProductDTO().getId());
				
				//If there is at least one garment way to finish attached to the product
				if(finishingMethod != null){
					wearerInventory.setFinishingMethodDTO(finishingMethod);
					wearerInventories.add(wearerInventory);
				}
			} // End of for each StandardInventory of the WearerFunction
				
		} catch (Exception ex){
			RaLog.e(StandardInventoryDBManager.class.getName(), "", ex);
		}
		
		return wearerInventories;
	}

}
