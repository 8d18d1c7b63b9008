/*
 * Computes quantity totals and lookups over consumption point product rows. Each row ties a
 * customer product to a consumption point, with a delivery frequency and quantity columns. The
 * three sum methods run raw SQL that has two parts. For rows without a transaction of three given
 * types, it takes a stored quantity at each consumption point's lowest delivery frequency. For
 * rows with such a transaction, it takes a quantity column from that transaction. Java then adds
 * every returned value. When skipCurrent is set, the row whose ID RouteAssistantApp holds as
 * current is left out. The other methods use ORMLite builders or a raw existence check, and caught
 * errors yield 0, null or false.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConsumpPointProdDTO;
import abs.ra.dao.RaBaseDaoImpl;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ConsumpPointProdDBManager class
 */
public class ConsumpPointProdDBManager extends RaBaseDaoImpl<ConsumpPointProdDTO, Long> {
	public static final String TAG = ConsumpPointProdDBManager.class.getName();

	/**
	 * Constructor
	 * @param dataClass dataClass
	 * @throws SQLException
	 */
	public ConsumpPointProdDBManager(Class<ConsumpPointProdDTO> dataClass) throws SQLException {
		super(dataClass);
	}
	
    /**
     * Constructor
     * @param connectionSource connectionSource
     * @param dataClass dataClass
	 * @throws SQLException
	 */
	public ConsumpPointProdDBManager(ConnectionSource connectionSource, Class<ConsumpPointProdDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

    /**
     * The purpose of this function is used to get SUM of Circular Inventory for the given CustomerProduct ID. It uses two different logic depending upon Company Logic whether to Use Maximum Circular Inventory or Not.
     * @param customerProductID a long value
     * @param shouldUseMaxCircularInventory a boolean value
     * @param skipCurrent whether to leave out the current consumption point product
     * @return int
     */
    public int getSumOfCircInventoryQty(long customerProductID, boolean shouldUseMaxCircularInventory, boolean skipCurrent) {
        // Running total. It stays 0 when nothing matches and keeps whatever was added before a
        // failure.
        int sum = 0;
        try {
            // MINDELFREQ finds the lowest delivery frequency for each consumption point of this
            // customer product. The first select sums circular inventory (or the maximum, per the
            // flag) over rows at that frequency that have no transaction of the three bound types.
            // The second select, added by union all, sums each row's distinct LONG11 values from
            // such transactions. Both branches group by row ID, so each returns one value per
            // consumption point product.
            String query = "with MINDELFREQ as\n" +
                    " (select CONSUMPTIONPOINT_ID,\n" +
                    "         CUSTOMERPRODUCT_ID,\n" +
                    "         min(DELIVERYFREQ) MINDELFREQ\n" +
                    "    from CONSUMPPOINTPRODDTO\n" +
                    "   where CUSTOMERPRODUCT_ID = ?\n" + (skipCurrent ? " and ID != " + RouteAssistantApp.getCurrentConsumpPointProductId() + "\n" : "") +
                    "   group by CONSUMPTIONPOINT_ID, CUSTOMERPRODUCT_ID)\n" +
                    "select sum(" + (shouldUseMaxCircularInventory ? "CC.MAXCIRCINVENTORY" : "CC.CIRCINVENTORY") + ")\n" +
                    "  from CONSUMPPOINTPRODDTO CC\n" +
                    "  join MINDELFREQ\n" +
                    "    on CC.CUSTOMERPRODUCT_ID = MINDELFREQ.CUSTOMERPRODUCT_ID\n" +
                    "   and CC.CONSUMPTIONPOINT_ID = MINDELFREQ.CONSUMPTIONPOINT_ID\n" +
                    "   and CC.DELIVERYFREQ = MINDELFREQ.MINDELFREQ\n" +
                    "   where CC.ID not in (select T.CONSUMPPOINTPRODDTO_ID from TRANSACTIONDTO T where " +
                    "(T.TYPE = ? or " +
                    "T.TYPE = ? or " +
                    "T.TYPE = ?))\n"  +
                    "   group by CC.ID\n" +
                    "union all\n" +
                    "select sum(distinct T.LONG11)\n" +
                    "  from CONSUMPPOINTPRODDTO CC\n" +
                    "  left outer join TRANSACTIONDTO T\n" +
                    "    on CC.CUSTOMERPRODUCT_ID = T.CUSTOMERPRODUCT_ID and\n" +
                    " CC.ID = T.CONSUMPPOINTPRODDTO_ID and\n" +
                    " ((T.TYPE = ? or T.TYPE = ? or T.TYPE = ?) or T.TYPE = null)\n" +
                    " where CC.CUSTOMERPRODUCT_ID = ?\n"  +
                    (skipCurrent ? " and CC.ID != " + RouteAssistantApp.getCurrentConsumpPointProductId() + "\n" : "") +
                    "  group by CC.ID\n";

            // Bind values follow the order of the ? markers in the text. First the customer
            // product for MINDELFREQ, then the three type codes for the NOT IN subquery, the same
            // three for the outer join, and finally the customer product for the last filter.
            GenericRawResults<String[]> results = queryRaw(query,
                    String.valueOf(customerProductID),
                    String.valueOf(505),
                    String.valueOf(507),
                    String.valueOf(506),
                    String.valueOf(505),
                    String.valueOf(507),
                    String.valueOf(506),
                    String.valueOf(customerProductID));

            for (String[] columns : results.getResults()) {
                // Rows from the outer join with no matching transaction sum to null and are
                // skipped here. For example, results 4, null and 6 give 10.
                if (columns != null && columns[0] != null) {
                    sum += Integer.parseInt(columns[0]);
                }
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return sum;
    }

    /**
     * The purpose of this function is used to get SUM of Billing Inventory for the given CustomerProduct ID.
     * @param customerProductID a long value
     * @param skipCurrent whether to leave out the current consumption point product
     * @return int
     */
    public int getSumOfBillingQty(long customerProductID, boolean skipCurrent) {
        int sum = 0;
        try {
            // For each transaction type, the left join keeps only the first transaction found for
            // each consumption point product. Grouping by the transaction's product ID puts every
            // row that has no transaction into one shared group.
            String query = "select sum(C.BILLINGQTY), sum(T.LONG13)\n" +
                    "  from CONSUMPPOINTPRODDTO C\n" +
                    "  left outer join TRANSACTIONDTO T\n" +
                    "    on C.CUSTOMERPRODUCT_ID = T.CUSTOMERPRODUCT_ID\n" +
                    "   and C.ID = T.CONSUMPPOINTPRODDTO_ID\n" +
                    "   and (((T.TYPE = ? or T.TYPE = ? or T.TYPE = ?) and\n" +
                    "       T.ID = (select T2.ID\n" +
                    "                   from TRANSACTIONDTO T2\n" +
                    "                  where T2.TYPE = T.TYPE\n" +
                    "                    and T2.CONSUMPPOINTPRODDTO_ID = C.ID" +
                    "                   limit 1)) or\n" +
                    "       T.TYPE = null)\n" +
                    " where C.CUSTOMERPRODUCT_ID = ?\n" +
                    (skipCurrent ? " and C.ID != " + RouteAssistantApp.getCurrentConsumpPointProductId() + "\n" : "") +
                    " group by T.CONSUMPPOINTPRODDTO_ID;";

            // The three type codes come first, then the customer product, matching the order of
            // the ? markers.
            GenericRawResults<String[]> results = queryRaw(query,
                    String.valueOf(505),
                    String.valueOf(507),
                    String.valueOf(506),
                    String.valueOf(customerProductID));

            for (String[] columns : results.getResults()) {
                // Uses the transaction sum when present and otherwise falls back to the billing
                // quantity sum. In the group without transactions, LONG13 is null, so billing
                // quantities of 3 and 5 add 8. If both values are null, parseInt throws and the
                // partial sum is returned.
                sum += columns[1] != null ? Integer.parseInt(columns[1]) : Integer.parseInt(columns[0]);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return sum;
    }

    /**
     * The purpose of this function is used to get SUM of Billing Inventory for the given CustomerProduct ID for sales.
     * @param customerProductID a long value
     * @param skipCurrent whether to leave out the current consumption point product
     * @return int
     */
    public int getSumOfBillingQtyForSales(long customerProductID, boolean skipCurrent) {
        int sum = 0;
        try {
            // Same shape as getSumOfCircInventoryQty. Here the first branch sums BILLINGQTY, and
            // the second sums distinct LONG8 values grouped by row and LONG6, so one row can
            // contribute several values.
            String query = "with MINDELFREQ as\n" +
                    " (select CONSUMPTIONPOINT_ID,\n" +
                    "         CUSTOMERPRODUCT_ID,\n" +
                    "         min(DELIVERYFREQ) MINDELFREQ\n" +
                    "    from CONSUMPPOINTPRODDTO\n" +
                    "   where CUSTOMERPRODUCT_ID = ?\n" + (skipCurrent ? " and ID != " + RouteAssistantApp.getCurrentConsumpPointProductId() + "\n" : "") +
                    "   group by CONSUMPTIONPOINT_ID, CUSTOMERPRODUCT_ID)\n" +
                    "select sum(CC.BILLINGQTY)\n" +
                    "  from CONSUMPPOINTPRODDTO CC\n" +
                    "  join MINDELFREQ\n" +
                    "    on CC.CUSTOMERPRODUCT_ID = MINDELFREQ.CUSTOMERPRODUCT_ID\n" +
                    "   and CC.CONSUMPTIONPOINT_ID = MINDELFREQ.CONSUMPTIONPOINT_ID\n" +
                    "   and CC.DELIVERYFREQ = MINDELFREQ.MINDELFREQ\n" +
                    "   where CC.ID not in (select T.CONSUMPPOINTPRODDTO_ID from TRANSACTIONDTO T where (T.TYPE = ? or T.TYPE = ? or T.TYPE = ?))\n" +
                    "   group by CC.ID\n" +
                    "union all\n" +
                    "select sum(distinct T.LONG8)\n" +
                    "  from CONSUMPPOINTPRODDTO CC\n" +
                    "  left outer join TRANSACTIONDTO T\n" +
                    "    on CC.CUSTOMERPRODUCT_ID = T.CUSTOMERPRODUCT_ID and\n" +
                    " CC.ID = T.CONSUMPPOINTPRODDTO_ID and\n" +
                    " ((T.TYPE = ? or T.TYPE = ? or T.TYPE = ?) or T.TYPE = null)\n" +
                    " where CC.CUSTOMERPRODUCT_ID = ?\n" + (skipCurrent ? " and CC.ID != " + RouteAssistantApp.getCurrentConsumpPointProductId() + "\n" : "") +
                    " group by CC.ID, T.LONG6\n";

            // Bound in the same order as in getSumOfCircInventoryQty.
            GenericRawResults<String[]> results = queryRaw(query,
                    String.valueOf(customerProductID),
                    String.valueOf(505),
                    String.valueOf(507),
                    String.valueOf(506),
                    String.valueOf(505),
                    String.valueOf(507),
                    String.valueOf(506),
                    String.valueOf(customerProductID));

            for (String[] columns : results.getResults()) {
                if (columns != null && columns[0] != null) {
                    sum += Integer.parseInt(columns[0]);
                }
            }
        } catch (Exception e) {
            RaLog.e(ConsumpPointProdDBManager.class.getName(), "", e);
        }
        return sum;
    }

    /**
     * Gets the consumption point product dtos for the given customer product.
     *
     * @return List<ConsumpPointProdDTO> list of ConsumpPointProdDTO
     */
    public List<ConsumpPointProdDTO> getConsumptionPointProducts() {
        List<ConsumpPointProdDTO> consumpPointProdDTOs = null;
        try {
            // Matches on the current customer product ID held by RouteAssistantApp, not on an
            // argument.
            consumpPointProdDTOs = queryForEq("customerProduct_id", RouteAssistantApp.getCurrentCustomerProductId());
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return consumpPointProdDTOs;
    }

    public boolean existsOtherConsumptionPointsWithoutTransaction(long customerProductId) {
        // Starts empty, so a failed query reads as false.
        List<String[]> rows = new ArrayList<>();
        try {
            // Returns a row for each consumption point product of the customer product that has no
            // transaction at all; the subquery collects those that do. The same ID is bound to
            // both ? markers.
            String query = "select 1\n" +
                    "  from CONSUMPPOINTPRODDTO CPP\n" +
                    " where CPP.CUSTOMERPRODUCT_ID = ?\n" +
                    "   and CPP.ID not in\n" +
                    "       (select CPP2.ID\n" +
                    "          from CONSUMPPOINTPRODDTO CPP2, TRANSACTIONDTO T\n" +
                    "         where CPP2.CUSTOMERPRODUCT_ID = T.CUSTOMERPRODUCT_ID\n" +
                    "           and CPP2.CUSTOMERPRODUCT_ID = ?\n" +
                    "           and CPP2.ID = T.CONSUMPPOINTPRODDTO_ID)";
            GenericRawResults<String[]> result = queryRaw(query, String.valueOf(customerProductId), String.valueOf(customerProductId));
            rows = result.getResults();
        } catch (Exception e) {
            RaLog.e(ConsumpPointProdDBManager.class.getName(), "", e);
        }
        return (!rows.isEmpty());
    }

    /**
     * Check to see if consumptionpointprod has more than one frequency(record's).
     *
     * @param consumpPointProdDTO ConsumpPointProdDTO
     * @return boolean
     */
    public boolean hasConsumpPointProdMoreDeliveryFreq(ConsumpPointProdDTO consumpPointProdDTO) {
        try {
            // Matches rows sharing both the customer product and the consumption point of the
            // given DTO. ORMLite compares the foreign objects passed to eq by their IDs.
            QueryBuilder<ConsumpPointProdDTO, Long> consumpPointProdQb = queryBuilder();
            Where<ConsumpPointProdDTO, Long> where = consumpPointProdQb.where();
            where.eq("customerProduct_id", consumpPointProdDTO.getCustomerProduct());
            where.and().eq("consumptionPoint_id", consumpPointProdDTO.getConsumptionPoint());
            List<ConsumpPointProdDTO> consumpPointProdDTOs = consumpPointProdQb.query();
            // More than one row means the pair has several delivery frequencies. A single row, no
            // row or a failed query returns false.
            if (consumpPointProdDTOs != null && consumpPointProdDTOs.size() > 1)
                return true;
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Gets the first consumption point product for the given customer product and consumption point.
     *
     * @param customerProductId long
     * @param consumptionPointId long
     * @return ConsumpPointProdDTO consumptionPointProd
     */
    public ConsumpPointProdDTO getConsumptionPointProd(long customerProductId, long consumptionPointId) {
        ConsumpPointProdDTO consumpPointProdDTO = null;
        try {
            QueryBuilder<ConsumpPointProdDTO, Long> consumpPointProdQb = queryBuilder();
            Where<ConsumpPointProdDTO, Long> where = consumpPointProdQb.where();
            where.eq("customerProduct_id", customerProductId);
            where.and().eq("consumptionPoint_id", consumptionPointId);
            // queryForFirst returns the first matching row, or null when none match.
            consumpPointProdDTO = consumpPointProdQb.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return consumpPointProdDTO;
    }

    /**
     * Gets the first consumption point product for the given customer product, consumption point and plpdId.
     *
     * @param customerProductId long
     * @param consumptionPointId long
     * @param plpdId long
     * @return ConsumpPointProdDTO consumptionPointProd
     */
    public ConsumpPointProdDTO getConsumptionPointProd(long customerProductId, long consumptionPointId, long plpdId) {
        try {
            QueryBuilder<ConsumpPointProdDTO, Long> consumpPointProdQb = queryBuilder();
            // Adding plpdId to the two-key match tells apart several rows for the same customer
            // product and consumption point.
            Where<ConsumpPointProdDTO, Long> where = consumpPointProdQb.where();
            where.eq("customerProduct_id", customerProductId);
            where.and().eq("consumptionPoint_id", consumptionPointId);
            where.and().eq("plpdId", plpdId);
            return consumpPointProdQb.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return null;
    }
}
