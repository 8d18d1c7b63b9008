/*
 * Queries the changes available for contract products. getContractProductChanges lists the changes
 * of the contract product held in the app's current state, ordered by change value.
 * getRemainingContractProdChng runs raw SQL to find the changes offered for a customer product's
 * product, size and finishing method that the current customer product does not already have, and
 * maps the rows back through the DAO's raw row mapper.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.RSContractProdChngDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RSContractProdChngDBManager extends RaBaseDaoImpl<RSContractProdChngDTO, Long> {

	public static final String TAG = RSContractProdChngDBManager.class.getName();

	public RSContractProdChngDBManager(Class<RSContractProdChngDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public RSContractProdChngDBManager(ConnectionSource connectionSource, Class<RSContractProdChngDTO> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Get list of available contract product changes
	 * 
	 * @return List<RSContractProdChngDTO>
	 */
	public List<RSContractProdChngDTO> getContractProductChanges() {
		// Stays null if the query fails, while the remaining-changes method returns an empty list
		// in that case.
		List<RSContractProdChngDTO> contractProductChanges = null;
		try {
			QueryBuilder<RSContractProdChngDTO, Long> queryBuilder = queryBuilder();

			queryBuilder.where().eq("contractProd_id", RouteAssistantApp.getCurrentContractProductId());
			queryBuilder.orderBy("changes", true);

			contractProductChanges = queryBuilder.query();
		} catch (Exception e) {
			RaLog.e(TAG, "", e);
		}

		return contractProductChanges;
	}

	/**
	 * Get the remaining product changes for product, size and finishing method. This query exclude existing changes for
	 * current customer product, and includes changes from all RSContracts for a Customer (Route Service Contract changes
	 * are included if isRouteServiceContract true)
	 * 
	 * @param customerProduct
	 *            CustomerProductDTO
	 * @param routeServiceContract
	 *            boolean
	 * 
	 * @return List<RSContractProdChngDTO>
	 */
	public List<RSContractProdChngDTO> getRemainingContractProdChng(CustomerProductDTO customerProduct,
			boolean routeServiceContract) {
		List<RSContractProdChngDTO> remainingChanges = new ArrayList<RSContractProdChngDTO>();

		try {
			// The NOT IN subquery drops change values already recorded for the current customer
			// product, and the contract subquery keeps the contracts linked to the current
			// customer. When routeServiceContract is true, an OR clause on the route service flag
			// is appended inside that subquery.
			String remainingChangesQuery = "select RSCPCH.*\n" + "  from RSCONTRACTPRODCHNGDTO RSCPCH, RSCONTRACTPRODDTO RSCP\n"
					+ " where RSCPCH.CONTRACTPROD_ID = RSCP.ID\n" + "   and RSCP.PRODUCT_ID = ?\n"
					+ "   and RSCP.SIZEDEFINITION_ID = ?\n" + "   and RSCP.FINISHINGMETHOD_ID = ?\n"
					+ "   and RSCPCH.CHANGES not in\n" + "       (select D.CHANGES\n" + "          from CUSTOMERPRODCHNGDTO D\n"
					+ "         where D.CUSTOMERPRODUCT_ID = ?)\n" + "   and RSCP.CONTRACT_ID in\n"
					+ "       (select distinct RSC.ID\n" + "          from RSCPERCUSTOMERDTO RS, RSCONTRACTDTO RSC\n"
					+ "         where RS.CUSTOMER_ID = ?\n" + "           and RS.CONTRACT_ID = RSC.ID"
					+ (routeServiceContract ? "           or RSC.ROUTESERVICECONTRACT = ?\n" : "\n") + ")\n"
					+ " order by RSCPCH.CHANGES asc\n";

			// Arguments bind in placeholder order. First come the product, size and finishing
			// method IDs from the given customer product, then the current customer product ID and
			// customer ID from the app state. A 1 for the route service flag is added only when
			// that clause was appended.
			GenericRawResults<RSContractProdChngDTO> rawResults = routeServiceContract ? queryRaw(
					remainingChangesQuery,
					getRawRowMapper(),
					String.valueOf(customerProduct.getProductDTO().getId()),
					String.valueOf(customerProduct.getSizeDTO().getId()),
					String.valueOf(customerProduct.getFinMethodDTO().getID()),
					String.valueOf(RouteAssistantApp.getCurrentCustomerProductId()),
					String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(1)) : queryRaw(remainingChangesQuery,
					getRawRowMapper(), String.valueOf(customerProduct.getProductDTO().getId()),
					String.valueOf(customerProduct.getSizeDTO().getId()),
					String.valueOf(customerProduct.getFinMethodDTO().getID()),
					String.valueOf(RouteAssistantApp.getCurrentCustomerProductId()),
					String.valueOf(RouteAssistantApp.getCurrentCustomerID()));

			// getResults() reads every mapped row into a list, replacing the empty list created
			// above.
			remainingChanges = rawResults.getResults();
		} catch (Exception e) {
			RaLog.e(TAG, e.getMessage(), e);
		}

		return remainingChanges;
	}

}
