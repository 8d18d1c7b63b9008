/*
 * Reads and deletes UIS item rows through the inherited ORMLite DAO, mostly scoped to the customer
 * of the current stop or to the stops of the current route, both taken from RouteAssistantApp.
 * Lookups use ORMLite query builders. The product quantity lookup instead builds raw SQL across
 * the item, product, stop or customer, customer product and transaction tables. Every method
 * catches its own exceptions, logs them with the class tag and returns an empty list, false or
 * null, so a caller cannot tell a failed query from an empty result.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.dao.UISItemDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UISItemDBManager extends RaBaseDaoImpl<UISItemDTO, Long> {
    private static final String TAG = UISItemDBManager.class.getName();

    public UISItemDBManager(Class<UISItemDTO> dtoClass) throws SQLException {
        super(dtoClass);
    }

    public UISItemDBManager(ConnectionSource connectionSource, Class<UISItemDTO> dtoClass) throws SQLException {
        super(connectionSource, dtoClass);
    }

    /**
     * Loads the full list only to test it for emptiness, so a failed query also reads as false.
     */
    public boolean existsUniqueItemServicesOnCurrentCustomer() {
        return !retrieveListOfUniqueItemService().isEmpty();
    }

    public List<UISItemDTO> retrieveListOfUniqueItemService() {
        List<UISItemDTO> dtoList = new ArrayList<>();

        try {
            // The customer filter comes from the current stop, so results follow whichever stop
            // the app has selected; any exception leaves the empty list created above.
            long customerID = RouteAssistantApp.getCurrentStop().getCustomerID();

            QueryBuilder<UISItemDTO, Long> qBuilder = queryBuilder();
            Where where = qBuilder.where().eq("customerId", customerID);

            dtoList = where.query();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return dtoList;
    }

    public boolean existsUISItemNeedAction() {
        boolean ret = false;

        UISItemDTO dto = null;

        try {
            QueryBuilder<UISItemDTO, Long> qBuilder = queryBuilder();
            // ORMLite keeps each clause on a stack: the customer clause, the or-group (status
            // other than "1" and below "5", or service status "21") and the idCode not-null clause
            // are the ones and(3) joins. The status codes are compared as string literals.
            Where where = qBuilder.where();

            where.eq("customerId", RouteAssistantApp.getCurrentStop().getCustomerID());

            where.or(
                    where.ne("statusCode", "1").and().lt("statusCode", "5"),
                    where.eq("serviceStatusCode", "21"));

            where.isNotNull("idCode");
            // combine the customer, status and idCode clauses
            where.and(3);

            dto = qBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        if (dto != null)
            ret = true;

        return ret;
    }

    public UISItemDTO getUISForCurrentCustomer(String code) {
        UISItemDTO dto = null;
        try {
            // Returns the first item of the current customer whose idCode equals code, or null
            // when none matches or the query fails.
            dto = queryBuilder().where().eq("customerId",
                    RouteAssistantApp.getCurrentStop().getCustomerID()).and().eq("idCode", code).queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return dto;
    }

    public boolean existsUISItemForCurrentRoute(String idCode) {
        // Only the empty string is screened out here; any other value goes into the query.
        if("".equals(idCode))
            return false;

        boolean ret = false;

        try {
            StopDBManager stopDbMgr = DatabaseHelper.getInstance().getStopDbMgr();

            QueryBuilder<StopDTO, Long> qBuilder = stopDbMgr.queryBuilder();

            // The stop query becomes the subquery for in() below, so it selects just the
            // customerID column: an item matches when its customer has a stop on the current
            // route.
            qBuilder.selectColumns("customerID");

            qBuilder.where().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());

            Where<UISItemDTO, Long> whr = queryBuilder().where().eq("idCode", idCode).and().in("customerId", qBuilder);

            UISItemDTO dto = whr.queryForFirst();

            if (dto != null)
                ret = true;

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return ret;
    }

    /**
     * Collects distinct item IDs for the source product of a customer, accepting items whose
     * PLPCID is -1 or equals the source's, and dropping items joined to a transaction of type 853
     * or 854. The left join keeps items with no transaction at all, because TDTO.TYPE is then
     * null.
     */
    public List<Long> getQuantityIDsForCustomerProduct(long currStopID, long currCustomerID,
                                                       CustomerProductDTO sourceCPDTO) {
        if (sourceCPDTO == null)
            return new ArrayList<>();

        List<Long> dtoList = new ArrayList<>();

        try {

            StringBuilder builder = new StringBuilder("select distinct UISDTO.ID\n")
                    .append("  from UISITEMDTO UISDTO\n")
                    .append("  join PRODUCTDTO PDTO\n")
                    .append("    on UISDTO.PRODID = PDTO.ID\n");

            // Off-cycle mode joins the customer table directly, while normal mode ties the item to
            // the stop with the given ID, which adds one leading placeholder.
            if (RouteAssistantApp.isOffCycleMode()) {
                builder.append("    join CUSTOMERDTO CUDTO\n")
                        .append("    on UISDTO.CUSTOMERID = CUDTO.ID\n");
            } else {
                builder.append("    join STOPDTO SDTO\n")
                        .append("    on UISDTO.CUSTOMERID = SDTO.CUSTOMERID\n")
                        .append("    and SDTO.ID = ?\n");
            }

            builder.append("  left join CUSTOMERPRODUCTDTO CDTO\n")
                    .append("    on UISDTO.PLPCID = CDTO.PLPC_ID\n")
                    .append("  left outer join TRANSACTIONDTO TDTO\n")
                    .append("    on UISDTO.ID = TDTO.LONG16\n")
                    .append(" where UISDTO.CUSTOMERID = ?\n")
                    .append("   and (TDTO.TYPE not in (?, ?) or TDTO.TYPE is null)\n")
                    .append("   and UISDTO.PRODID = ?\n")
                    .append("   and (UISDTO.PLPCID = -1 or UISDTO.PLPCID = ?)");

            GenericRawResults<String[]> result;

            // Arguments bind by position, so the off-cycle call leaves out currStopID to match its
            // one fewer placeholder; normal mode binds stop, customer, 853, 854, product ID and
            // PLPC ID in that order.
            if (RouteAssistantApp.isOffCycleMode())
                result = queryRaw(builder.toString(),
                        String.valueOf(currCustomerID),
                        String.valueOf(853),
                        String.valueOf(854),
                        String.valueOf(sourceCPDTO.getProductDTO().getId()), String.valueOf(sourceCPDTO.getPlpcID()));
            else
                result = queryRaw(builder.toString(),
                        String.valueOf(currStopID),
                        String.valueOf(currCustomerID),
                        String.valueOf(853),
                        String.valueOf(854),
                        String.valueOf(sourceCPDTO.getProductDTO().getId()), String.valueOf(sourceCPDTO.getPlpcID()));

            for (String[] res : result.getResults()) {
                String id = res[0];
                // distinct keeps an item ID once even when several transactions join to it; null
                // IDs are skipped.
                if (id != null)
                    dtoList.add(Long.parseLong(id));
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);

            // A failure at any point, including a parse error partway through the rows, discards
            // the partly filled list.
            return new ArrayList<>();
        }

        return dtoList;
    }

    /**
     * Lists IDs of the customer's items for this product that have no idCode yet; an error yields
     * an empty list.
     */
    public List<Long> getNewUISItemIDs(CustomerProductDTO dto) {
        if (dto == null)
            return new ArrayList<>();

        List<Long> ids = new ArrayList<>();

        List<UISItemDTO> retList;

        try {
            QueryBuilder<UISItemDTO, Long> qBuilder = queryBuilder().selectColumns();
            qBuilder.where()
                    .eq("customerId", dto.getCustomerID())
                    .and()
                    .eq("prodId", dto.getProductDTO().getId())
                    .and()
                    .isNull("idCode");

            retList = qBuilder.query();

            if (!retList.isEmpty()) {
                for (UISItemDTO currDto : retList)
                    ids.add(currDto.getId());
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);

            return new ArrayList<>();
        }
        return ids;
    }

    public void deleteUISItemsForCustomers(List<CustomerDTO> customerDTOs) {
        try {
            // Each customer gets its own delete statement. An exception ends the loop and is only
            // logged, so earlier customers' rows stay deleted and later customers are left
            // untouched.
            for (CustomerDTO customerDTO : customerDTOs) {
                DeleteBuilder<UISItemDTO, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("customerId", customerDTO.getId());
                deleteBuilder.delete();
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }
}
