/*
 * Manages emblem templates of customers. For the sync, inactivateAllRecords sets ACTIVEYN to 0 for
 * customers with stops on the given routes, and cleanRelatedEmblemTemplatesForRouteDeleted then
 * deletes every row still at 0. The lookups list a customer's active templates, optionally with
 * one extra template kept even when inactive, and find the template linked to a wearer inventory
 * item through a transaction. Failures are logged and give an empty list or null.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.EmblemTemplateDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmblemTemplateDBManager extends
		RaBaseDaoImpl<EmblemTemplateDTO, Long> {

	public EmblemTemplateDBManager(Class<EmblemTemplateDTO> dataClass)
			throws SQLException {
		super(dataClass);
	}

	public EmblemTemplateDBManager(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, EmblemTemplateDTO.class);
	}

	public static final String TAG = EmblemTemplateDBManager.class.getName();

	/**
	 * This method is used on the new synch in order to set the previous Emblem Template records as inactive.
	 * 
	 * @param routeIds
	 */
	public void inactivateAllRecords (List<Long> routeIds) {
		try {
			String qry = "update EmblemTemplateDTO   "
						+ " set ACTIVEYN = ?\n"
						+ " where CUSTOMERID in\n"
						+ "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n";
			// Each route id is bound to a placeholder of its own; this table keys the customer by
			// the CUSTOMERID column.
			updateRaw(qry, Utils.getArgumentsEndingWithList(routeIds, String.valueOf(0)));

		} catch (Exception e) {
			RaLog.e(CustomerProductDBManager.class.getName(), "", e);
		}
	}

	/**
	 * This method is used on the new synch in order to remove all previous Emblem Template records that is not being used anymore.
	 */
	public void cleanRelatedEmblemTemplatesForRouteDeleted() {
		try {
			String qry = "delete from EmblemTemplateDTO "+
						 "where ActiveYN = ?";
			updateRaw(qry, "0");

		} catch (Exception e) {
			RaLog.e(EmblemTemplateDBManager.class.getName(), "", e);
		}
	}


	/**
	 * Method responsible to retrieve all Emblem Templates which belongs to the given customer ID filtered as active,
	 * including the given extra emblem template when its id is positive.
	 * 
	 * @return Emblem Templates
	 */
	public List<EmblemTemplateDTO> getAllActiveEmblemTemplatesForCustomerAndExtraEmblem(long customerId, long extraEmblem) {
		List<EmblemTemplateDTO> emblemTemplateDTOList = new ArrayList<EmblemTemplateDTO>();
		try {
			QueryBuilder<EmblemTemplateDTO, Long> queryBuilder = queryBuilder();
			Where<EmblemTemplateDTO, Long> where = queryBuilder.where();
			where.eq("customerID", customerId);
			// where.and(2) joins the customerID clause with the clause built in this branch. With
			// extraEmblem > 0 the filter is customerID = customerId and (id = extraEmblem or
			// active). Example: customer 4 with extra 9 returns template 9 of customer 4 even when
			// it is inactive; a template 9 of another customer is not returned.
			if(extraEmblem > 0) {
				where.eq("id", extraEmblem)
				     .or()
				     .eq("activeYN", true); 
			}
			else {
				where.eq("activeYN", true); 
			}
			where.and(2);
			queryBuilder.orderBy("templateCode", true);
			// Stays an empty list when the query fails.
			emblemTemplateDTOList = queryBuilder.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return emblemTemplateDTOList;
	}

	/**
	 * It gets the emblem template based on modify transactions for given wearerInventoryId and customer id.
	 * 
	 * @param customerId
	 * @param wearerInventoryId
	 * @return
	 */
	public EmblemTemplateDTO getEmblemTemplateForModifyWearerInventoryTransaction(
			long customerId, long wearerInventoryId) {

		EmblemTemplateDTO emblemTemplateDTO = null;
		try {
			// The template id is taken from the transaction's LONG1 column, and the template must
			// belong to the given customer.
			String qry = "select ET.ID, ET.TEMPLATECODE, ET.TEMPLATEDESCRIPTION\n" +
				  "  from TRANSACTIONDTO T\n" +
				  "  join EMBLEMTEMPLATEDTO ET\n" +
				  "    on T.LONG1 = ET.ID\n" +
				  "   and T.WEARERINVDTO_ID = ?\n" +
				  "   and T.TYPE = ?\n" +
				  "   and ET.CUSTOMERID = ?";

			// 314: transaction type of the modify wearer inventory transaction
			GenericRawResults<String[]> result = queryRaw(	qry,
					String.valueOf(wearerInventoryId),
					String.valueOf(314),
					String.valueOf(customerId));

			// When several transactions match, the last row read wins; null when none match.
			for (String[] row : result.getResults()) {
				emblemTemplateDTO = new EmblemTemplateDTO(Long.parseLong(row[0]));
				emblemTemplateDTO.setTemplateCode(row[1]);
				emblemTemplateDTO.setTemplateDescription(row[2]);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return emblemTemplateDTO;
	}

public List<EmblemTemplateDTO> getAllActiveEmblemTemplatesForCustomer(long customerId) {
	// Same as getAllActiveEmblemTemplatesForCustomerAndExtraEmblem with no extra template: only
	// the customer's active templates, sorted by templateCode.
	List<EmblemTemplateDTO> emblemTemplateDTOList = new ArrayList<EmblemTemplateDTO>();
	try {
		QueryBuilder<EmblemTemplateDTO, Long> queryBuilder = queryBuilder();
		queryBuilder.where()
				    .eq("customerID", customerId)
				    .and()
				    .eq("activeYN", true);
		queryBuilder.orderBy("templateCode", true);
		emblemTemplateDTOList = queryBuilder.query();
	} catch (Exception e) {
		RaLog.e(TAG, e);
	}
	return emblemTemplateDTOList;
}

}
