/*
 * Finds UISContent rows for the current UIS item and for a scanned barcode.
 * retrieveListOfUniqueItemContents starts from the UIS item id in RouteAssistantApp and that
 * item's customer product. It then either joins contents to delivery pickups and notes with raw
 * SQL, or filters contents by product id with a query builder. retrieveContent matches a barcode
 * against both barcode columns of the current customer's items. Errors are logged, and whatever
 * was collected is returned.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.UISContentDTO;
import abs.ra.dao.UISItemDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UISContentDBManager extends RaBaseDaoImpl<UISContentDTO, Long> {

	private static final String TAG = UISContentDBManager.class.getName();

	/**
	 * Constructor with class input 
	 */
	//@formatter:off
	public UISContentDBManager(Class<UISContentDTO> dataClass) throws SQLException{
		super(dataClass);
	}

	/**
	 * Constructor with connection source input 
	 */
	public UISContentDBManager(ConnectionSource connectionSource,
		Class<UISContentDTO> dataClass) throws SQLException {
		super(connectionSource,dataClass);
	} 
	//@formatter:on

	public List<UISContentDTO> retrieveListOfUniqueItemContents(
			boolean byDelivery) {
		// The UIS item and the customer product are loaded before the try, so failures here reach
		// the caller instead of being logged.
		UISItemDTO uisItem = DatabaseHelper.getInstance().getUISItemDBManager()
				.queryForId(RouteAssistantApp.getCurrentUISItemId());
		CustomerProductDTO customerProductDTO = DatabaseHelper.getInstance()
				.getCustProdDBMgr()
				.getCustomerProduct(uisItem.getPlpcId());
		
		List<UISContentDTO> uisContentDTOs = new ArrayList<UISContentDTO>();
		QueryBuilder<UISContentDTO, Long> qb = this.queryBuilder();
		
		try {
			// This branch selects contents whose content product appears on a delivery note
			// carrying the item's id code. Results are ordered by the largest quantity to deliver
			// first, then by packing sequence.
			if(byDelivery == true){
				String query = 	 "select UISCONTENT.ID,\n" +
								 "       DELIVERYPICKUP.ID,\n" +
								 "       DELIVERYNOTE.NOTENUMBER\n" +
								 "  from DELIVERYPICKUPDTO DELIVERYPICKUP,\n" +
								 "       DELIVERYNOTEDTO   DELIVERYNOTE,\n" +
								 "       UISCONTENTDTO     UISCONTENT\n" +
								 " where DELIVERYPICKUP.DELIVERYNOTE_ID = DELIVERYNOTE.ID\n" +
								 "   and DELIVERYPICKUP.PRODUCT_ID = UISCONTENT.CONTENTPRODUCTID\n" +
								 "   and DELIVERYNOTE.DELIVERYIDCODE = ?\n" +
								 "   and UISCONTENT.PRODUCTID = ?\n" +
								 " order by DELIVERYPICKUP.TODELIVERQTY desc, UISCONTENT.PACKINGSEQUENCE asc\n";
				GenericRawResults<String[]> result = this.queryRaw( query, 
																	String.valueOf( uisItem.getIdCode()),
																	String.valueOf( customerProductDTO.getProductDTO().getId()));
				
				for(String[] content: result.getResults()){
					UISContentDTO uisContentDTO = new UISContentDTO();
					uisContentDTO.setId(Long.parseLong(content[0]));
					// The raw row supplies only ids. The full entity is reloaded by its id, and
					// then the pickup and the note number from columns 1 and 2 are attached to it.
					uisContentDTO = this.queryForId(uisContentDTO.getId());
					
					uisContentDTO.setDeliveryPickUpDTO(DatabaseHelper.getInstance().getDeliveryPickUpDBManager().queryForId(Integer.parseInt(content[1])));					
					uisContentDTO.setNoteNumber(Long.parseLong(content[2]));

					uisContentDTOs.add(uisContentDTO);
				}
			} else {
				/*
				 * Without a customer product (plpcId -1) the item's own
				 * product is used.
				 */
				long productId;
				productId = (uisItem.getPlpcId() != -1 ? customerProductDTO
						.getProductDTO() : uisItem.getProductDTO()).getId();
				
				qb.where().eq("productId", productId);
				qb.orderBy("packingSequence", true);
				
				// The query result replaces the empty list created above and comes back ordered by
				// packing sequence, ascending.
				uisContentDTOs = qb.query();
			}
		} catch(Exception e){
			RaLog.e(TAG, e);
		}
				
		return uisContentDTOs;
	}
	
	public UISContentDTO retrieveContent(String parentBarcode){
		UISContentDTO contentDTO = null;
		try {
			String query = "SELECT uisc.id" +
					 "\n  FROM UISItemDTO uis," +
					 "\n       UISContentDTO uisc" +
					 "\n WHERE uis.prodId = uisc.productId AND " +
					 "\n       (uisc.productBarcode = ? OR " +
					 "\n        uisc.secondaryProductBarcode = ?) AND " +
					 "\n       uis.customerId = ?";
			
			GenericRawResults<String[]> result = this.queryRaw( query, 
					String.valueOf(parentBarcode), String.valueOf(parentBarcode), 
					String.valueOf(RouteAssistantApp.getCurrentCustomerID()));
			
			// When several contents match, each one is loaded in turn and only the last is kept.
			// The result is null when none match.
			for(String[] content: result.getResults()){
				contentDTO = new UISContentDTO();
				contentDTO.setId(Long.parseLong(content[0]));
				contentDTO = this.queryForId(contentDTO.getId());
			}
		} catch (Exception e){
			RaLog.e(TAG, e);
		}
		
		return contentDTO;
	}
}
