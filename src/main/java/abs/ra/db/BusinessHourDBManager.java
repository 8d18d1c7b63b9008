/*
 * Reads a customer's business-hours rows, matched on the customerDto_id column. One method uses
 * the current customer from RouteAssistantApp; the others take the customer ID as an argument.
 * Those methods count the rows, pick the row whose day number matches today's weekday, or format
 * the break times of the row with day number 0. Query failures are logged and answered with null,
 * false or an empty string.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.BusinessHoursDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.time.LocalDate;

import java.sql.SQLException;
import java.util.List;

/**
 * BusinessHourDBManager class
 */
public class BusinessHourDBManager extends RaBaseDaoImpl<BusinessHoursDTO, Long> {

    /**
     * Constructor
     *
     * @param dataClass class
     * @throws SQLException
     */
    public BusinessHourDBManager(Class<BusinessHoursDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public BusinessHourDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BusinessHoursDTO.class);
    }

    /**
     * Get Business Hours by customerdto_id
     *
     * @return List<BusinessHoursDTO>
     */
    public List<BusinessHoursDTO> getBusinessHours() {
        List<BusinessHoursDTO> businessHoursList = null;
        try {
            // The current customer ID is read at call time. Null is returned only if the query
            // throws.
            businessHoursList = queryBuilder().where().eq("customerDto_id", RouteAssistantApp.getCurrentCustomerID()).query();
        } catch (SQLException e) {
            RaLog.e(BusinessHourDBManager.class.getName(), "exception during businessHoursList", e);
        }
        return businessHoursList;
    }

    /**
     * Returns true if there is at least one set of business hours defined on the given customer.
     *
     * @param customerId the customer id
     * @return true, if there is at least one set of business hours defined on the given customer; false, otherwise
     */
    public boolean hasBusinessHoursDefined(long customerId) {
        boolean result = false;
        try {
            QueryBuilder<BusinessHoursDTO, Long> qb = queryBuilder();
            qb.where().eq("customerDto_id", customerId);
            // countOf() applies the where clause set above without loading the rows. On a query
            // error the result stays false.
            if (qb.countOf() > 0) result = true;
        } catch (SQLException e) {
            RaLog.e(BusinessHourDBManager.class.getName(), "exception during businessHoursList", e);
        }
        return result;
    }

    public BusinessHoursDTO getTodayBusinessHours(long customerId) {
        List<BusinessHoursDTO> businessHoursList;
        try {
            businessHoursList = queryBuilder().where().eq("customerDto_id", customerId).query();
        } catch (SQLException e) {
            RaLog.e(BusinessHourDBManager.class.getName(), "exception during getTodayBusinessHours", e);
            businessHoursList = null;
        }
        if (businessHoursList != null && !businessHoursList.isEmpty()) {
            for (BusinessHoursDTO businessHours : businessHoursList) {
                // getValue() numbers days from 1 for Monday to 7 for Sunday, so a stored day
                // number must use that scale to match. The first matching row wins, and null means
                // none matched.
                int dayNumber = LocalDate.now().getDayOfWeek().getValue();
                if (businessHours.getDayNumber() == dayNumber) {
                    return businessHours;
                }
            }
        }
        return null;
    }

    public String getBreakingHours(long customerId) {
        List<BusinessHoursDTO> businessHoursList;
        try {
            businessHoursList = queryBuilder().where().eq("customerDto_id", customerId).query();
        } catch (SQLException e) {
            RaLog.e(BusinessHourDBManager.class.getName(), "exception during getBreakingHours", e);
            businessHoursList = null;
        }
        if (businessHoursList != null && !businessHoursList.isEmpty()) {
            for (BusinessHoursDTO businessHours : businessHoursList) {
                // Day number 0 lies outside the 1 to 7 weekday range used above. The first such
                // row supplies the break: if its getters return 12:00 and 13:00, the result is
                // "12:00 - 13:00".
                if (businessHours.getDayNumber() == 0) {
                    return businessHours.getBreakStart() + " - " + businessHours.getBreakEnd();
                }
            }
        }
        return "";
    }
}
