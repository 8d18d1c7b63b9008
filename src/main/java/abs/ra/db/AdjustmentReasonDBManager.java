/*
 * Reads reason codes from the reason code table through ORMLite query builders and raw SQL. Each
 * method returns a list of ReasonCodeDTO filtered by device data, a category column, flag values
 * or transaction type. Several methods join the transaction-type-reason table, which they reach
 * through the DatabaseHelper singleton, so that only codes linked to a transaction type come back,
 * ordered by that link's sequence number. The current mobile device ID is read from
 * RouteAssistantApp at call time, so results depend on that app state. Caught exceptions are
 * logged, and the method returns null or an empty list instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.TransactionTypeReasonDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * AdjustmentReasonDBManager Class
 */
public class AdjustmentReasonDBManager extends RaBaseDaoImpl<ReasonCodeDTO, Long> {
    private static final String TAG = AdjustmentReasonDBManager.class.getName();

    /**
     * Constructor
     *
     * @param dataClass
     * @throws SQLException
     */
    public AdjustmentReasonDBManager(Class<ReasonCodeDTO> dataClass) throws SQLException {
        // Passes only the entity class to RaBaseDaoImpl, which decides how a connection is
        // obtained.
        super(dataClass);
    }

    public AdjustmentReasonDBManager(ConnectionSource connectionSource) throws SQLException {
        // Binds this DAO to the given connection source for ReasonCodeDTO rows.
        super(connectionSource, ReasonCodeDTO.class);
    }

    /**
     * Get All AdjustmentReason for MobileDeviceData
     *
     * @param mobDeviceDataID mobDeviceDataID
     * @return List<ReasonCodeDTO>
     */
    public List<ReasonCodeDTO> getAllAdjustmentReasonsForMobileDeviceData(long mobDeviceDataID) {
        try {
            // Equality filter on the foreign-key column. An ID with no rows gives an empty list;
            // null comes back only when the query throws.
            return queryBuilder().where().eq("mobileDeviceData_id", mobDeviceDataID).query();
        } catch (SQLException e) {
            RaLog.e(MobileDeviceDataDBManager.class.getName(), "SQLException during getAllAdjustmentReasonsForMobileDeviceData", e);
        } catch (Exception e) {
            RaLog.e(MobileDeviceDataDBManager.class.getName(), "Exception during getAllAdjustmentReasonsForMobileDeviceData", e);
        }
        return null;
    }

    /**
     * Gets all reason codes whose given category column is 'true'.
     *
     * @param categoryColumn String
     * @return List<ReasonCode>
     */
    public List<ReasonCodeDTO> getAllCategoryReasons(String categoryColumn) {
        try {
            // The column name goes straight into the where clause, so it must be a real column of
            // the reason code table. Only rows whose column equals the string 'true' match.
            return queryBuilder().where().eq(categoryColumn, "true").query();
        } catch (SQLException e) {
            RaLog.e(MobileDeviceDataDBManager.class.getName(), "SQLException during getAllCategoryReasons", e);
        } catch (Exception e) {
            RaLog.e(MobileDeviceDataDBManager.class.getName(), "Exception during getAllCategoryReasons", e);
        }
        return null;
    }

    /**
     * The purpose of this function is to get all Adjustment Reasons for a given category(ies)
     *
     * @return List<ReasonCodeDTO>
     */
    public List<ReasonCodeDTO> getAllReasonCodeForAdjust(Boolean containsInLossChargeReason, Boolean containsInGainLostReason,
                                                         Boolean containsInOrderingReason, Boolean containsInInventoryReason, int tType) {
        try {
            List<ReasonCodeDTO> reasonCodes;
            // Builder on the transaction-type-reason table. It becomes the join side of the
            // reason-code query built below.
            QueryBuilder<TransactionTypeReasonDTO, Long> transactionTypeJoinQb = DatabaseHelper.getInstance().getTransTypeReasonDBMgr().queryBuilder();
            Where<TransactionTypeReasonDTO, Long> transactionTypeWhereClause = transactionTypeJoinQb.where();
            transactionTypeWhereClause.eq("transactionType_ID", tType);
            transactionTypeWhereClause.eq("mobileDeviceDataDTO_ID", RouteAssistantApp.getCurrentMobileDeviceID());
            // and(2) combines the two preceding eq clauses, so a link row must match both the
            // transaction type and the current device ID. Without it the builder would hold two
            // uncombined clauses.
            transactionTypeWhereClause.and(2);
            QueryBuilder<ReasonCodeDTO, Long> rc = queryBuilder();
            Where<ReasonCodeDTO, Long> where = rc.where();
            // k counts the optional category filters added, so and(k) combines exactly that many
            // clauses; with none, the reason codes are not filtered by category.
            int k = 0;
            // A null argument leaves its column unfiltered, while TRUE or FALSE requires the
            // column to equal that value. For example, passing (true, null, false, null) adds two
            // clauses and k ends at 2.
            if (containsInLossChargeReason != null) {
                where.eq("billingAdjReason", containsInLossChargeReason);
                k++;
            }
            if (containsInGainLostReason != null) {
                where.eq("undeliverableReason", containsInGainLostReason);
                k++;
            }
            if (containsInOrderingReason != null) {
                where.eq("inventoryAdjReason", containsInOrderingReason);
                k++;
            }
            if (containsInInventoryReason != null) {
                where.eq("lossChargeReason", containsInInventoryReason);
                k++;
            }
            // Clearing the where removes the empty clause started above. The join's own
            // transaction type and device conditions still restrict the rows.
            if (k > 0)
                where.and(k);
            else
                rc.setWhere(null);
            // Ordering by the link's sequence number is set on the joined builder before the join
            // is made.
            transactionTypeJoinQb.orderBy("sequenceNumber", true);
            // ORMLite's join() is an inner join matched through the foreign key between the two
            // tables. Reason codes with no link for this transaction type and device are therefore
            // dropped.
            rc.join(transactionTypeJoinQb);
            reasonCodes = rc.query();
            return reasonCodes;
        } catch (SQLException e) {
            // Only SQLException is caught here; other runtime exceptions reach the caller.
            RaLog.e(StopDBManager.class.getName(), "exception during getAllReasonCodeForAdjust", e);
        }
        return null;
    }

    /**
     * This function is used to the list of reason codes.
     *
     * @param  transactionTypeID - transactionType_id
     * @return List<ReasonCodeDTO>
     */
    public List<ReasonCodeDTO> getAllReasonCodesByTransactionType(long transactionTypeID) {
        // Starts as an empty list, so a failure still returns a list, holding any rows parsed
        // before the error.
        List<ReasonCodeDTO> reasonCodes = new ArrayList<>();
        try {
            // Raw SQL orders the result by the link's sequence number, then by description. The
            // transaction type and the device ID are bound to the two ? markers in that order.
            String query = "select RC.ID,\n" +
                    "       RC.BILLINGADJREASON,\n" +
                    "       RC.BYPASSCUSTOMERINSURANCE,\n" +
                    "       RC.NOSCANDELIVERY,\n" +
                    "       RC.CODE,\n" +
                    "       RC.DESCRIPTION,\n" +
                    "       RC.FIRSTISSUEREASON,\n" +
                    "       RC.GAINLOSTREASON,\n" +
                    "       RC.INVENTORYADJREASON,\n" +
                    "       RC.LOSSCHARGEREASON,\n" +
                    "       RC.MOBILEDEVICEDATA_ID,\n" +
                    "       RC.ORDERINGREASON,\n" +
                    "       RC.UNDELIVERABLEOPTION,\n" +
                    "       RC.UNDELIVERABLEREASON\n" +
                    "  from TRANSACTIONTYPEREASONDTO TT\n" +
                    "  join REASONCODEDTO RC\n" +
                    "    on TT.REASONCODE_ID = RC.ID\n" +
                    "   and TT.TRANSACTIONTYPE_ID = ?\n" +
                    "   and TT.MOBILEDEVICEDATADTO_ID = ?\n" +
                    " order by TT.SEQUENCENUMBER, RC.DESCRIPTION";
            GenericRawResults<String[]> results = queryRaw(query,
                    String.valueOf(transactionTypeID),
                    String.valueOf(RouteAssistantApp.getCurrentMobileDeviceID()));
            // Each row arrives as strings in select-list order, so the indexes below must stay in
            // step with the query text.
            for (String[] columns : results.getResults()) {
                ReasonCodeDTO reasonCode = new ReasonCodeDTO(Long.parseLong(columns[0]));
                reasonCode.setBillingReason(columns[1]);
                // Boolean.parseBoolean gives true only for the text 'true', ignoring case. Any
                // other stored value, null included, becomes false.
                reasonCode.setByPassCustomerInsurance(Boolean.parseBoolean(columns[2]));
                reasonCode.setNoScanDelivery(Boolean.parseBoolean(columns[3]));
                reasonCode.setCode(columns[4]);
                reasonCode.setDescription(columns[5]);
                reasonCode.setFirstIssueReason(Boolean.parseBoolean(columns[6]));
                reasonCode.setGainLostReason(columns[7]);
                reasonCode.setInventoryReason(columns[8]);
                reasonCode.setLossChargeReason(columns[9]);
                // Only the ID of the device data object is set here.
                reasonCode.setMobileDeviceData(new MobileDeviceDataDTO(Long.parseLong(columns[10])));
                reasonCode.setOrderingReason(columns[11]);
                // Integer.parseInt and Long.parseLong throw on null or non-numeric text. That ends
                // the loop, the catch below handles it, and later rows are left out.
                reasonCode.setUndeliverableOption(Integer.parseInt(columns[12]));
                reasonCode.setUndeliverableReason(columns[13]);
                reasonCodes.add(reasonCode);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return reasonCodes;
    }

    /**
     * This function is used to the list of reason codes with the given gain/lost reason.
     *
     * @param gainLostReason a string value
     * @return List<ReasonCodeDTO>
     */
    public List<ReasonCodeDTO> getAllGainLostReasonsByType(String gainLostReason) {
        List<ReasonCodeDTO> reasonCodes = null;
        try {
            // Exact match on the gain/lost reason text. Null is returned only if the query throws.
            reasonCodes = queryBuilder().where().eq("gainLostReason", gainLostReason).query();
        } catch (SQLException e) {
            RaLog.e(TAG, "", e);
        }
        return reasonCodes;
    }

    /**
     * Returns reason codes linked to transaction type 701 whose billing adjustment flag is true
     * and whose other flag columns are false. The result is ordered by the link's sequence number,
     * and null is returned if the query throws.
     */
    public List<ReasonCodeDTO> getAllBillingAdjustmentReasonsForCreditInFull() {
        List<ReasonCodeDTO> reasonCodes = null;
        try {
            QueryBuilder<TransactionTypeReasonDTO, Long> joinQb = DatabaseHelper.getInstance().getTransTypeReasonDBMgr().queryBuilder();
            // Here the link table is filtered only by the fixed transaction type, not by device
            // ID.
            joinQb.where().eq("transactionType_ID", 701);
            QueryBuilder<ReasonCodeDTO, Long> rc = queryBuilder();
            // Each and() joins the clauses on either side of it, so every condition in the chain
            // must hold.
            rc.where()
                    .eq("billingAdjReason", true).and()
                    .eq("inventoryAdjReason", false).and()
                    .eq("lossChargeReason", false).and()
                    .eq("orderingReason", false).and()
                    .eq("gainLostReason", "").and()
                    .eq("undeliverableReason", false);
            joinQb.orderBy("sequenceNumber", true);
            rc.join(joinQb);
            reasonCodes = rc.query();
        } catch (SQLException e) {
            RaLog.e(TAG, "", e);
        }
        return reasonCodes;
    }

    /**
     * This function is used to the list of reason codes where NoScanDelivery is 'true'.
     *
     * @return List<ReasonCodeDTO>
     */
    public List<ReasonCodeDTO> getAllReasonCodesForNoScanDelivery() {
        List<ReasonCodeDTO> reasonCodes = new ArrayList<>();
        try {
            // The query result replaces the empty list; if the query throws, the empty list is
            // returned.
            reasonCodes = queryBuilder().where().eq("noscandelivery", true).query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return reasonCodes;
    }
}
