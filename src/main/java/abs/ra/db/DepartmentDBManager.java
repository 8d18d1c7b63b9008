/*
 * Manages department rows: the same sync pair used for other customer data (flag by route, then
 * delete what is flagged), plus lookups for the screens. Several lookups read the current
 * customer, customer product or wearer id from RouteAssistantApp, so those must be set before the
 * lookups are called. The raw queries build DepartmentDTO objects that hold only the selected
 * columns, while the builder queries return full rows. Failures are logged under TAG.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DepartmentDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartmentDBManager extends RaBaseDaoImpl<DepartmentDTO, Long> {

	public DepartmentDBManager(Class<DepartmentDTO> dataClass) throws SQLException {
		super(dataClass);
	}

	public DepartmentDBManager(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DepartmentDTO.class);
	}
	
	public static final String TAG = DepartmentDBManager.class.getName();

	/**
	 * This method is used on the new synch in order to set the previous Department records as inactive.
	 * 
	 * @param routeIds
	 */
	public void inactivateAllRecords (List<Long> routeIds) {

		try {
			String qry = "update DepartmentDTO   "
						+ " set ACTIVEYN = ?\n"
						+ " where customer_id in\n"
						+ "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n";
			// Each route id is bound to a placeholder of its own; an exception is logged and the
			// update is skipped.
			updateRaw(qry, Utils.getArgumentsEndingWithList(routeIds, String.valueOf(0)));

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * This method is used on the new synch in order to remove all previous Department records that is not being used anymore.
	 */
	public void cleanRelatedDepartmentsForRouteDeleted() {

		try {
			String qry = "delete from DepartmentDTO "+
						 "where ActiveYN = ?";
			// Removes every department still at 0, from any route.
			updateRaw(qry, "0");

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}

	/**
	 * This method is used to retrieve a list of all departments that belongs to the customer and is active.
	 *  
	 * @return A list of the active departments of the customer.
	 */
	public List<DepartmentDTO> getAllDepartmentsPerCustomer(long customerId) {
		List<DepartmentDTO> list = null;
		try {
			QueryBuilder<DepartmentDTO, Long> queryBuilder = queryBuilder();
			// Keeps only the active departments of the customer, sorted ascending by description;
			// the result is null, not empty, when the query fails.
			queryBuilder.where()
						.eq("customer_id", customerId)
						.and()
						.eq("activeYn", true);
			queryBuilder.orderBy("departmentDescription", true);
			list = queryBuilder.query();
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return list;

	}

	/**
	 * It return a department according a consumption point id 
	 * @param id
	 * @return
	 */
	public DepartmentDTO getDepartmentByConsumptionPoint(long id) {
		DepartmentDTO departmentDTO = null;
		try {

			// queryForId gives null when no consumption point has that id; the chained call then
			// throws, and null is returned after logging.
			departmentDTO = DatabaseHelper.getInstance().getConsumptionPointDBManager().queryForId(id).getDepartment();
			//Force update, for having always the department available
			refresh(departmentDTO);

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
		return departmentDTO;
	}

	/**
	 * It returns the DepartmentNumber for the current Wearer.
	 * 
	 * @return the department number, or an empty string if none is found
	 */
	public String getDepartmentNumberForWearer() {

		try {
			String qry = 
						 "select D.DEPARTMENTNUMBER\n" +
						 "  from WEARERDTO W, DEPARTMENTDTO D\n" +
						 " where W.DEPARTMENTID = D.ID\n" +
						 "   and W.ID = ?\n";

			// The wearer id is read from the app at call time.
			GenericRawResults<String[]> result = queryRaw(qry,
					String.valueOf(RouteAssistantApp.getCurrentWearerID()));

			Iterator<String[]> response = result.getResults().iterator();
			// Only the first row is used. The empty string is returned when the wearer has no
			// department or the query fails; a null DEPARTMENTNUMBER comes back as null.
			if (response.hasNext()) {
				String[] first = response.next();
				if (null != first) {
					return first[0];
				}
			}
		} catch (Exception e) {
			RaLog.e(TAG, e);
		}

		return "";
	}

	/**
	 * This method is used to retrieve the list of departments of the current
	 * customer that have service days and consumption points without the current customer product.
	 *  
	 * @return A list of the matching departments.
	 */
	public List<DepartmentDTO> getDepartmentsForDeliveryCP() {
		List<DepartmentDTO> depList = new ArrayList<DepartmentDTO>();
		try {
			// Selects departments of the current customer that have a non-empty SERVICEDAYS and at
			// least one consumption point not yet linked to the current customer product; distinct
			// collapses a department reached through several consumption points.
			String qry = "select distinct D.ID,\n" +
						 "                D.DEPARTMENTDESCRIPTION,\n" +
						 "                D.DEPARTMENTNUMBER,\n" +
						 "                D.SERVICEDAYS\n" +
						 "  \t\t  from CONSUMPTIONPOINTDTO CP, DEPARTMENTDTO D\n" +
						 " \t\t where CP.ID not in (select CPP.CONSUMPTIONPOINT_ID\n" +
                         "                         \t   from CONSUMPPOINTPRODDTO CPP\n" +
                         "                             where CPP.CONSUMPTIONPOINT_ID = CP.ID\n" +
                         "                               and CPP.CUSTOMERPRODUCT_ID = ?)\n" +
						 "          and CP.DEPARTMENTID = D.ID\n" +
                         "          and CP.CUSTOMERID = ?\n" +
                         "          and IFNULL(D.SERVICEDAYS, '') <> ''\n";

			// The arguments follow the placeholders: the customer product id first, then the
			// customer id.
			GenericRawResults<String[]> result = queryRaw(qry, String
					.valueOf(RouteAssistantApp.getCurrentCustomerProductId()),
					String.valueOf(RouteAssistantApp.getCurrentCustomerID()));

			for (String[] row : result.getResults()) {
				DepartmentDTO dep = new DepartmentDTO();
				// Only id, description, number and service days are filled in. Only SQLException
				// is caught, so a value that fails to parse as a number reaches the caller.
				dep.setId(Long.parseLong(row[0]));
				dep.setDepartmentDescription(row[1]);
				dep.setDepartmentNumber(Long.parseLong(row[2]));
				dep.setServiceDays(row[3]);

				depList.add(dep);
			}
		} catch (SQLException e) {
			RaLog.e(TAG, e);
		}

		return depList;
	}

}
