/*
 * Reads contract rows. One method counts the contracts flagged as route service contracts. The
 * other builds a raw SQL query for the contracts linked to a customer, optionally joined by UNION
 * with all route service contracts, and maps each result row by hand into a new RSContractDTO.
 * Both log failures and return a default instead of throwing: false for the count, an empty list
 * for the contracts.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RSContractDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RSContractDBManager extends RaBaseDaoImpl<RSContractDTO, Long> {

	private static final String TAG = RSContractDBManager.class.getName();

	public RSContractDBManager(Class<RSContractDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public RSContractDBManager(ConnectionSource connectionSource, Class<RSContractDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Verifies if there is records for contract where routeServiceContract field equal true
	 */
	public boolean existRecordsWithRouteServiceContract() {
		boolean exist = false;

		try {
			QueryBuilder<RSContractDTO, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("routeServiceContract", true);

			long countOf = queryBuilder.countOf();
			exist = (countOf > 0);
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return exist;
	}

	/***
	 * Return a list of all contracts per customer
	 */
	public List<RSContractDTO> getAllContractForCustomerID(long customerID, boolean includeRouteServiceContracts) {
		List<RSContractDTO> contractDTOList = new ArrayList<RSContractDTO>();

		// The current route's driving date is the cutoff for both NOT EXISTS filters. If the route
		// is null, the exception raised below is caught and an empty list is returned.
		RouteDTO currentRoute = RouteAssistantApp.getCurrentRoute();

		try {

			// A contract qualifies when at least one of its contract products has no customer
			// product of the same product and size for this customer that is still active after
			// the driving date.
			String queryForCustomerContracts = "SELECT DISTINCT rsc.id, rsc.code, rsc.description, rsc.routeservicecontract "
					+ "  FROM rscpercustomerdto rs, rscontractdto rsc, rscontractproddto rscp "
					+ " WHERE rs.customer_id = ? "
					+ "   AND rs.contract_id = rsc.id "
					+ "   AND rsc.id = rscp.contract_id "
					+ "   AND NOT EXISTS (SELECT 1 "
					+ "          FROM customerproductdto cp "
					+ "         WHERE cp.productDto_id = rscp.product_id "
					+ "           AND cp.sizeDto_id = rscp.sizeDefinition_id "
					+ "           AND cp.customer_id = rs.customer_id "
					+ "          AND cp.dateInactive > ?)\n ";

			// UNION also drops rows that repeat the first query's results, so a contract that is
			// both linked and flagged appears only once.
			String queryForRouteServiceContracts = includeRouteServiceContracts ? " UNION "
					+ "SELECT DISTINCT rsc.id, rsc.code, rsc.description, rsc.routeservicecontract "
					+ "  FROM rscontractdto rsc, rscontractproddto rscp "
					+ " WHERE rsc.routeServiceContract = ? "
					+ "   AND rsc.id = rscp.contract_id "
					+ "   AND NOT EXISTS (SELECT 1 "
					+ "          FROM customerproductdto cp "
					+ "         WHERE cp.productDto_id = rscp.product_id "
					+ "           AND cp.sizeDto_id = rscp.sizeDefinition_id "
					+ "           AND cp.customer_id = ? "
					+ "          AND cp.dateInactive > ?)\n "
					: "";

			String query = queryForCustomerContracts + queryForRouteServiceContracts
					+ " ORDER BY rsc.routeservicecontract, rsc.description ASC";

			// Arguments must follow placeholder order: customer ID and driving date for the first
			// part, then 1 for the flag, then customer ID and driving date again for the second
			// part.
			GenericRawResults<String[]> rawResults = includeRouteServiceContracts ? queryRaw(query, String.valueOf(customerID),
					String.valueOf(currentRoute.getDrivingDate()), String.valueOf(1), String.valueOf(customerID),
					String.valueOf(currentRoute.getDrivingDate())) : queryRaw(query, String.valueOf(customerID),
					String.valueOf(currentRoute.getDrivingDate()));

			RSContractDTO rsContractDTO;
			for (String[] result : rawResults.getResults()) {
				rsContractDTO = new RSContractDTO();
				rsContractDTO.setId(Long.parseLong(result[0]));
				rsContractDTO.setCode(result[1]);
				rsContractDTO.setDescription(result[2]);
				// The flag column comes back as text, so "1" maps to true and any other number to
				// false. A non-numeric value throws, and the list is returned with the rows mapped
				// so far.
				rsContractDTO.setRouteServiceContract(Integer.valueOf(result[3]) == 1);

				contractDTOList.add(rsContractDTO);
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return contractDTOList;
	}

}
