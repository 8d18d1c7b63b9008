/*
 * Answers wearer accountability questions for the route, customer or wearer that the app currently
 * has selected. One method tests for existence, and three read summed or per-record figures with
 * raw SQL that joins accountability rows to wearer inventory, wearers, departments, customers,
 * products and sizes. Raw result columns arrive as strings and are parsed by position into
 * WearerAccountabilityInfo objects, so each SELECT list and its parsing loop must change together.
 * The list readers log a failure and return whatever rows were parsed before it.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.WearerAccountabilityDTO;
import abs.ra.dao.WearerAccountabilityInfo;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WearerAccountabilityDBManager extends RaBaseDaoImpl<WearerAccountabilityDTO, Long> {
    private static final String TAG = WearerAccountabilityDBManager.class.getName();

    public WearerAccountabilityDBManager(Class<WearerAccountabilityDTO> dtoClass) throws SQLException {
        super(dtoClass);
    }

    public WearerAccountabilityDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WearerAccountabilityDTO.class);
    }

    /**
     * The flags are checked in order: forCurrentWearer wins over forCurrentCustomer, and
     * currRouteDTO is consulted only when both are false. With no flag set and a null route the
     * answer is false.
     */
    public boolean existsWearerAccountability(RouteDTO currRouteDTO, boolean forCurrentWearer,
                                              boolean forCurrentCustomer) {
        try {

            if (forCurrentWearer) {
                // Counts accountability rows reached through the current wearer's inventory; the
                // count comes back as a string, and any value above zero means true.
                StringBuilder builder = new StringBuilder("select count(*)\n")
                        .append("  from WEARERACCOUNTABILITYDTO WA, \n")
                        .append("       WEARERINVENTORYDTO WI, \n")
                        .append("       WEARERDTO W\n")
                        .append(" where WI.WEARERINVENTORYID = WA.WEARERINVENTORYID\n")
                        .append("   and WI.WEARERDTO_ID = W.ID\n")
                        .append("   and W.ID = ?");

                GenericRawResults<String[]> result = queryRaw(builder.toString(), String.valueOf(RouteAssistantApp.getCurrentWearerID()));

                for (String[] res : result.getResults()) {
                    String strValue = res[0];

                    if (strValue != null)
                        if (Integer.parseInt(strValue) > 0)
                            return true;
                }

            } else if (forCurrentCustomer) {

                // Same count, but inventory rows are matched on their customer ID, so no wearer
                // join is needed.
                StringBuilder builder = new StringBuilder("select count(*)\n")
                        .append("  from WEARERACCOUNTABILITYDTO WA, WEARERINVENTORYDTO WI\n")
                        .append(" where WA.WEARERINVENTORYID = WI.WEARERINVENTORYID\n")
                        .append("   and WI.CUSTOMERID = ?");

                GenericRawResults<String[]> result = queryRaw(builder.toString(), String.valueOf(RouteAssistantApp.getCurrentCustomerID()));

                for (String[] res : result.getResults()) {
                    String strValue = res[0];

                    if (strValue != null)
                        if (Integer.parseInt(strValue) > 0)
                            return true;
                }

            } else if (currRouteDTO != null) {
                QueryBuilder<WearerAccountabilityDTO, Long> qBuilder = queryBuilder();
                Where<WearerAccountabilityDTO, Long> where = qBuilder.where();

                where.eq("routeDto_id", currRouteDTO.getId());
                where.and().eq("deliveryDate", currRouteDTO.getDrivingDate());

                // join() adds the route table as an inner join through the relation ORMLite finds
                // between the two DTO classes, so only rows whose route row exists are considered.
                qBuilder.join(DatabaseHelper.getInstance().getRouteDbMgr().queryBuilder());

                WearerAccountabilityDTO dto = qBuilder.queryForFirst();

                return dto != null;
            }

        } catch (SQLException sqle) {
            // Only SQLException is caught here, so a failure to parse the count reaches the
            // caller.
            RaLog.e(TAG, sqle);
        }

        return false;
    }

    /**
     * Sums quantities in and out per customer and department for the route's driving date. A null
     * route or any failure is logged and yields the rows parsed before it. The department number
     * must parse as a long.
     */
    public List<WearerAccountabilityInfo> getRouteAccCustomers(RouteDTO currRouteDTO) {
        List<WearerAccountabilityInfo> accInfoList = new ArrayList<>();

        try {

            StringBuilder sql = new StringBuilder("select C.ID,\n") // 0
                    .append("       C.CUSTOMERNAME,\n") // 1
                    .append("       C.CUSTOMERNUMBER,\n") // 2
                    .append("       DP.DEPARTMENTNUMBER,\n") // 3
                    .append("       sum(WA.QTYIN) QTYIN,\n") // 4
                    .append("       sum(WA.QTYOUT) QTYOUT\n") // 5
                    .append("  from WEARERACCOUNTABILITYDTO WA,\n")
                    .append("       WEARERINVENTORYDTO WI,\n")
                    .append("       WEARERDTO W,\n")
                    .append("       DEPARTMENTDTO DP,\n")
                    .append("       CUSTOMERDTO C\n")
                    .append(" where WA.WEARERINVENTORYID = WI.WEARERINVENTORYID\n")
                    .append("   and WI.WEARERDTO_ID = W.ID\n")
                    .append("   and W.DEPARTMENTID = DP.ID\n")
                    .append("   and DP.CUSTOMER_ID = C.ID\n")
                    .append("   and WA.DELIVERYDATE = ?\n")
                    .append("   and WA.ROUTEDTO_ID = ?\n")
                    .append(" group by C.CUSTOMERNAME, C.CUSTOMERNUMBER, DP.DEPARTMENTNUMBER\n");

            // The two placeholders bind in order: delivery date first, then route ID, both as
            // strings.
            GenericRawResults<String[]> result = queryRaw(sql.toString(),
                    String.valueOf(currRouteDTO.getDrivingDate()), String.valueOf(currRouteDTO.getId()));

            for (String[] results : result.getResults()) {

                WearerAccountabilityInfo wearerAccountabilityInfo = new WearerAccountabilityInfo();
                // Columns are read at the indexes noted on the SELECT list. A null sum makes
                // parseInt throw, which ends the loop but keeps the earlier rows.
                wearerAccountabilityInfo.setCustomerId(Long.parseLong(results[0]));
                wearerAccountabilityInfo.setCustomerName(results[1]);
                wearerAccountabilityInfo.setCustomerNumber(results[2]);
                wearerAccountabilityInfo.setDepartmentNr(Long.parseLong(results[3]));
                wearerAccountabilityInfo.setQtyIn(Integer.parseInt(results[4]));
                wearerAccountabilityInfo.setQtyOut(Integer.parseInt(results[5]));

                accInfoList.add(wearerAccountabilityInfo);
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return accInfoList;
    }

    // returns the wearer accountability infos for the given customer and department
    public List<WearerAccountabilityInfo> getWearerAccountabilitiesForCustomerIdAndDepartmentId(long customerId, long departmentId) {
        List<WearerAccountabilityInfo> accInfoList = new ArrayList<>();
        // The sort order setting decides both the extra selected column and the ORDER BY clause,
        // so it is read once and used for both building and parsing.
        int wearerListingOrder = RouteAssistantApp.getIntegerConfigurationValue("RAWEARERSORTORDER");

        try {
            StringBuilder builder = new StringBuilder("select wDTO.id,") // 0
                    .append("        wDTO.wearerNumber, "); // 1

            // sort order 2 lists wearers by admin number
            if (wearerListingOrder == 2)
                builder.append(" wDTO.adminNumber, ");

            builder.append("       wDTO.fullName,")
                    .append("        sum(waDTO.qtyIn),")
                    .append("        sum(waDTO.qtyOut)")
                    .append("    from WearerAccountabilityDTO waDTO,")
                    .append("        WearerInventoryDTO wiDTO,")
                    .append("        WearerDTO wDTO")
                    .append(" where waDTO.wearerInventoryID =  wiDTO.wearerInventoryID")
                    .append("    and wiDTO.wearerDto_id = wDTO.id")
                    .append("    and wDTO.customerID = ?")
                    .append("    and wDTO.departmentID = ?")
                    .append("  group by wDTO.wearerID, wDTO.wearerNumber, wDTO.fullName")
                    .append("  order by ");

            // Ordering by length first makes numeric admin numbers sort by value: "9" comes before
            // "10", whereas plain text order would put "10" first.
            if (wearerListingOrder == 2)
                builder.append("length(wDTO.adminNumber) asc, wDTO.adminNumber ASC, ");

            builder.append("wDTO.wearerNumber ASC");

            GenericRawResults<String[]> result = queryRaw(builder.toString(),
                    customerId + " ", departmentId + " ");

            for (String[] results : result.getResults()) {
                WearerAccountabilityInfo wearerAccountabilityInfo = new WearerAccountabilityInfo();

                wearerAccountabilityInfo.setWearerId(Long.parseLong(results[0]));
                wearerAccountabilityInfo.setWearerNumber(Integer.parseInt(results[1]));

                // resIndex absorbs the optional admin column: with sort order 2 the columns are
                // id, number, admin, name, in, out, so the name sits at index 3 instead of 2.
                int resIndex = 2;
                if (wearerListingOrder == 2) {
                    wearerAccountabilityInfo.setAdminNumber(results[resIndex]);
                    resIndex++;
                }

                wearerAccountabilityInfo.setWearerFullName(results[resIndex++]);
                wearerAccountabilityInfo.setQtyIn(Integer.parseInt(results[resIndex++]));
                wearerAccountabilityInfo.setQtyOut(Integer.parseInt(results[resIndex]));

                accInfoList.add(wearerAccountabilityInfo);
            }
        } catch (Exception ex) {
            RaLog.e(TAG, ex);
        }

        return accInfoList;
    }


    /**
     * Lists each accountability record of the current wearer without summing, newest delivery
     * first, then by product code and size sequence. The product-size table is joined on the
     * inventory's product and size, so only records whose pair exists there are returned.
     */
    public List<WearerAccountabilityInfo> getWearerAccProducts() {
        List<WearerAccountabilityInfo> infoList = new ArrayList<>();

        try {
            StringBuilder builder = new StringBuilder("select P.ID,\n") // 0
                    .append("       P.PRODUCTDESCRIPTION,\n") // 1
                    .append("       P.PRODUCTCODE,\n") // 2
                    .append("       S.SIZEDESCRIPTION,\n") // 3
                    .append("       WA.QTYIN,\n") // 4
                    .append("       WA.QTYOUT,\n") // 5
                    .append("       WA.DELIVERYDATE\n") // 6
                    .append("  from WEARERACCOUNTABILITYDTO WA,\n")
                    .append("       WEARERINVENTORYDTO WI,\n")
                    .append("       PRODUCTDTO P,\n")
                    .append("       SIZEDTO S,\n")
                    .append("       PRODUCTSIZEDTO PS,\n")
                    .append("       WEARERDTO W")
                    .append(" where WA.WEARERINVENTORYID = WI.WEARERINVENTORYID\n")
                    .append("   and P.ID = WI.PRODUCTDTOID\n")
                    .append("   and S.ID = WI.SIZEDTOID\n")
                    .append("   and PS.PRODUCTDTO_ID = WI.PRODUCTDTOID\n")
                    .append("   and PS.SIZEDTO_ID = WI.SIZEDTOID\n")
                    .append("   and W.ID = WI.WEARERDTO_ID")
                    .append("   and W.ID = ?\n")
                    .append(" order by WA.DELIVERYDATE desc, P.PRODUCTCODE asc, PS.SIZESEQUENCE asc");

            GenericRawResults<String[]> result = queryRaw(builder.toString(), String.valueOf(RouteAssistantApp.getCurrentWearerID()));

            for (String[] results : result.getResults()) {
                WearerAccountabilityInfo wearerAccountabilityInfo = new WearerAccountabilityInfo();
                wearerAccountabilityInfo.setProductId(Long.parseLong(results[0]));
                wearerAccountabilityInfo.setProductDesc(results[1]);
                wearerAccountabilityInfo.setProductCode(results[2]);
                wearerAccountabilityInfo.setSize(results[3]);
                wearerAccountabilityInfo.setQtyIn(Integer.parseInt(results[4]));
                wearerAccountabilityInfo.setQtyOut(Integer.parseInt(results[5]));
                // The delivery date column is parsed as a long, so it must hold a number.
                wearerAccountabilityInfo.setDeliveryDate(Long.parseLong(results[6]));

                infoList.add(wearerAccountabilityInfo);
            }
        } catch (Exception ex) {
            RaLog.e(TAG, ex);
        }

        return infoList;
    }
}
