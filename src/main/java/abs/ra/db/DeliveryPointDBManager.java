/*
 * Manages the delivery points of customers during a route sync and answers whether a stop has its
 * delivery point set. The sync first calls inactivateAllRecords, which sets ActiveYN to 0 on the
 * delivery points of every customer with a stop on the given routes. It then calls
 * cleanRelatedDeliveryPointsForRouteDeleted, which deletes whatever is still at 0. All methods run
 * raw SQL through the inherited DAO and log failures under TAG instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.dao.DeliveryPointDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DeliveryPointDBManager extends RaBaseDaoImpl<DeliveryPointDTO, Long> {

	public DeliveryPointDBManager(Class<DeliveryPointDTO> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public DeliveryPointDBManager(ConnectionSource   connectionSource) throws SQLException {
		super(connectionSource, DeliveryPointDTO.class);
	}
	
	public static final String TAG = DeliveryPointDBManager.class.getName();

	/**
	 * This method is used on the new synch in order to set the previous Delivery Points records as inactive.
	 * 
	 * @param routeIds
	 */
	public void inactivateAllRecords (List<Long> routeIds) {

		try {
			String qry = "update DeliveryPointDTO "
						+ "set ActiveYN = ? "
						+ "where customer_id in\n"
						+ "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n";
			// Each route id is bound to a placeholder of its own, after the flag bound as the
			// string "0"; any exception is logged and the update is skipped.
			updateRaw(qry, Utils.getArgumentsEndingWithList(routeIds, String.valueOf(0)));

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * This method is used on the new synch in order to remove all previous Delivery Points records that is not being used anymore.
	 */
	public void cleanRelatedDeliveryPointsForRouteDeleted() {

		try {
			String qry = "delete from deliveryPointDTO "+
						 "where ActiveYN = ?";
			// Deletes by flag alone, so every row still at 0 is removed, whichever route it came
			// from.
			updateRaw(qry, "0");

		} catch (Exception e) {
			RaLog.e(TAG, e);
		}
	}
	
	/**
	 * Checks whether the stop has a delivery point of its customer assigned.
	 * 
	 * @param stopId
	 * @return true if such a delivery point exists
	 */
    public boolean existDeliveryPointDefined(long stopId) {
        
        List<String[]> results = null;
       
        try {
            // A row matches only when the stop points at the delivery point by id and that
            // delivery point also belongs to the stop's customer.
            String qry = "select *\n" +
                         "  from DELIVERYPOINTDTO  D,\n" +
                         "       STOPDTO            S\n" +
                         " where D.CUSTOMER_ID = S.CUSTOMERID\n" +
                         "   and S.DELIVERYPOINTID = D.ID\n" +
                         "   and S.ID = ?";
            
            GenericRawResults<String[]> rawResults = queryRaw(
                    qry,
                    String.valueOf(stopId));
            results = rawResults.getResults();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        // results stays null when the query throws, so a failure and an empty result both give
        // false.
        return !(results == null || results.isEmpty()) ? true : false;
    }

   
}
