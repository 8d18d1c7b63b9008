/*
 * Provides data access for TransactionDTO rows through ORMLite. Each method builds a QueryBuilder,
 * a DeleteBuilder or a raw SQL statement over the transaction table and returns rows, counts,
 * existence flags or rounded sums. The filters use foreign ids (route, stop, invoice, invoice
 * line, wearer, wearer inventory, customer product, consumption point product) together with a
 * numeric type and a status, and many default to the current route, stop, customer, wearer or
 * invoice held by RouteAssistantApp, so that context must be set before calling them. The cancel
 * and delete methods undo a transaction's effects on contacts, contact persons, wearers and wearer
 * inventories through the managers reached from DatabaseHelper, some inside
 * TransactionManager.callInTransaction. Most methods catch the failure, log it through RaLog and
 * return a default value instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.billDamageNow.ScanDamagedItemProcess;
import abs.ra.activity.returntostock.ReturnItemsProcess;
import abs.ra.activity.returntostock.ScanReturnItemProcess;
import abs.ra.dao.ConsumpPointProdDTO;
import abs.ra.dao.ContactDTO;
import abs.ra.dao.ContactPersonDTO;
import abs.ra.dao.ContainerTransactionDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.DeliveryPointImageDTO;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.OrderedItem;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;
import abs.ra.util.WearerUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Most methods here catch SQLException, and often any Exception, log it and return a default:
 * null, an empty list, 0, false or the string "1". A failed query therefore looks the same to
 * callers as a query that found nothing. deleteStopTransactionsForUndeliverableAction is the
 * exception: it declares SQLException and leaves handling to its caller.
 */
public class TransactionDBManager extends RaBaseDaoImpl<TransactionDTO, Long> {

    /**
     * Log tag passed to every RaLog.e call; it is the fully qualified class name.
     */
    public static final String TAG = TransactionDBManager.class.getName();
    /**
     * Sentinel for the type parameter of getAllTransactionsForRoute and
     * countTransactionsForRouteByTypeAndStatus. When it is passed, no type clause is added and
     * rows of every type match.
     */
    public static final int ALL_TYPES = -1;
    /**
     * Sentinel for status parameters; when it is passed, the status filter is dropped. It has the
     * same value -1 that getAllTransLinkedToStop and the delete methods treat as the server-origin
     * status, so callers cannot select status -1 rows through these parameters.
     */
    public static final int NO_STATUS = -1;

    /**
     * Delegates to the RaBaseDaoImpl constructor that takes only the entity class.
     */
    public TransactionDBManager(Class<TransactionDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Binds the DAO to an explicit ORMLite connection source and fixes the entity class to
     * TransactionDTO.
     */
    public TransactionDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TransactionDTO.class);
    }

    /**
     * Returns the first row for the invoice and type. No orderBy is set, so when several rows
     * match, the one returned depends on the order the database delivers them. Returns null when
     * nothing matches or the query fails.
     */
    public TransactionDTO getInvoiceTransactionByType(long invoiceID, int type) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().
                    eq("invoiceDto_id", invoiceID).
                    and().eq("type", type);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Narrows to one invoice line of one invoice and one exact type. Returns null both when
     * nothing matches and when the query throws, so callers cannot tell these cases apart.
     */
    public TransactionDTO getInvoiceLineTransactionByType(long invoiceID, long invoiceLineID, int type) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // The three eq calls below push three separate clauses, and where.and(3) then joins
            // the last three with AND. The count passed to and() must equal the number of clauses
            // pushed; leftover or missing clauses make ORMLite fail to build the statement, and
            // that failure is logged and returns null.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceDto_id", invoiceID);
            where.eq("invoiceLineDto_id", invoiceLineID);
            where.eq("type", type);
            where.and(3);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Same filter as getInvoiceLineTransactionByType, except that the type must fall in
     * typeFrom..typeTo. SQL BETWEEN includes both ends, so 701..706 matches six types. BETWEEN
     * counts as one clause for and(3).
     */
    public TransactionDTO getInvoiceLineTransactionByTypes(long invoiceID, long invoiceLineID, int typeFrom, int typeTo) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceDto_id", invoiceID);
            where.eq("invoiceLineDto_id", invoiceLineID);
            where.between("type", typeFrom, typeTo);
            where.and(3);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * List form of getInvoiceLineTransactionByTypes. It returns an empty list when nothing
     * matches, but null when the query fails, so callers must check for null before iterating.
     */
    public List<TransactionDTO> getInvoiceLineTransactionsByTypes(long invoiceID, long invoiceLineID, int typeFrom, int typeTo) {
        List<TransactionDTO> transactions = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceDto_id", invoiceID);
            where.eq("invoiceLineDto_id", invoiceLineID);
            where.between("type", typeFrom, typeTo);
            where.and(3);
            transactions = queryBuilder.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Returns the newest matching stop transaction, where newest means the highest id, because the
     * rows are ordered by id descending before queryForFirst.
     */
    public TransactionDTO getStopTransactionByType(long routeID, long stopID, int type) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            // argCounter counts the clauses pushed so that where.and joins all of them. Example:
            // routeID 12 pushes route, stop and type and calls and(3). routeID -1 skips the route
            // clause and calls and(2), which matches the stop in every route.
            int argCounter = 0;
            if (routeID != -1) {
                where.eq("routeDto_id", routeID);
                argCounter++;
            }
            where.eq("stopDto_id", stopID);
            where.eq("type", type);
            argCounter += 2;
            where.and(argCounter);
            // Descending id order makes queryForFirst return the most recently inserted row. The
            // two-argument overload relies on this to pick the latest version.
            transactionDTO = queryBuilder.orderBy("id", false).queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Retrieves all stop scanned transactions (of Garment Scanned Type only - 806/801) for the current stop and route.
     * It is used on some screens for the detection of Replacement and Return transactions
     *
     * @param routeID, the current route ID
     * @param stopID,  the current route ID
     * @return the existing Transaction DTO or null.
     */
    public List<TransactionDTO> getAllStopTransactionsOfScanGarmentType(long routeID, long stopID) {
        List<TransactionDTO> transactions = null;
        // Fixed list of the two garment scan types used in the IN clause. The whole IN counts as
        // one clause, which is why argCounter grows by 2 for stop plus type.
        List<Integer> types = Arrays.asList(806, 801);

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int argCounter = 0;
            if (routeID != -1) {
                where.eq("routeDto_id", routeID);
                argCounter++;
            }
            where.eq("stopDto_id", stopID);
            where.in("type", types);
            argCounter += 2;
            where.and(argCounter);
            // Unlike the single-row variant, this returns every match, newest id first. It returns
            // null, not an empty list, when the query fails.
            transactions = queryBuilder.orderBy("id", false).query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves all stop transactions for the current stop and route
     *
     * @param type the transaction type
     * @return the existing Transaction DTO or null.
     */
    public List<TransactionDTO> getAllStopTransactionsByType(int type) {
        // Takes the route and stop from RouteAssistantApp. If the current route id is -1, the
        // overload drops the route filter and rows for that stop from any route are returned.
        return getAllStopTransactionsByType(RouteAssistantApp.getCurrentRouteID(), RouteAssistantApp.getCurrentStopID(), type);
    }

    /**
     * Retrieves all stop transactions for the given stop and route
     *
     * @param type the transaction type
     * @return the existing Transaction DTO or null.
     */
    public List<TransactionDTO> getAllStopTransactionsByType(long routeID, long stopID, int type) {
        // Same clause counting as getStopTransactionByType, but it returns every match, ordered by
        // id descending. Returns null on failure.
        List<TransactionDTO> transactions = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int argCounter = 0;
            if (routeID != -1) {
                where.eq("routeDto_id", routeID);
                argCounter++;
            }
            where.eq("stopDto_id", stopID);
            where.eq("type", type);
            argCounter += 2;
            where.and(argCounter);
            transactions = queryBuilder.orderBy("id", false).query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves all customer transactions for a specific type
     *
     * @return the existing Transaction DTO or null.
     */
    public List<TransactionDTO> getAllCustomerTransactionsByType(int type) {
        // Starts as an empty list, so a failed query returns an empty list rather than null,
        // unlike the stop-based variants above.
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int argCounter = 0;
            // Filters by the current customer instead of a stop, so rows from every stop of that
            // customer on the current route are included. When the current route is -1, rows from
            // every route are included, and argCounter then gives and(2).
            if (RouteAssistantApp.getCurrentRouteID() != -1) {
                where.eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());
                argCounter++;
            }
            where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());
            where.eq("type", type);
            argCounter += 2;
            where.and(argCounter);
            transactions = queryBuilder.orderBy("id", false).query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves the existing Stop Transaction by type. It returns the newest version for remart sake.
     *
     * @param type, the type
     * @return the existing Transaction DTO or null.
     */
    public TransactionDTO getStopTransactionByType(long stopID, int type) {
        // Passing -1 as the route id makes the three-argument overload skip the route clause. The
        // newest row for the stop and type is then found across all routes.
        return getStopTransactionByType(-1, stopID, type);
    }

    /**
     * Retrieves most recent transaction in a Route for stop-based events that include:
     * - Undeliverable Or Depart.
     * The cases that I considered are:
     * 1. SCENARIO 1:
     * a. START ROUTE. (Copy Or Reuse - Start Mileage."
     * b. Arrive customer for stop S1
     * c. timestamp X0. Undeliverable Or Depart (S1) - now -> Travel interval is X0- START ROUTE time
     * d. Arrive customer for stop S2
     * e. timestamp X1. Undeliverable Or Depart (S2) - now -> Travel interval is X1 - X0
     * <p>
     * 2. SCENARIO 2:
     * a. START ROUTE. (Copy Or Reuse - Start Mileage."
     * b. Arrive customer for stop S1
     * c. timestamp X0. Undeliverable Or Depart (S1) - now -> Travel interval is X0 - START ROUTE time
     * d. timestamp X1. Undeliverable Or Depart (S1) - now -> Travel interval is X1 - X0 - should not exist data
     * e. Arrive customer for stop S2
     * f. timestamp X2. Undeliverable Or Depart (S2) - now -> Travel interval is X2 - X1
     *
     * @param routeDTOId, the work routeDTOId id
     * @return the existing Transaction or null.
     */
    private TransactionDTO getMostRecentUndeliverableOrDepartStopTrans(long routeDTOId) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            // Counts the clauses for where.and: the route eq is one. The or() between the two type
            // tests folds them into a single OR clause, which is the second. The final and(2)
            // gives route AND (type 202 OR type 201).
            int index = 0;
            where.eq("routeDto_id", routeDTOId);
            index++;
            where.eq("type", 202).or().eq("type", 201);
            index++;
            where.and(index);
            // Descending id order returns the last inserted 201 or 202 row of the route.
            // getTravelMinutes uses its longDate1 as the end of the previous leg.
            transactionDTO = queryBuilder.orderBy("id", false).queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Retrieves all the transactions that belong to specified user plus (if status different than NO_STATUS) and a given status
     *
     * @param userID, the user id
     * @param status, if status -1 filter on status is not considered.
     * @return the formed list or the existing one
     */
    public List<TransactionDTO> getAllTransLinkedToMobDevice(long userID, int status) {

        // Null is returned only when the query throws; no matching rows gives an empty list from
        // ORMLite.
        List<TransactionDTO> transactions = null;
        try {
            // NO_STATUS drops the status clause, so every row linked to the mobile device is
            // returned whatever its status.
            if (status != TransactionDBManager.NO_STATUS) {
                transactions = queryBuilder().where()
                        .eq("mobileDeviceDataDto_id", userID)
                        .and()
                        .eq("status", status).query();
            } else {
                transactions = queryBuilder().where()
                        .eq("mobileDeviceDataDto_id", userID)
                        .query();
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Retrieves all transactions for a specific mobile
     *
     * @param userID
     * @return
     */
    public List<TransactionDTO> getAllTransForMobUser(long userID) {
        return getAllTransLinkedToMobDevice(userID, TransactionDBManager.NO_STATUS);
    }

    /**
     * Retrieves all the transactions that belong to specified stop and a given status
     *
     * @param stopID, the stop id
     * @param status, the status; if -1 the server origin, exported and already exported transactions are excluded
     * @return the formed list or the existing one
     */
    public List<TransactionDTO> getAllTransLinkedToStop(long stopID, int status) {

        List<TransactionDTO> transactions = null;
        try {
            // When a concrete status is given, the rows of the stop are filtered to that status
            // alone.
            if (status != TransactionDBManager.NO_STATUS) {
                transactions = queryBuilder().where()
                        .eq("stopDto_id", stopID)
                        .and()
                        .eq("status", status).query();
            } else {
                // With status -1, this branch keeps rows whose status is neither -1 nor 2 and
                // whose exportedTimestamp is null. Rows that
                // markAsExportedTransactionsAndStopsLinkedToRoute has handled (status 2 plus a
                // timestamp) are therefore excluded.
                transactions = queryBuilder().where()
                        .eq("stopDto_id", stopID)
                        .and()
                        .ne("status", -1)
                        .and()
                        .ne("status", 2)
                        .and()
                        .isNull("exportedTimestamp").query();
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Updates the status of all the transactions found for the passed stop id.
     *
     * @param stopID    , the stop id
     * @param newStatus ,the new status
     */
    public void updateStatusForAllTransactionsLinkedToStop(long stopID, int newStatus) {
        // Passing -1 selects the local rows that have not been exported. Rows already exported, or
        // with status -1, keep their status.
        List<TransactionDTO> transactionDTOS = getAllTransLinkedToStop(stopID, NO_STATUS);
        if (transactionDTOS != null && !transactionDTOS.isEmpty()) {
            ListIterator<TransactionDTO> listIterator = transactionDTOS.listIterator();
            while (listIterator.hasNext()) {
                TransactionDTO next = listIterator.next();
                next.setStatus(newStatus);
            }
        }
        // The changed rows are written in one batch call after the loop. The list is passed on
        // exactly as the query returned it, which is null when the query failed.
        updateListOfRecordsInBatch(transactionDTOS);
    }

    /**
     * Uses route, ALL_TYPES and status 1, so rows of every type that are ready to sync count. It
     * loads the full rows and returns the list size, or 0 when the list is empty or the query
     * failed.
     */
    public int getNrOfRouteLinkedTransReadyToSync(long routeID) {
        List<TransactionDTO> transactions = getAllTransactionsForRoute(routeID, ALL_TYPES, 1);
        if (transactions != null && !transactions.isEmpty()) {
            return transactions.size();
        }

        return 0;
    }

    /**
     * Marks all transactions passed as exported and populates the exportedTimestamp field
     *
     * @param transactions, the list of transactions to be marked
     */
    public void markAsExportedTransactionsAndStopsLinkedToRoute(List<TransactionDTO> transactions) {
        // A null or empty list does nothing: no row is marked and no stop is touched.
        if (transactions != null && !transactions.isEmpty()) {

            // Collects each StopDTO once, checked with List.contains, so each stop gets a single
            // sync status update even when many transactions share it.
            final ArrayList<StopDTO> stops = new ArrayList<>();

            /*update transactions and their linked stops*/
            ListIterator<TransactionDTO> listIterator = transactions.listIterator();
            while (listIterator.hasNext()) {
                TransactionDTO next = listIterator.next();
                // Status 2 together with a non-null exportedTimestamp marks a row as exported.
                // getAllTransLinkedToStop with status -1 excludes rows on both conditions.
                next.setStatus(2);
                next.setExportedTimestamp(ABSDateUtils.getLocalDateTimeLong());

                // Mark stops
                if (next.getStopDto() != null && !stops.contains(next.getStopDto())) {
                    // Sets the stop's syncStatus in memory. The database change comes from
                    // updateStopSyncStatus, called by stop id in the batch below.
                    next.getStopDto().setSyncStatus(2);
                    stops.add(next.getStopDto());
                }
            }
            // Transactions are written before the stops. If the stop batch then fails, the error
            // is only logged, and the transactions stay marked as exported while their stops may
            // not be updated.
            updateListOfRecordsInBatch(transactions);
            if (!stops.isEmpty()) {
                try {
                    // callBatchTasks runs all per-stop updates as one ORMLite batch on the stop
                    // manager's DAO, instead of separate calls. The final stops list is captured
                    // by the anonymous Callable.
                    DatabaseHelper.getInstance().getStopDbMgr().callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() {
                            for (StopDTO stopDTO : stops) {
                                DatabaseHelper.getInstance().getStopDbMgr().updateStopSyncStatus(stopDTO.getId());
                            }
                            return null;
                        }
                    });
                } catch (SQLException e) {
                    RaLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Retrieves the first route transaction by type for a specified route
     *
     * @param routeDTOID, the route id
     * @param type        , the transaction type
     * @return
     */
    public TransactionDTO getFirstRouteTransactionByType(long routeDTOID, int type) {
        // No order is applied, so "first" means whichever matching row the database returns first,
        // not necessarily the oldest.
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            // index counts the pushed clauses for where.and; here it always ends at 2 (route and
            // type).
            int index = 0;
            where.eq("routeDto_id", routeDTOID);
            index++;
            where.eq("type", type);
            index++;
            where.and(index);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Retrieves the sum of the transactions that belong to each invoice. There transactions are STOP_REBATE, STOP_ADJUSTMENT and TRANSACTION_DELIVERY
     *
     * @param invoiceDTOID, the invoice id
     * @return the sum or 0
     */
    public double computeAdjustmentAmountPerInvoice(long invoiceDTOID) {
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // selectRaw replaces the selected columns with a single SUM aggregate, so the
            // statement returns one row with one column named total instead of entity rows.
            String sum_column = "SUM(double1) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("invoiceDto_id", invoiceDTOID);
            index++;
            where.between("type", 701, 706);
            index++;
            where.and(index);
            // Joins the invoice line builder to the transaction builder through the foreign link
            // between the two entities. Only transactions whose invoice line has extend = true
            // contribute to the sum; transactions with no such line drop out.
            QueryBuilder<InvoiceLineDTO, Long> invoiceLineDTOLongQueryBuilder = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryBuilder();
            Where<InvoiceLineDTO, Long> invoiceLineDTOLongWhere = invoiceLineDTOLongQueryBuilder.where();
            invoiceLineDTOLongWhere.eq("extend", true);
            queryBuilder.join(invoiceLineDTOLongQueryBuilder);

            // The filter values are plain values, not SelectArg placeholders, so
            // prepareStatementString embeds them in the SQL text and queryRaw needs no argument
            // list. DataType.DOUBLE maps the single SUM column to a Double.
            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            // The base class helper reads the aggregate from the raw results. The sum is then
            // rounded with Utils.round to the number of amount decimals configured in
            // RouteAssistantApp.
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves the sum of the transactions that belong to each invoice line. There transactions are STOP_REBATE, STOP_ADJUSTMENT and TRANSACTION_DELIVERY
     *
     * @param invoiceLineDTOID, the invoice line id
     * @return the sum or 0
     */
    public double computeAdjustmentAmountPerInvoiceLine(long invoiceLineDTOID) {
        // Same SUM(double1) over types 701..706 as computeAdjustmentAmountPerInvoice, but keyed on
        // one invoice line and without the extend join, so every matching line transaction counts.
        double result = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            String sum_column = "SUM(double1) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("invoiceLineDto_id", invoiceLineDTOID);
            index++;
            where.between("type", 701, 706);
            index++;
            where.and(index);


            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            result = getDoubleValueFromGenericRawResultsDouble(rawResults);
            result = Utils.round(result, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the sum of the transactions quantity that belong to each invoice line. There transactions are STOP_REBATE, STOP_ADJUSTMENT and TRANSACTION_DELIVERY
     *
     * @param invoiceLineDTOID, the invoice line id
     * @return the quantity
     */
    public long computeAdjustmentQtyPerInvoiceLine(long invoiceLineDTOID) {
        // Sums long1 over the line's 701..706 rows. The SUM is read as a double, rounded, and then
        // cast to long at the return, which truncates any fraction toward zero.
        double result = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            String sum_column = "SUM(long1) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("invoiceLineDto_id", invoiceLineDTOID);
            index++;
            where.between("type", 701, 706);
            index++;
            where.and(index);


            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            result = getDoubleValueFromGenericRawResultsDouble(rawResults);
            result = Utils.round(result, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return (long) result;
    }

    /**
     * Retrieves the sum of the transactions that belong to each stop. There transactions are STOP_REBATE, STOP_ADJUSTMENT
     *
     * @param stopDTOID, the stop id
     * @return the sum or 0
     */
    public double computeAdjustmentAmountPerStop(long stopDTOID) {
        // Only types 701 and 702 count here. They are combined as one OR clause, so and(2) joins
        // that clause with the stop filter.
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            String sum_column = "SUM(double1) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("stopDto_id", stopDTOID);
            index++;
            where.eq("type", 701).or().eq("type", 702);
            index++;
            where.and(index);
            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves the sum of the transactions that belong to specified route. There transactions are STOP_REBATE, STOP_ADJUSTMENT, STOP_DELIVERY
     *
     * @param routeDTOID, the stop id
     * @return the sum or 0
     */
    public double computeAdjustmentAmountPerRoute(long routeDTOID) {
        // Sums double1 of every 701..706 row in the route, then subtracts prebilled amounts, so
        // the result can be lower than the plain adjustment sum.
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            String sum_column = "SUM(double1) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("routeDto_id", routeDTOID);
            index++;
            where.between("type", 701, 706);
            index++;
            where.and(index);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());

            // Subtract the prebilled amounts of the invoices linked to type 707 transactions
            double totalPrebilled = 0;
            List<TransactionDTO> transactions = getAllTransactionsForRoute(routeDTOID, 707, NO_STATUS);
            for (TransactionDTO transactionDTO : transactions) {
                totalPrebilled += transactionDTO.getInvoiceDTO().getPrebilledAmount();
            }
            // The subtraction happens after rounding and is not rounded again, so the result
            // carries whatever precision the prebilled amounts have.
            sum = sum - totalPrebilled;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves all transactions for a specific route
     *
     * @param routeUZID The route UZ ID. Should not be -1
     * @param type      The type optional
     * @param status    The statsu optional
     */
    public List<TransactionDTO> getAllTransactionsForRoute(long routeUZID, int type, int status) {
        List<TransactionDTO> transactions = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Each optional filter pushes one clause and increments argCounter. Example: route 5,
            // ALL_TYPES and status 1 push route and status, giving and(2); route -1, ALL_TYPES and
            // status 1 leave only the status clause, giving and(1).
            int argCounter = 0;
            Where<TransactionDTO, Long> where = queryBuilder.where();
            if (routeUZID != -1) {
                where.eq("routeDto_id", routeUZID);
                argCounter++;
            }
            if (type != ALL_TYPES) {
                where.eq("type", type);
                argCounter++;
            }
            if (status != TransactionDBManager.NO_STATUS) {
                where.eq("status", status);
                argCounter++;
            }
            where.and(argCounter);
            // Returns null, not an empty list, when the query throws; callers such as
            // getNrOfRouteLinkedTransReadyToSync check for null.
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Counts all the transactions that that belong to a specified type and route
     *
     * @param routeUZID The route UZ ID. Should not be -1
     * @param type      The type optional
     * @return
     */
    public long countTransactionsForRouteByTypeAndStatus(long routeUZID, int type) {
        long count = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int argCounter = 0;
            where.eq("routeDto_id", routeUZID);
            argCounter++;
            if (type != ALL_TYPES) {
                where.eq("type", type);
                argCounter++;
            }
            where.and(argCounter);
            // countOf runs a COUNT over the same where, so no rows are loaded into memory.
            count = queryBuilder.countOf();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return count;
    }

    /**
     * Deletes all the transactions that belong to a specific stop, except the server origin ones, reverting the changes linked to them.
     *
     * @param stopDTOID, the stop id
     */
    public void deleteAllTransactionsForStopExceptServerOrigin(long stopDTOID) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("stopDto_id", stopDTOID);
            where.and();
            where.notIn("status", -1);

            // Loads every row of the stop whose status is not -1 (notIn with one value works as
            // !=), so that each row's side effects can be undone before the bulk delete at the
            // end.
            List<TransactionDTO> transactions = queryBuilder.query();
            for (TransactionDTO transaction : transactions) {
                int transactionType = transaction.getType();
                // Each case reverses what that transaction type changed elsewhere, reading the
                // saved values from the transaction's own columns while the row still exists.
                // Types without a case change nothing here and are left to
                // deleteStopTransactionsForUndeliverableAction.
                switch (transactionType) {

                    case 703:
                        // Undoes the bill-for-loss through ReturnItemsProcess. The call gets no
                        // reference to this transaction, so it runs once for every 703 row of the
                        // stop.
                        new ReturnItemsProcess().undoBillForLossNow(false);
                        break;

                    /*cases to delete the contact transactions and their linked contact*/
                    case 204:
                        // long7 holds the id of the contact this transaction created. The
                        // transaction is deleted first, then the contact it points to.
                        long contactId = transaction.getLong7();
                        DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                        DatabaseHelper.getInstance().getContactDBManager().deleteById(contactId);
                        break;

                    case 205:
                        // Loads the contact named in long7, restores its follow-up notes from
                        // string10 and clears its transaction link before deleting the
                        // transaction, so the updated contact no longer points at a removed row.
                        ContactDTO contactByID = DatabaseHelper.getInstance().getContactDBManager().queryForId(transaction.getLong7());
                        contactByID.setFollowUpNotes(transaction.getString10());
                        contactByID.setTransaction(null);
                        DatabaseHelper.getInstance().getContactDBManager().update(contactByID);
                        DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                        break;

                    /*cases to delete the contactPerson's transaction*/
                    case 214:
                        // long2 holds the id of the contact person this transaction created. Both
                        // the transaction and that contact person are removed.
                        long contactPersonId = transaction.getLong2();
                        DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                        DatabaseHelper.getInstance().getContactPersonDbMgr().deleteById(contactPersonId);
                        break;

                    case 215:
                        // Restores the contact person's name, phone number and email from string5,
                        // string6 and string8, and its function from the id in long4. The link is
                        // then cleared, the person saved and the transaction deleted.
                        ContactPersonDTO contactPersonToUpdate = DatabaseHelper.getInstance().getContactPersonDbMgr().queryForId(transaction.getLong2());
                        contactPersonToUpdate.setName(transaction.getString5());
                        contactPersonToUpdate.setPhoneNumber(transaction.getString6());
                        contactPersonToUpdate.setEmail(transaction.getString8());
                        contactPersonToUpdate.setContactPersonFunction(DatabaseHelper.getInstance().getContactPersonFunctionDBMgr().queryForId(transaction.getLong4()));
                        contactPersonToUpdate.setTransaction(null);

                        DatabaseHelper.getInstance().getContactPersonDbMgr().update(contactPersonToUpdate);
                        DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                        break;

                    case 216:
                        // The contact person is found by the ABSSolute id in long1. Only the link
                        // to the transaction is cleared before the transaction is deleted; no
                        // other field is restored.
                        ContactPersonDTO contactPerson = DatabaseHelper.getInstance().getContactPersonDbMgr().getContactPersonByABSSoluteID(transaction.getLong1());
                        contactPerson.setTransaction(null);

                        DatabaseHelper.getInstance().getContactPersonDbMgr().update(contactPerson);
                        DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                        break;

                    case 300: {
                        // Delegates to cancelAddWearerTrans with the transaction's wearer id,
                        // which deletes that wearer row inside a database transaction.
                        cancelAddWearerTrans(transaction.getWearerDto().getId());
                    }
                    break;

                    case 301: {
                        // Types 301 and 303 share the quit-wearer cancel path, keyed by the wearer
                        // linked to the transaction.
                        cancelQuitWearerTrans(transaction.getWearerDto().getId());
                    }
                    break;

                    case 303: {
                        cancelQuitWearerTrans(transaction.getWearerDto().getId());
                    }
                    break;

                    case 311: {
                        // Passes both -311 and 311 as types. The -311 rows hold the wearer's saved
                        // values, which are copied back, and then rows of both types are deleted.
                        // Example: a 311 row calls cancelEditWearerTrans(id, -311, 311).
                        cancelEditWearerTrans(transaction.getWearerDto().getId(), transaction.getType() * -1, transaction.getType());
                    }
                    break;

                    case 302:
                        // Deletes the wearer inventory the transaction points to.
                        DatabaseHelper.getInstance().getWearerInventoryDBMgr().deleteById(transaction.getWearerInvDto().getId());
                        break;

                    case 806:
                        // ScanDamagedItemProcess receives the transaction and handles both its
                        // removal and the invoice recalculation.
                        new ScanDamagedItemProcess(transaction).cancelDamagedItemTransactionAndRecalculateInvoice();
                        break;

                    case 804:
                        // Removal of the returned item transaction is delegated to
                        // ScanReturnItemProcess.
                        new ScanReturnItemProcess().cancelReturnedItemTransaction(transaction);
                        break;

                    case 304:
                    case 305: {
                        // Reloads the inventory the transaction points to. Its wearerInventoryID
                        // then decides which of the two inventory rows sharing this transaction is
                        // the edited copy.
                        WearerInventoryDTO wearerInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr().queryForId(transaction.getWearerInvDto().getId());
                        // When wearerInventoryID is below 1 (an inventory created during the edit,
                        // per the inline note), the original found through the shared transaction
                        // id is detached and saved, and the new copy is deleted along with its
                        // transaction. Otherwise the loaded inventory is detached and kept, and
                        // the row found with the flag set to false is deleted along with its
                        // transaction.
                        if (wearerInventory.getWearerInventoryID() < 1) {
                            // if the WearerInventoryDTO has been created while editing the WearerInventory, revert the transaction on the original WearerInventoryDTO
                            WearerInventoryDTO originalInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr().findWearerInventoryWithSameTransID(transaction.getId(), true);
                            originalInventory.setTransaction(null);
                            DatabaseHelper.getInstance().getWearerInventoryDBMgr().update(originalInventory);

                            DatabaseHelper.getInstance().getTransactionDBManager().delete(wearerInventory.getTransaction());
                            DatabaseHelper.getInstance().getWearerInventoryDBMgr().delete(wearerInventory);
                        } else {
                            WearerInventoryDTO inventoryDTO = DatabaseHelper.getInstance().getWearerInventoryDBMgr().findWearerInventoryWithSameTransID(transaction.getId(), false);
                            wearerInventory.setTransaction(null);
                            DatabaseHelper.getInstance().getWearerInventoryDBMgr().update(wearerInventory);

                            DatabaseHelper.getInstance().getTransactionDBManager().delete(inventoryDTO.getTransaction());
                            DatabaseHelper.getInstance().getWearerInventoryDBMgr().delete(inventoryDTO);
                        }
                        break;
                    }
                    case 306:
                    case 307: {
                        WearerInventoryDTO wearerInventory = DatabaseHelper.getInstance().getWearerInventoryDBMgr().queryForId(transaction.getWearerInvDto().getId());

                        // When the inventory still links to a transaction, maxInv and
                        // changesPerWeek are restored from that transaction's long6 and long7.
                        // intValue narrows the stored Long to int. Without a link, nothing
                        // changes.
                        if (wearerInventory.getTransaction() != null) {
                            TransactionDTO modifyInvItemTrans = wearerInventory.getTransaction();
                            int maxInv = modifyInvItemTrans.getLong6().intValue();
                            int changesPerWeek = modifyInvItemTrans.getLong7().intValue();

                            wearerInventory.setMaxInv(maxInv);
                            wearerInventory.setChangesPerWeek(changesPerWeek);
                            DatabaseHelper.getInstance().getWearerInventoryDBMgr().update(wearerInventory);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Must run before the bulk delete. Service transactions (850..856) with status 0 are
            // set to -1, and because deleteStopTransactionsForUndeliverableAction skips status -1
            // rows, they survive the delete.
            updateStatusForServiceTransactionsLinkedToStop(stopDTOID, 0, -1);
            // Removes the remaining non-server rows of the stop in one DELETE, except types 203,
            // 208 and 217. Its SQLException is caught by this method's handler.
            deleteStopTransactionsForUndeliverableAction(stopDTOID);
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Deletes all transactions that are attached to specified stop but
     * only if their status is NOT -1 (server origin) AND type NOT IN (203, 208, 217)
     *
     * @param stopDTOID, the stop id
     * @throws SQLException
     */
    public void deleteStopTransactionsForUndeliverableAction(long stopDTOID) throws SQLException {
        // Declares SQLException instead of logging it. In one DELETE it removes every row of the
        // stop, except status -1 rows and rows of types 203, 208 and 217.
        DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
        Where<TransactionDTO, Long> where = deleteBuilder.where();
        where.eq("stopDto_id", stopDTOID);
        where.and();
        where.notIn("status", -1);
        where.and();
        where.notIn("type", 203,
                208,
                217
        );
        deleteBuilder.delete();
    }

    /**
     * Deletes the existing Stop Transaction by type.
     *
     * @param stopID, the stop id
     * @param type,   the type
     */
    public void deleteStopTransactionByType(long stopID, int type) {
        // Removes every matching row of the stop and type, not only the newest one that
        // getStopTransactionByType would return.
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("stopDto_id", stopID);
            where.and();
            where.eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

    }

    /**
     * Retrieves all transactions for a specific invoice
     *
     * @param invoiceID, the invoice id
     * @return the list
     */
    public ArrayList<TransactionDTO> getAllTransactionsForInvoice(long invoiceID) {
        ArrayList<TransactionDTO> transactions = null;
        try {
            // The cast assumes query() hands back an ArrayList. Any exception here, including a
            // failed cast, is caught and the method returns null.
            transactions = (ArrayList<TransactionDTO>) queryBuilder().where().eq("invoiceDto_id", invoiceID).query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Retrieves the sum of the settle stop (700) transactions by stop
     *
     * @param stopDTOID, the stop id
     */
    public double computeTotalCashCollectedByStop(long stopDTOID) {
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Sums double2, not double1, over the stop's type 700 rows. The result is rounded to
            // the amount decimals, and 0 is returned on failure.
            String sum_column = "SUM(double2) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("stop_id", stopDTOID);
            index++;
            where.eq("type", 700);
            index++;
            where.and(index);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves the sum of the settle stop (700) transactions for each route where string2 IS NULL
     *
     * @param routeDTOID, the route id
     */
    public double computeCashCollectedAmountPerRoute(long routeDTOID) {
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Rows whose string2 is null are counted here, and rows where string2 is set are
            // counted by computeCheckCollectedAmountPerRoute, so the two split the route's type
            // 700 double2 total between them.
            String sum_column = "SUM(double2) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("routeDto_id", routeDTOID);
            index++;
            where.eq("type", 700);
            index++;
            where.isNull("string2");
            index++;
            where.and(index);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves the sum of the settle stop (700) transactions for each route where string2 IS NOT NULL
     *
     * @param routeDTOID, the route id
     */
    public double computeCheckCollectedAmountPerRoute(long routeDTOID) {
        double sum = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Complement of computeCashCollectedAmountPerRoute: the same route and type 700
            // filter, limited to rows whose string2 is not null.
            String sum_column = "SUM(double2) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("routeDto_id", routeDTOID);
            index++;
            where.eq("type", 700);
            index++;
            where.isNotNull("string2");
            index++;
            where.and(index);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Retrieves the sum of the adjustments by route for COD customer. We joined the transaction with its invoice ensuring that the customer is COD.
     *
     * @param routeDTOID, the route id
     * @return
     */
    public double computeAdjustmentAmountForCODPerRoute(long routeDTOID) {
        double result = 0;
        try {
            // The invoice builder restricts the join to invoices with paymentType 1. ORMLite's
            // join is an inner join, so transactions with no such invoice drop out of the sum.
            QueryBuilder<InvoiceDTO, Long> subQueryInvoiceBuilder = DatabaseHelper.getInstance().getInvoiceDbMgr().queryBuilder();
            Where<InvoiceDTO, Long> invoiceWhere = subQueryInvoiceBuilder.where();
            invoiceWhere.eq("paymentType", 1);

            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Sums double2 of the route's 701 and 702 rows, whereas the other adjustment sums in
            // this class add double1.
            String sum_column = "SUM(double2) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            int index = 0;
            where.eq("routeDto_id", routeDTOID);
            index++;
            where.eq("type", 701).or().eq("type", 702);
            index++;
            where.and(index);

            queryBuilder.join(subQueryInvoiceBuilder);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            result = getDoubleValueFromGenericRawResultsDouble(rawResults);
            result = Utils.round(result, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Verify whether the table has or not record that are ready to upload
     *
     * @return the status
     */
    public boolean existsTransactionsReadyToUpload() {
        boolean result = false;

        try {
            // Any row with status 1, in any route, makes the result true. The method loads the
            // matching rows and tests whether the list is empty.
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            /*criteria*/
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("status", 1);
            where.and(1);

            List<TransactionDTO> transactions = queryBuilder.query();

            if (transactions != null && !transactions.isEmpty()) {
                result = true;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the formed delivery transaction or the last existing one for a specified transportItem ID
     *
     * @param transportItemID
     */
    public TransactionDTO getUnloadTransForTransportItemID(long transportItemID, long stopID) {
        // Matches a type 212 row within one stop by the transport item id stored in long1; the
        // first match is returned, or null.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("long1", transportItemID);
            where.eq("stopDto_id", stopID);
            where.eq("type", 212);
            where.and(3);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the formed delivery transaction or the last existing one for a specified transportItem Code
     *
     * @param transportItemCode
     */
    public TransactionDTO getUnloadTransForTransportItemIDCode(String transportItemCode, long stopID) {
        // Same as the id variant, but matches the transport item code stored in string1 instead of
        // long1.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("string1", transportItemCode);
            where.eq("stopDto_id", stopID);
            where.eq("type", 212);
            where.and(3);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the formed delivery transaction or the last existing one for a specified transportItem Code
     *
     * @param transportItemCode
     */
    public TransactionDTO getUnloadTransForTransportItemIDCode(String transportItemCode) {
        // Without a stop filter, the first type 212 row with this code from any stop or route is
        // returned.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("string1", transportItemCode);
            where.eq("type", 212);
            where.and(2);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the formed pick up transaction or the last existing one for a specified transportItem Code
     *
     * @param transportItemCode
     */
    public TransactionDTO getPickUpTransForTransportItemIDCode(String transportItemCode) {
        // Type 213 rows matched by the code in string1, across all stops and routes.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("string1", transportItemCode);
            where.eq("type", 213);
            where.and(2);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the replacement transaction by the related transaction id
     *
     * @param relatedTransactionId
     * @return
     */
    public TransactionDTO getReplacementTransaction(long relatedTransactionId) {
        // Looks for the type 216 row whose long2 refers to the related transaction id; null if
        // there is none.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 216);
            where.eq("long2", relatedTransactionId);
            where.and(2);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the TransactionDTO whose long1 holds the passed transaction id
     */
    public TransactionDTO getLinkedTransaction(long transID) {
        // Matches any type: it returns the first row whose long1 equals transID. where.and(1) over
        // a single clause leaves that clause as it is.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("long1", transID);
            where.and(1);
            result = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Cancels the ADD EMPLOYEE transactions so is deleted all the wearer transactions that where created
     *
     * @param wearerdto_id
     */
    public void cancelAddWearerTrans(final long wearerdto_id) {
        try {
            // Runs the delete inside a database transaction on the shared connection source.
            // Exceptions are logged and not rethrown, so the caller cannot see whether the wearer
            // was removed.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            DatabaseHelper.getInstance().getWearerDBMgr().deleteById(wearerdto_id);
                            return null; // result is null because it's not used
                        }
                    });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Cancels the TRANSACTION_QUIT_WEARER and TRANSACTION_TRANSFER_PRODUCT_TYPE transactions
     *
     * @param wearerdto_id
     */
    public void cancelQuitWearerTrans(final long wearerdto_id) {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Loaded before any change so that the refresh at the end reloads this
                            // same object from the database.
                            WearerDTO quitWearer = DatabaseHelper.getInstance().getWearerDBMgr().queryForId(wearerdto_id);

                            //reset to initial values all WEARERINV with quit transactions
                            List<WearerInventoryDTO> wearerInvs = DatabaseHelper.getInstance().getWearerInventoryDBMgr().getAllWearerInventoriesForWearer(wearerdto_id);
                            // Only inventories that still link to a transaction are reset. For
                            // each one, its values are restored for type 301, its transaction is
                            // deleted by id, its return transactions are cancelled and its
                            // replacement and damage transactions are set to status 0.
                            if (wearerInvs != null && !wearerInvs.isEmpty()) {
                                for (WearerInventoryDTO invItem : wearerInvs) {
                                    if (invItem.getTransaction() != null) {
                                        // reset to initial values all WEARERINV
                                        DatabaseHelper.getInstance().getWearerInventoryDBMgr().updateWearerInventoryToHisOriginalValues(invItem, 301, true);
                                        DatabaseHelper.getInstance().getTransactionDBManager().deleteById(invItem.getTransaction().getId());

                                        //cancel the return transactions
                                        cancelReturnGarmentTransactionsIfExist(invItem);

                                        //change the status of the replacement/damage transactions
                                        WearerUtils.updateReplDamageTransactionsWithStatus(invItem, 0);
                                    }
                                }
                            } else {//cancel the quit wearer transactions when there are no WearerInv
                                // With no inventories at all, the wearer's 301 rows are removed
                                // directly by wearerDto_id and type.
                                DatabaseHelper.getInstance().getTransactionDBManager().deleteTransactionForWearerIDAndTransactionType(wearerdto_id, 301L);
                            }
                            //reset the changes made to the wearer
                            DatabaseHelper.getInstance().getWearerDBMgr().refresh(quitWearer);
                            return null; // result is null because it's not used
                        }
                    });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

    }

    /**
     * Pairs each transaction of the route, stop and type with its container type through long2.
     * Newest longDate1 comes first, and rows whose long2 matches no container type are left out.
     */
    public List<TransactionDTO> getScannedReturnedContainers(long routeID, long stopID, int type) {
        final GenericRawResults<String[]> rawResults;
        List<TransactionDTO> transactionDTOS = new ArrayList<>();
        try {
            String query = "SELECT t.id, t.string1, c.id, c.description\n" +
                    " from TransactionDTO t,  \n" +
                    "      ContainerTypeDTO c \n" +
                    " where c.id = t.long2    \n" +
                    "  and t.routeDTO_ID = ?  \n" +
                    "  and t.stopDTO_ID = ?   \n" +
                    "  and t.type = ?       \n" +
                    " order by t.longdate1 desc";

            // The three arguments bind to the ? markers in order: route, stop, type.
            rawResults = queryRaw(query, String.valueOf(routeID), String.valueOf(stopID), String.valueOf(type));
            for (String[] result : rawResults.getResults()) {
                TransactionDTO transactionDTO = new TransactionDTO();
                // The DTOs are built here rather than loaded, so only id, string1, long2 (the
                // container type id) and string2 are set. string2 receives the container
                // description, not the stored string2 column.
                transactionDTO.setId(Long.parseLong(result[0]));
                transactionDTO.setString1(result[1]);
                transactionDTO.setLong2(Long.parseLong(result[2]));
                transactionDTO.setString2(result[3]);
                transactionDTOS.add(transactionDTO);
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTOS;
    }

    /**
     * gets the transactions done for the wearer and for the transaction types
     *
     * @param wearerID         WEARER ID
     * @param transTypeNumbers The transaction types to get
     */
    public List<TransactionDTO> getTransactionDTOforWearerIDAndTransactionTypes(long wearerID, int... transTypeNumbers) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // The varargs types are boxed into a List for the IN clause, and and(2) joins that
            // clause with the wearer clause. An empty list is returned on failure.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerDto_id", wearerID);
            where.in("type", Arrays.stream(transTypeNumbers).boxed().collect(Collectors.toList()));
            where.and(2);

            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Cancels the wearer transactions of the given types, restoring the wearer values saved in the edit transactions
     *
     * @param wearerID        WEARER ID
     * @param transTypeNumber The transaction type number to get
     */
    public void cancelEditWearerTrans(final long wearerID, final int... transTypeNumber) {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<TransactionDTO> transDTO = getTransactionDTOforWearerIDAndTransactionTypes(wearerID, transTypeNumber);

                            for (TransactionDTO trans : transDTO) {
                                // Only -311 rows carry the earlier wearer values. They restore
                                // wearer number (long7), first and full name (string4, string1),
                                // emblem (string2), function and department ids (long10, long8),
                                // bank, locker and admin codes (string9, string10, string8) and
                                // remark (string5).
                                if (trans.getType() == -311) {
                                    WearerDTO wearer = DatabaseHelper.getInstance().getWearerDBMgr().queryForId(wearerID);
                                    wearer.setWearerNumber(trans.getLong7());
                                    wearer.setFirstName(trans.getString4());
                                    wearer.setFullName(trans.getString1());
                                    wearer.setEmblemName(trans.getString2());
                                    wearer.setFunctionID(trans.getLong10());
                                    wearer.setDepartmentID(trans.getLong8());
                                    wearer.setBankCode(trans.getString9());
                                    wearer.setLockerCode(trans.getString10());
                                    wearer.setAdminNumber(trans.getString8());
                                    wearer.setRemark(trans.getString5());
                                    // The locker id is stored in double2 and converted with
                                    // longValue, which drops any fraction. A null double2 leaves
                                    // the wearer's locker id unchanged.
                                    if (trans.getDouble2() != null) {
                                        wearer.setLockerID(trans.getDouble2().longValue());
                                    }
                                    wearer.setTransaction(null);
                                    DatabaseHelper.getInstance().getWearerDBMgr().update(wearer);
                                }
                                // Every selected row is deleted by id after processing, whatever
                                // its type, so with (-311, 311) the edit and its saved copy both
                                // disappear.
                                DatabaseHelper.getInstance().getTransactionDBManager().deleteById(trans.getId());
                            }

                            return null; // result is null because it's not used
                        }
                    });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

    }

    /**
     * Retrieves the TransactionDTO by routeid and type
     */
    public TransactionDTO getTransactionByRouteAndType(long routeID, int type) {
        // No order is applied: this returns the first route row of the type that the database
        // yields. createStartTransaction uses it to reuse an existing type 100 row.
        TransactionDTO result = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", type);
            where.eq("routeDto_id", routeID);
            where.and(2);
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Verifies if there is a transaction of type 207 or 206 that is linked to the stop
     */
    public boolean existsTransactionSignForStop(StopDTO stopDTO) {
        boolean result = false;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            // The StopDTO object itself is passed to eq on the stop foreign column, and ORMLite
            // compares it by the stop's id. The IN clause matches type 207 or 206.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.in("type", 207, 206);
            where.and().eq("stopDto_id", stopDTO);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            result = transactionDTO != null;
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves all the transactions that belong to specified stop
     *
     * @param stopID, the stop id
     * @return the formed list or the existing one
     */
    public List<TransactionDTO> getAllTransactionsForStop(long stopID) {
        // -1 for both type and status means neither of those filters is added, so all of the
        // stop's rows are returned.
        return getAllTransactionsForStop(stopID, ALL_TYPES, NO_STATUS);
    }

    /**
     * Retrieves the transaction for a stop with a specified type and status
     *
     * @param stopID
     * @param type
     * @param status
     * @return the formed list or the existing one
     */
    public List<TransactionDTO> getAllTransactionsForStop(long stopID, int type, int status) {

        List<TransactionDTO> transactions = null;
        try {
            Where<TransactionDTO, Long> where = queryBuilder().where();
            where.eq("stopDto_id", stopID);
            // nr starts at 1 for the stop clause and grows with each optional clause. Example:
            // type 212 with status -1 gives and(2); both given gives and(3).
            int nr = 1;
            if (type != ALL_TYPES) {
                where.eq("type", type);
                nr++;
            }
            if (status != NO_STATUS) {
                where.eq("status", status);
                nr++;
            }
            where.and(nr);
            // Runs the query straight from the Where. It returns null when the query fails.
            transactions = where.query();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Marks all transactions of type 202 (delivery undeliverable) which belong to a specified route as ready to export
     *
     * @param routeID
     */
    public void markReadyToExportAllUndeliveredStopsTransForRoute(long routeID) {

        // With status -1, no status filter applies, so every 202 row of the route is set to 1
        // whatever its current status.
        List<TransactionDTO> undelTransactions = getAllTransactionsForRoute(routeID, 202, NO_STATUS);
        if (undelTransactions != null && !undelTransactions.isEmpty()) {
            ListIterator<TransactionDTO> listIterator = undelTransactions.listIterator();
            while (listIterator.hasNext()) {
                TransactionDTO next = listIterator.next();
                next.setStatus(1);
            }
        }
        updateListOfRecordsInBatch(undelTransactions);
    }

    /**
     * Retrieves all the necessary information to display the data for delivery and pickup (screen 1) from database.
     */
    public List<ContainerTransactionDTO> getDeliveryAndPickUpData() {
        final GenericRawResults<String[]> rawResults;
        List<ContainerTransactionDTO> containerTransactionDTOS = new ArrayList<>();
        try {
            // Produces one row per container type: each SUM of a CASE counts 213 rows as picked up
            // and 212 rows as delivered. The left outer join keeps rows whose long2 matches no
            // container type, grouped as 'Unknown'. Example: two 212 rows and one 213 row of type
            // A give (A, 1, 2).
            String query = "select ifnull(c.description, 'Unknown') containerType,\n" +
                    "       SUM(case\n" +
                    "             when t.type = 213 then\n" +
                    "              1\n" +
                    "             else\n" +
                    "              0\n" +
                    "           end) qty_picked_up,\n" +
                    "       SUM(case\n" +
                    "             when t.type = 212 then\n" +
                    "              1\n" +
                    "             else\n" +
                    "              0\n" +
                    "           end) qty_delivered\n" +
                    "  from TransactionDTO t left outer join ContainerTypeDTO c\n" +
                    "    on c.id = t.long2\n" +
                    " where t.stopDto_id = ?\n" +
                    "   and t.type in (212, 213)\n" +
                    " group by containerType\n" +
                    " order by containerType\n";

            // Binds the current stop id to the only ? marker; the SUM columns come back as strings
            // and are parsed with Long.parseLong.
            rawResults = queryRaw(query, String.valueOf(RouteAssistantApp.getCurrentStopID()));
            for (String[] result : rawResults.getResults()) {
                ContainerTransactionDTO containerTransactionDTO = new ContainerTransactionDTO();
                containerTransactionDTO.setContainerType(result[0]);
                containerTransactionDTO.setQuantityPicked(Long.parseLong(result[1]));
                containerTransactionDTO.setQuantityDelivered(Long.parseLong(result[2]));
                containerTransactionDTOS.add(containerTransactionDTO);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return containerTransactionDTOS;
    }

    /**
     * Retrieves the delivery/pickup transaction for the specified ConsumpPointProdDTO if it has been made
     */
    public TransactionDTO getDeliveryPickupTransForProduct(long stopDTOID, long itemID) {
        // Type 400 row of the stop whose long1 equals the item id; the first match or null.
        TransactionDTO transactionDTO = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("stopDto_id", stopDTOID);
            where.eq("long1", itemID);
            where.eq("type", 400);
            where.and(3);
            transactionDTO = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Retrieves the delivery/pickup transaction for the specified ConsumPointDTO if it has been made
     */
    public TransactionDTO getTransactionsForConsPoint(long stopDTOID, int transactionType, long itemID) {
        // General form of getDeliveryPickupTransForProduct, with the transaction type supplied by
        // the caller.
        TransactionDTO transactionDTO = null;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("stopDto_id", stopDTOID);
            where.eq("type", transactionType);
            where.eq("long1", itemID);
            where.and(3);
            transactionDTO = queryBuilder.queryForFirst();

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Retrieves all the transactions that are ready to export
     */
    public List<TransactionDTO> getAllTransForRoutesReadyToExport() {
        // Route -1 and ALL_TYPES skip those clauses, so status = 1 is the single clause, applied
        // across every route.
        return getAllTransactionsForRoute(-1, ALL_TYPES, 1);
    }

    /**
     * Retrieves list of TransactionsDTO for Scan Abuse or Delivery Scan type
     *
     * @param transactionType -> Scan Abuse(806) or Delivery Scan(808)
     * @param ignoreWearer    -> whether to ignore the wearer from select clause
     * @return TransactionDTO list
     */
    public List<TransactionDTO> getScannedGarmentsForTransactionType(int transactionType, boolean ignoreWearer) {
        // Passing -1 as the wearer inventory id makes the overload drop that filter.
        return getScannedGarmentsForTransactionType(transactionType, -1L, ignoreWearer);
    }

    /**
     * Retrieves list of TransactionsDTO for Scan Abuse or Delivery Scan type
     *
     * @param transactionType The transaction type of the scan
     * @param wearerInvID     The wearer inventory ID
     * @param ignoreWearer    Whether to ignore the wearer from select clause
     * @return TransactionDTO list
     */
    public List<TransactionDTO> getScannedGarmentsForTransactionType(int transactionType, long wearerInvID, boolean ignoreWearer) {
        List<TransactionDTO> transactionDTOList = new ArrayList<TransactionDTO>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();

            // Type 803 rows are matched by the current customer and every other type by the
            // current stop. Either way this is one clause, and the type clause makes two.
            if (transactionType == 803) {
                where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());
            } else {
                where.eq("stopDto_id", RouteAssistantApp.getCurrentStopID());
            }
            where.eq("type", transactionType);

            // Two clauses so far; each optional filter below adds one. Example: current wearer 7
            // that is not ignored, plus wearerInvID 42, gives and(4). The current wearer being -1
            // also skips the wearer clause.
            int argCounter = 2;
            if (RouteAssistantApp.getCurrentWearerID() != -1 && !ignoreWearer) {
                where.eq("wearerDto_id", RouteAssistantApp.getCurrentWearerID());
                argCounter++;
            }

            if (wearerInvID != -1L) {
                where.eq("wearerinvDto_id", wearerInvID);
                argCounter++;
            }
            where.and(argCounter);

            // For 803, rows are ordered by long1 ascending first, with newest creationTimestamp as
            // the tie-breaker. Other types are ordered by newest creationTimestamp only.
            if (transactionType == 803) {
                queryBuilder.orderBy("long1", true);
            }
            queryBuilder.orderBy("creationTimestamp", false);
            transactionDTOList = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e.getMessage(), e);
        }
        return transactionDTOList;
    }

    /**
     * Retrieves the sum of TransactionDTO. There transactions are LOSS_JOB_NOW (full credit for invoice line and ordered quantity invoice line)
     *
     * @param invoiceId         Invoice ID
     * @param invoiceLineID     Invoice Line ID
     * @param transactionType desired transaction type
     * @return the sum or 0
     */
    public double getOldAdjustmentAmountForLoss(long invoiceId, long invoiceLineID, int transactionType) {
        double adjustmentAmount = 0;

        try {
            // SUM over no matching rows returns one row holding NULL. The null check then leaves
            // the result at 0 instead of failing to parse.
            final String queryStr =
                    "select sum(t.double1)\n" +
                            "from TransactionDTO t\n" +
                            "where t.type = ?\n" +
                            "and t.invoiceDto_id = ?\n" +
                            "and t.invoiceLineDto_id = ?";

            // The arguments bind in order: transaction type, invoice id, invoice line id.
            final GenericRawResults<String[]> rawResults = this.queryRaw(queryStr, String.valueOf(transactionType), String.valueOf(invoiceId), String.valueOf(invoiceLineID));
            for (String[] row : rawResults.getResults()) {
                String amount = row[0];
                if (amount != null) {
                    adjustmentAmount = Double.parseDouble(amount);
                }
            }
        } catch (Exception e) {
            RaLog.e(TAG, e.getMessage(), e);
        }
        return adjustmentAmount;
    }

    /**
     * This method is used to fetch all wearer transactions associated for dropdown
     * scroll for the wearers and transaction type defined.
     *
     * @param wearerID
     * @param transactionType
     */
    public List<TransactionDTO> getAllWearerTransactionsByTransactionType(long wearerID, int transactionType) {
        // Returns null on failure and an empty list when nothing matches.
        List<TransactionDTO> transactions = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerDto_id", wearerID);
            where.eq("type", transactionType);
            where.and(2);
            transactions = queryBuilder.query();

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Checks whether a transaction is created for specific invoice line and type.
     *
     * @param invoiceLineId  invoice line id to be checked
     * @param transactionType the transaction type to check for
     * @return true if an adjust transaction is found, false otherwise
     */

    public boolean existsAdjustmentTransactionForType(long invoiceLineId, int transactionType) {
        // True whenever getAdjustmentTransactionForType finds a row. A failed query also ends up
        // as false here.
        TransactionDTO resultTransaction = getAdjustmentTransactionForType(invoiceLineId, transactionType);
        return resultTransaction != null;
    }

    /**
     * Returns an adjustment transaction for a specific invoice line and type
     *
     * @param invoiceLineId  invoice line id to be checked
     * @param transactionType the transaction type to check for
     * @return the adjust transaction if found, null otherwise
     */
    public TransactionDTO getAdjustmentTransactionForType(long invoiceLineId, int transactionType) {
        // Returns the first row with this invoice line and type, in no set order. Null means
        // either that none exists or that the query failed.
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().
                    eq("invoiceLineDto_id", invoiceLineId).and().
                    eq("type", transactionType);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Delete the sign transaction (type 207) for the passed stop
     */
    public void deleteStopSignatureTransactionIfExists(long stopId) {
        // The manager is taken from DatabaseHelper rather than this instance, so both the lookup
        // and the delete go through the one it holds.
        TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
        // Looks up the newest type 207 row of the stop in any route (route -1) and deletes that
        // single row; older 207 rows for the stop remain.
        TransactionDTO stopSignTransaction = transactionDBManager.getStopTransactionByType(stopId, 207);
        if (stopSignTransaction != null) {
            transactionDBManager.delete(stopSignTransaction);
        }
    }

    /**
     * Check if the Soil Scan Transaction is already created for particular wearer inventory
     *
     * @param uniqueTagCode,    unique code that is printed on the label and scanned in soil scan process
     * @return true if the transaction is found, false otherwise
     */
    public boolean existsSoilScanTransaction(String uniqueTagCode) {
        try {
            boolean result = false;
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 803);
            where.and().eq("string1", uniqueTagCode);
            // The route clause is added only when a current route is set. Without one, the tag
            // code is checked across all routes.
            if (RouteAssistantApp.getCurrentRouteID() != -1) {
                where.and().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());
            }
            where.query();

            // A row found means this tag code already has a type 803 transaction in scope. A
            // failure returns false.
            TransactionDTO transactionDTO = queryBuilder.queryForFirst();

            if (transactionDTO != null) {
                result = true;
            }

            return result;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Get all the Pool Item Transactions for the stop
     *
     * @param currentStop
     * @return Number of  POOL_ITEM_SOIL_SCAN transactions in the current stop(Soil scans)
     */
    public int getNumberOfSoilScanTransactions(StopDTO currentStop) {
        int nrOfScannedTransactions = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("stopDto_id", currentStop.getId());
            where.and().eq("type", 803);
            // Counts the stop's type 803 rows with COUNT, then narrows the long result to int.
            nrOfScannedTransactions = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return nrOfScannedTransactions;
    }

    /**
     * Get all the Pool Item Transactions and their counting per customerID
     *
     * @return Number of  POOL_ITEM_SOIL_SCAN transactions per customer(Pool Items)
     */
    public int getNumberOfSoilScanTransactionsForPoolItems() {
        int nrOfScannedTransactions = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Counts, for the whole customer, the type 803 rows that have both wearerID and
            // wearerInvID set; rows missing either are not counted.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());
            where.and().eq("type", 803);
            where.and().isNotNull("wearerID");
            where.and().isNotNull("wearerInvID");
            nrOfScannedTransactions = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return nrOfScannedTransactions;
    }

    /**
     * Get all the Pool Item Delivery Transactions per stop
     *
     * @return Number of delivery scan (808) transactions per customer and stop (Pool Items)
     */
    public int getNumberOfDeliveryScanTransactionsForPoolItems() {
        int nrOfScannedTransactions = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Like the pool item soil scan count, but for type 808, and also limited to the
            // current stop.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());
            where.and().eq("stopDto_id", RouteAssistantApp.getCurrentStopID());
            where.and().eq("type", 808);
            where.and().isNotNull("wearerID");
            where.and().isNotNull("wearerInvID");
            nrOfScannedTransactions = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return nrOfScannedTransactions;
    }


    /**
     * Computes the cash delay amount for the COD invoices
     * double1 is open amount - amount paid + tax paid
     * double2 is the amount paid
     */
    public double computeCashDelayAmountForCODPerRoute(long routeDTOID) {
        double result = 0;
        try {
            QueryBuilder<InvoiceDTO, Long> subQueryInvoiceBuilder = DatabaseHelper.getInstance().getInvoiceDbMgr().queryBuilder();
            Where<InvoiceDTO, Long> invoiceWhere = subQueryInvoiceBuilder.where();
            invoiceWhere.eq("paymentType", 1);

            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Each type 700 row contributes double1 minus double2. Example: rows (100, 60) and
            // (50, 50) give 40 + 0 = 40, which is then rounded to the amount decimals.
            String sum_column = "SUM(double1 - double2) AS total";
            queryBuilder.selectRaw(sum_column);
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("routeDto_id", routeDTOID).and();
            where.eq("type", 700);

            // The join limits the rows to those whose invoice has paymentType 1, the same
            // restriction as in computeAdjustmentAmountForCODPerRoute.
            queryBuilder.join(subQueryInvoiceBuilder);

            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            result = getDoubleValueFromGenericRawResultsDouble(rawResults);
            result = Utils.round(result, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the list of the return garment transactions for the specified wearer inventory
     *
     * @param wearerInventoryDTO The wearer inventory
     */
    public List<TransactionDTO> getAllReturnGarmentTransactionsForWearerInventoryID(WearerInventoryDTO wearerInventoryDTO) {
        // A null inventory returns an empty list without running a query.
        if (wearerInventoryDTO == null) {
            return new ArrayList<>();
        }
        List<TransactionDTO> transactions = null;

        try {
            // Matches type 804 rows linked to the inventory's database id through wearerinvDto_id.
            // Returns null if the query fails.
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 804)
                    .and().eq("wearerinvDto_id", wearerInventoryDTO.getId());
            transactions = queryBuilder.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;

    }

    /**
     * Cancels the return garment transactions for this wearer inventory
     *
     * @param wearerInventoryDTO The wearer inventory
     */
    public void cancelReturnGarmentTransactionsIfExist(WearerInventoryDTO wearerInventoryDTO) {
        // Finds the inventory's 804 rows and hands the list to ScanReturnItemProcess to cancel. A
        // null inventory produces an empty list.
        List<TransactionDTO> transactionDTOList = getAllReturnGarmentTransactionsForWearerInventoryID(wearerInventoryDTO);
        new ScanReturnItemProcess().cancelReturnItemTransactionFromList(transactionDTOList);
    }

    /**
     * Checks existence of a wearer inventory transaction
     *
     * @param wearerInventoryID The inventory item id
     * @return true if one of transaction types (301, 303, 305, 304, 306, 312) is found
     */
    public boolean existsInventoryTransaction(long wearerInventoryID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // The six type tests joined by or() form one clause, and and(2) joins it with the
            // wearerInvID clause. wearerInvID is compared with the passed value as given.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerInvID", wearerInventoryID);
            where.eq("type", 301).or().eq("type", 303)
                    .or().eq("type", 305)
                    .or().eq("type", 304)
                    .or().eq("type", 306)
                    .or().eq("type", 312);
            where.and(2);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();

            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Checks existence of a wearer inventory transaction that triggers billing when max is reached:
     *
     * @param wearerInventoryID The inventory item id
     * @return true if one of transaction types (301, 303, 305, 304) is found
     */
    public boolean existsInventoryTransactionThatShouldBillOnMax(long wearerInventoryID) {
        // Loads the inventory by database id and asks for 301, 303, 305 and 304 rows with
        // notExportedIncluded false, so exported rows count as well.
        WearerInventoryDTO wearerInventoryDTO = DatabaseHelper.getInstance().getWearerInventoryDBMgr().queryForId(wearerInventoryID);

        List<TransactionDTO> result = getTransactionsForWearerInventoryByType(wearerInventoryDTO, false,
                301,
                303,
                305
                , 304);
        return result != null && !result.isEmpty();
    }

    /**
     * gets the transactions done for the wearer inventory
     *
     * @param wearerInventoryDTO The wearer inventory
     * @param transactionTypes   The transaction types to get
     */
    public List<TransactionDTO> getTransactionsForWearerInventoryByType(WearerInventoryDTO wearerInventoryDTO, int... transactionTypes) {
        // Defaults notExportedIncluded to true, so only rows with no exportedTimestamp are
        // returned.
        return getTransactionsForWearerInventoryByType(wearerInventoryDTO, true, transactionTypes);
    }

    /**
     * gets the transactions done for the wearer inventory
     *
     * @param wearerInventoryDTO   The wearer inventory
     * @param notExportedIncluded  Check for exported transactions
     * @param transactionType The transaction type to get
     */
    public List<TransactionDTO> getTransactionsForWearerInventoryByType(
            WearerInventoryDTO wearerInventoryDTO, boolean notExportedIncluded, int... transactionType) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Compares the inventory's wearerInventoryID value against the wearerInvID column, not
            // its database id. A null inventory reaches the catch and yields an empty list.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerInvID", wearerInventoryDTO.getWearerInventoryID());
            where.in("type", Arrays.stream(transactionType).boxed().collect(Collectors.toList()));
            // When true, this adds exportedTimestamp IS NULL as a third clause; when false, only
            // inventory and type are joined.
            if(notExportedIncluded) {
                where.isNull("exportedTimestamp");
                where.and(3);
            } else {
                where.and(2);
            }
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * gets the transactions done for the wearer inventory
     *
     * @param wearerInventoryDTO The wearer inventory
     * @param transactionType    The transaction type to get
     */
    public TransactionDTO getTransactionForWearerInventoryByType(WearerInventoryDTO wearerInventoryDTO, int transactionType) {
        // With a single int argument, overload resolution picks the varargs method without the
        // boolean, so exported rows are excluded. Returns the first row or null.
        List<TransactionDTO> transactionDTOs = getTransactionsForWearerInventoryByType(wearerInventoryDTO, transactionType);
        if (transactionDTOs != null && !transactionDTOs.isEmpty()) {
            return transactionDTOs.get(0);
        } else {
            return null;
        }
    }

    /**
     * gets the transactions done for the wearer inventory
     *
     * @param wearerInventoryID The wearer inventory ID
     * @param transactionType   The transaction type to get
     */
    public TransactionDTO getTransactionForWearerInventoryIdByType(long wearerInventoryID, int transactionType) {
        // Loads the inventory by database id and delegates; the lookup itself then uses the loaded
        // inventory's wearerInventoryID.
        WearerInventoryDTO wearerInventoryDTO = DatabaseHelper.getInstance().getWearerInventoryDBMgr().queryForId(wearerInventoryID);
        return getTransactionForWearerInventoryByType(wearerInventoryDTO, transactionType);
    }

    /**
     * Returns true if there are any transactions of type 703/704/804 for the current wearer
     */
    public boolean existsRTSTransactions(long wearerID) {
        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Types 703, 704 and 804 form one OR clause, which and(2) joins with the wearer
            // clause.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerDto_id", wearerID);
            where.eq("type", 703).or().eq("type", 704).or().eq("type", 804);
            where.and(2);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();

            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    public TransactionDTO getSoilCountTransaction(Long soilTicketID) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 403 row of the current stop whose long1 holds the soil ticket id; null when
            // none is found or the query fails.
            queryBuilder.where().
                    eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).
                    and().eq("long1", soilTicketID).
                    and().eq("type", 403);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Deletes the transaction given the wearer id and transaction type
     *
     * @param wearerID
     * @param type
     */
    public void deleteTransactionForWearerIDAndTransactionType(long wearerID, long type) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Deletes every matching row; the long type value is compared with the type column.
            deleteBuilder.where().eq("wearerDto_id", wearerID).and().eq("type", type);
            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Retrieves the transactions for a specific customer and type
     *
     * @param type
     */
    public List<TransactionDTO> getTransactionsForCustomerByType(int type) {
        QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
        List<TransactionDTO> transactions = null;
        try {
            // The current customer's rows of this type across all routes and stops. Returns null
            // on failure.
            queryBuilder.where()
                    .eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and()
                    .eq("type", type);
            transactions = queryBuilder.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Returns the first Email transaction created for the specific invoice ID, regardless of status
     *
     * @param invoiceID
     * @return
     */
    public TransactionDTO getEmailTransactionByOpenInvoiceID(long invoiceID) {
        QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
        TransactionDTO transactionDTO = null;
        try {
            // Type 751 row of the current customer whose long1 holds the invoice id, in any
            // status; the first match or null.
            queryBuilder.where()
                    .eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and()
                    .eq("type", 751)
                    .and()
                    .eq("long1", invoiceID);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Returns true if there is at least one Email OPEN_INVOICE transaction with the specific
     * status
     *
     * @param status
     * @return
     */
    public boolean existSentEmailTransactionWithStatus(int status) {
        QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
        TransactionDTO transactionDTO = null;
        try {
            // True when the current customer has at least one type 751 row with the given status.
            queryBuilder.where()
                    .eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and()
                    .eq("type", 751)
                    .and()
                    .eq("status", status);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO != null;
    }

    /**
     * Returns the first Email OPEN_INVOICE transaction with the specific ID and status
     *
     * @param invoiceID
     * @param status
     * @return
     */
    public TransactionDTO getEmailTransactionWithStatusForID(long invoiceID, int status) {
        QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
        TransactionDTO transactionDTO = null;
        try {
            // Combines the invoice id in long1 with the status filter for the current customer's
            // type 751 rows.
            queryBuilder.where()
                    .eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and()
                    .eq("type", 751)
                    .and()
                    .eq("long1", invoiceID)
                    .and()
                    .eq("status", status);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Returns the first Email transaction for statement, with the specific ID
     *
     * @param statementID
     * @return
     */
    public TransactionDTO getEmailStatementTransaction(long statementID) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 750 rows are matched with the statement id in the invoice_id column, scoped to
            // the current customer.
            queryBuilder.where().eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and().eq("invoice_id", statementID)
                    .and().eq("type", 750);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Returns the first Apply payment transaction created for the specific invoice ID, regardless of status
     *
     * @param invoiceID
     * @return
     */
    public TransactionDTO getApplyPaymentTransactionByOpenInvoiceID(long invoiceID) {
        QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
        TransactionDTO transactionDTO = null;
        try {
            // Type 752 row of the current customer whose long1 holds the invoice id, in any
            // status.
            queryBuilder.where()
                    .eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and()
                    .eq("type", 752)
                    .and()
                    .eq("long1", invoiceID);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Delete all transactions for specific invoice and type.
     *
     * @param invoiceID
     * @param transactionType
     */
    public void deleteInvoiceTransactionByType(long invoiceID, int transactionType) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Removes every row of the invoice with this type in one DELETE.
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("invoiceDto_id", invoiceID);
            where.and();
            where.eq("type", transactionType);
            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Get one delivery or pick up transaction for specific routeID, stopID and type
     *
     * @param routeID
     * @param stopID
     * @param firstType
     * @param lastType
     * @return
     */
    public TransactionDTO getTransactionByRouteStop(long routeID, long stopID, final long firstType, final long lastType) {
        TransactionDTO transactionDTO = null;
        try {
            // The IN list holds just firstType and lastType, so only those two exact type values
            // match. The stop is compared on the stop_id column.
            transactionDTO = queryBuilder().where()
                    .eq("routeDto_id", routeID)
                    .and()
                    .eq("stop_id", stopID)
                    .and()
                    .in("type", firstType, lastType)
                    .queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Retrieves the transaction for the specified customer product if it has been made
     */
    public TransactionDTO getTransactionForCustomerProduct(long customerProductId) {
        // Rows arrive sorted by type ascending, so this returns the lowest-typed transaction of
        // the product, or null when there is none.
        List<TransactionDTO> transactions = getTransactionsForCustomerProduct(customerProductId);
        return transactions.isEmpty() ? null : transactions.get(0);
    }

    /**
     * Retrieves the transaction for the specified customer product if it is for renewal, edit, remove
     */
    public TransactionDTO getTransactionForCustomerProductForContracts(long customerProductId) {
        List<TransactionDTO> transactions = getTransactionsForCustomerProduct(customerProductId);
        // Keeps types 500 through 598. Because the list is sorted by type, the lowest type in that
        // range is returned.
        return transactions.stream().filter(p -> p.getType() >= 500 && p.getType() < 599).findFirst().orElse(null);
    }

    /**
     * Retrieves the transactions for the specified customer product if it has been made
     */
    public List<TransactionDTO> getTransactionsForCustomerProduct(long customerProductId) {
        // Starts empty, so a failed query returns an empty list. Rows are sorted by type
        // ascending, which the single-row helpers above rely on.
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("customerProduct_id", String.valueOf(customerProductId));
            queryBuilder.orderBy("type", true);
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves the transactions for the specified customer product
     */
    public List<TransactionDTO> getTransactionsForCustomerProductAndType(long customerProductId, int type) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // All of the product's rows with the given type. Returns an empty list on failure.
            queryBuilder.where().eq("customerProduct_id", String.valueOf(customerProductId)).and().eq("type", type);
            queryBuilder.orderBy("type", true);
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Checks  if a transaction is done for the customer product
     */
    public boolean existsTransactionsForCustomerProduct(long customerProductId) {
        // Relies on getTransactionForCustomerProduct: any linked row of any type makes this true.
        return getTransactionForCustomerProduct(customerProductId) != null;
    }

    /**
     * Get transaction for a consumption point product
     *
     * @param cppId consumption point product id
     * @return transaction or null
     */
    public TransactionDTO getTransactionForConsPointProduct(long cppId) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Returns the first transaction of any type linked to the consumption point product,
            // in no set order.
            queryBuilder.where().eq("consumpPointProdDto_id", String.valueOf(cppId));
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Check if there is transaction for a consumption point product
     *
     * @param cppId consumption point product id
     * @return true if there is a transaction or false otherwise
     */
    public boolean existsTransactionsForConsPointProduct(long cppId) {
        return getTransactionForConsPointProduct(cppId) != null;
    }

    /**
     * Get all transactions for specific consumption point product
     *
     * @param cppId consumption point product id
     * @return list of transactions
     */
    public List<TransactionDTO> getTransactionsForConsPointProduct(long cppId) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Returns every transaction of any type for the consumption point product; empty on
            // failure.
            queryBuilder.where().eq("consumpPointProdDto_id", String.valueOf(cppId));
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves the transaction for a specific customer product ID and type of change e.g. add, discontinue, flip,
     * etc.
     */
    public TransactionDTO getTransactionForChange(long customerProdId, long changeType) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Matches on the change type stored in long4, not on the transaction type column.
            queryBuilder.where().eq("customerProduct_id", String.valueOf(customerProdId)).
                    and().eq("long4", changeType);
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Get one delivery or pick up transaction for specific ConsumpPointProdDTO and delivery date
     *
     * @param itemID
     * @param deliveryDateLong
     * @return
     */
    public TransactionDTO getTransactionForConsPointProdAndDay(long itemID, long deliveryDateLong) {
        TransactionDTO freqDeliveryTransaction = null;
        try {
            // long6 holds the delivery date as a long. Both values are passed as strings to the
            // where clause.
            freqDeliveryTransaction = queryBuilder().where().eq("consumpPointProdDto_id", String.valueOf(itemID)).
                    and().eq("long6", String.valueOf(deliveryDateLong)).queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return freqDeliveryTransaction;
    }

    /**
     * Retrieves the transaction for a specific customer product and type
     */
    public TransactionDTO getTransactionForCustomerProductAndType(long customerProdId, int type) {
        // On failure the list stays empty, which gives null; otherwise the first of the matches
        // sorted by type is returned.
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("customerProduct_id", String.valueOf(customerProdId)).and().eq("type", type);
            queryBuilder.orderBy("type", true);
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return !transactions.isEmpty() ? transactions.get(0) : null;
    }

    /**
     * Retrieves the type of transaction for a customer product
     */
    public int getTransactionTypeForCustomerProduct(long customerProdId) {
        boolean hasPause = false;
        boolean hasRestart = false;
        // Rows are visited in ascending type order. Types 500, 501, 504 and 507 end the scan at
        // once and return their own value; 505 and 506 only set flags.
        for (TransactionDTO transactionDTO : DatabaseHelper.getInstance().getTransactionDBManager().getTransactionsForCustomerProduct(customerProdId)) {
            switch (transactionDTO.getType()) {
                case 500:
                case 501:
                case 504:
                case 507: {
                    return transactionDTO.getType();
                }
                case 505:
                    hasPause = true;
                    break;
                case 506:
                    hasRestart = true;
                    break;
                default: // nothing
            }
        }
        // Pause plus restart maps to 507. Example: rows 505 and 506 return 507; a 505 row alone
        // returns 505.
        if (hasPause && hasRestart) {
            return 507;
        }
        if (hasPause) {
            return 505;
        }
        // A restart alone returns 507 when other consumption points of the product have no
        // transaction, otherwise 506. No relevant rows at all give 0.
        if (hasRestart) {
            if (DatabaseHelper.getInstance().getConsumpPointProdDBManager()
                    .existsOtherConsumptionPointsWithoutTransaction(customerProdId)) {
                return 507;
            } else {
                return 506;
            }
        }
        return 0;
    }

    public TransactionDTO getLatestTransactionByType(long routeDTOID, int type) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Newest row by creationTimestamp among the route's rows of the given type.
            queryBuilder.where().eq("routeDto_id", routeDTOID).and().eq("type", type);
            queryBuilder.orderBy("creationTimestamp", false);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Is there any transaction just for edit and exchange for the selected WearerInventoryDTO item.
     *
     * @param wearerInventoryID - the wearer inventory item ID
     * @return true if a type 305 or 304 transaction exists for the item, false otherwise
     */
    public boolean existsInventoryTransactionsForExchange(long wearerInventoryID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 305 and 304 rows matched on the wearerInvID column; any match gives true.
            queryBuilder.where().eq("wearerInvID", wearerInventoryID).
                    and().in("type", 305, 304);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Is there any type 306 transaction just for the selected WearerInventoryDTO item.
     *
     * @param wearerInventoryID - the wearer inventory item ID
     * @return true if such a transaction exists, false otherwise
     */
    public boolean existsInventoryTransactionsForDecrease(long wearerInventoryID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 306 rows matched on the wearerInvID column; any match gives true.
            queryBuilder.where().eq("wearerInvID", wearerInventoryID).
                    and().eq("type", 306);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Get one transaction for specific Id_code
     *
     * @param id_code
     * @param type
     * @return
     */
    public TransactionDTO getCurrentTransactionTypeForIdCode(String id_code, int type) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Passes RouteAssistantApp's current stop object to the stopDto_id clause, then
            // matches type and the code in string1.
            queryBuilder.where()
                    .eq("stopDto_id", RouteAssistantApp.getCurrentStop())
                    .and().eq("type", type)
                    .and().eq("string1", id_code).query();
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the transaction for specific ID code and wearer inventory
     *
     * @param idCode
     * @param transactionType
     * @param wearerInventoryID
     * @return
     */
    public TransactionDTO getCurrentTransactionTypeForIdCodeAndWearerInventory(String idCode, int transactionType, long wearerInventoryID) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Adds a wearerInvID match to the filter used by getCurrentTransactionTypeForIdCode.
            queryBuilder.where()
                    .eq("stopDto_id", RouteAssistantApp.getCurrentStop())
                    .and().eq("type", transactionType)
                    .and().eq("string1", idCode)
                    .and().eq("wearerInvID", wearerInventoryID).query();
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns true if transactions already exists for this code and transactionType
     *
     * @param id_code - the id
     * @param isReturn - true if return transaction false if scanned transaction should be checked
     * @return
     */
    public boolean hasAlreadyBeenScanned(String id_code, boolean isReturn) {
        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Checks string1 against type 804 when isReturn is true and type 801 otherwise, across
            // all stops and routes.
            queryBuilder.where()
                    .eq("string1", id_code)
                    .and().eq("type", isReturn ? 804 : 801);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Any existing transaction that might have been performed on Standard Schedule consumption pont  for this frequency.
     * NOTE: The existing transactions should be for other consumption points than the current one.
     *
     * @param conspointProd, the current item
     * @return the status
     */
    public boolean existsTransactionForDifCPPSameFrequency(ConsumpPointProdDTO conspointProd) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> driverQueryBuilder = queryBuilder();

            // The sub-builder selects the other consumption point products that have the same
            // consumption point and customer product, leaving this item out by id. The join keeps
            // transactions linked to those rows.
            QueryBuilder<ConsumpPointProdDTO, Long> subQueryBuilder = DatabaseHelper.getInstance().getConsumpPointProdDBManager().queryBuilder();
            Where<ConsumpPointProdDTO, Long> subQueryBuilderWhere = subQueryBuilder.where();
            subQueryBuilderWhere.eq("consumptionPoint_id", conspointProd.getConsumptionPoint()).
                    and().eq("customerProduct_id", conspointProd.getCustomerProduct()).
                    and().ne("id", conspointProd.getId());


            // The transaction's long9 must equal this item's delivery frequency; any joined match
            // sets the result to true.
            Where<TransactionDTO, Long> where = driverQueryBuilder.where();
            where.eq("long9", conspointProd.getDeliveryFreq());
            driverQueryBuilder.join(subQueryBuilder);

            if (driverQueryBuilder.queryForFirst() != null) {
                result = true;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Check if the Smart Barcode Label should be printed or not. This behavior is determined from the
     * existing WearerInv that are associated to their wearers and that are NOT linked to
     * transactions of type 301, 303, 304 or 305.
     *
     * @param wearerID, the wearer
     * @return the status
     */
    public boolean hasAnyActiveWearerInventoriesForSmartBarcode(long wearerID) {

        boolean result = false;
        try {
            // Counts the wearer's inventories that have no 301, 303, 304 or 305 transaction. The
            // result is true when that count is above 0.
            String query = "select count(1)\n" +
                    "  from WEARERINVENTORYDTO WI\n" +
                    "  join WEARERDTO W\n" +
                    "    on WI.WEARERDTO_ID = W.ID\n" +
                    "   and WI.ID not in (select WI.ID\n" +
                    "                       from TRANSACTIONDTO T\n" +
                    "                      where WI.ID = T.WEARERINVDTO_ID\n" +
                    "                        and T.TYPE in (?, ?, ?, ?))\n" +
                    " where W.ID = ?\n";
            // The arguments bind in order: the four types, then the wearer id.
            GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(301),
                    String.valueOf(303),
                    String.valueOf(304),
                    String.valueOf(305),
                    String.valueOf(wearerID));

            // COUNT returns exactly one row; the loop reads it once and breaks.
            for (String[] row : rawResults.getResults()) {
                if (Long.parseLong(row[0]) > 0) {
                    result = true;
                }
                break;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Any existing transaction that might have been performed for the wearer and that is of type 801.
     *
     * @param wearerID, the wearer
     * @return the status
     */
    public boolean existsGarmentReplaceTransactionForQuitedWearer(long wearerID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Compares the wearerID column, not wearerDto_id, with the passed id, for type 801.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerID", wearerID).
                    and().eq("type", 801);
            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Delete all transactions for a specific wearer
     *
     * @param wearerID        ,the wearer id
     * @param transactionType transactionType
     */
    public void cancelTransactionForWearerIDAndTransactionType(final long wearerID, final long transactionType) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Matches the wearerID column, whereas deleteTransactionForWearerIDAndTransactionType
            // matches wearerDto_id.
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("wearerID", wearerID);
            where.and();
            where.eq("type", transactionType);
            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Delete all transactions for a specific wearer inventory
     *
     * @param wearerInvId
     * @param customerProductId
     * @param transactionType
     */
    public void cancelTransactionForWearerInventoryIDAndTransactionType(final long wearerInvId, final long customerProductId, final long transactionType) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Deletes rows that match all three: wearerInvID, customer product and type.
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("wearerInvID", wearerInvId);
            where.and().eq("customerProduct_id", customerProductId);
            where.and().eq("type", transactionType);
            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * get transactions of multiple types for current stop
     */
    public List<TransactionDTO> getAllTransactionTypesForStop(Object... transactionTypes) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // The types are Object varargs passed straight to IN, scoped to the current route and
            // stop. Returns an empty list on failure.
            queryBuilder.where().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID()).
                    and().eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).
                    and().in("type", transactionTypes);
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Checks whether a soil count (403) transaction exists for a specific soil ticket
     */
    public boolean existsSoilCountPerSoilTicketTransaction(Long soilTicketID) {
        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Unlike getSoilCountTransaction, this ignores the stop: any type 403 row for the
            // ticket counts.
            queryBuilder.where().
                    eq("long1", soilTicketID).
                    and().eq("type", 403).query();
            if (queryBuilder.queryForFirst() != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Computes the travel minutes for the current stop based on the previous stop (UNDELIVERABLE, |DEPART | START_ROUTE)
     */
    public long getTravelMinutes(long routeUzID, LocalDateTime timestamp) {

        // Fallback starting point. It is replaced by the longDate1 of the last 201 or 202 row, or,
        // when there is none, by the first type 100 row of the route.
        LocalDateTime lastObjectLocalDateTime = ABSDateUtils.getLocalDateTime();

        // get the most recent stop transaction in route for specified event (Undeliverable | Depart)
        TransactionDTO transactionDTO = getMostRecentUndeliverableOrDepartStopTrans(routeUzID);
        if (transactionDTO == null) {
            //if not existing fetch previous transaction with type START_ROUTE for the current route
            TransactionDTO startTransactionDTO = getFirstRouteTransactionByType(routeUzID, 100);
            if (startTransactionDTO != null) {
                lastObjectLocalDateTime = ABSDateUtils.fromLongToLocalDateTime(startTransactionDTO.getLongDate1());
            }
        } else {
            lastObjectLocalDateTime = ABSDateUtils.fromLongToLocalDateTime(transactionDTO.getLongDate1());
        }

        // Both ends are truncated to whole minutes before counting. Example: a previous event at
        // 10:05:50 and a timestamp of 10:20:10 become 10:05 and 10:20, giving 15. An earlier
        // timestamp gives a negative number, and a null previous time gives 0.
        return (lastObjectLocalDateTime != null) ? lastObjectLocalDateTime.
                truncatedTo(ChronoUnit.MINUTES).
                until(timestamp.truncatedTo(ChronoUnit.MINUTES), ChronoUnit.MINUTES) : 0;
    }

    public boolean existsSpecificWearerTransferTransactionsForActiveWearer(long wearerDTOID) {
        boolean result = false;

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            //general where statement
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("wearerDto_id", wearerDTOID).and().ne("type", 803).and().ne("type", 800);

            // Sub-query builder for the WEARER.
            QueryBuilder<WearerDTO, Long> wearerSubQueryBuilder = DatabaseHelper.getInstance().getWearerDBMgr().queryBuilder();
            Where<WearerDTO, Long> wearerSubQueryBuilderWhere = wearerSubQueryBuilder.where();
            // gt on dateInactive against today's date as a long keeps only wearers whose inactive
            // date is still in the future.
            wearerSubQueryBuilderWhere.eq("id", wearerDTOID).and().gt("dateInactive", ABSDateUtils.getLocalDateLong());

            // JOINING PART
            queryBuilder.join(wearerSubQueryBuilder);

            TransactionDTO obj = queryBuilder.queryForFirst();
            if (obj != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Cancels the transfer wearer (350) transactions for the current wearer
     */
    public void cancelTransferWearerTrans() {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    () -> {
                        // Uses the current wearer id. The wearer's type 350 rows are deleted and
                        // the wearer is reloaded, all inside one database transaction.
                        WearerDTO transferWearer = DatabaseHelper.getInstance().getWearerDBMgr().queryForId(RouteAssistantApp.getCurrentWearerID());
                        DatabaseHelper.getInstance().getTransactionDBManager().deleteTransactionForWearerIDAndTransactionType(transferWearer.getId(), 350L);

                        //reset the changes made to the wearer
                        DatabaseHelper.getInstance().getWearerDBMgr().refresh(transferWearer);
                        return null; // result is null because it's not used
                    });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Retrieves the TransactionDTO by wearer and type
     */
    public TransactionDTO getTransactionByTypeForWearer(long wearerID, int type) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // First row of the type for the wearer, matched on wearerDto_id.
            queryBuilder.where().eq("wearerDto_id", wearerID).and().eq("type", type);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Tracks the number of distinct transactions done for WIs
     *
     * @param stopDTO        STOP DTO for the specific STOP_ID
     * @param wearerInventoryDTO Represents the WI for which all the distinct transactions have to be returned
     * @return The count of all the distinct transactions done for the passed WI across multiple occasions
     */
    public int getNumberOfDistinctTransactionsDoneForWiUniqueIDs(StopDTO stopDTO, WearerInventoryDTO wearerInventoryDTO) {

        int distinctCount = 0;
        final GenericRawResults<String[]> rawResults;
        try {
            // Counts distinct string1 values, so repeated scans of the same code count once.
            // Example: three 801 rows and one 804 row all with code X give 1.
            String query = "select count(distinct TDTO.STRING1) as UNIQUETRANS\n" +
                    "  from TRANSACTIONDTO TDTO\n" +
                    " where TDTO.WEARERINVID = ?\n" +
                    "   and TDTO.CUSTOMERID = ?\n" +
                    "   and TDTO.TYPE in (?, ?, ?, ?, ?, ?, ?)\n" +
                    "  and TDTO.STOP_ID = ?";

            // Bind order: wearerInventoryID, customer id, the seven types, then the stop's
            // original id for STOP_ID.
            rawResults = queryRaw(query, String.valueOf(wearerInventoryDTO.getWearerInventoryID()),
                    String.valueOf(wearerInventoryDTO.getCustomerID()),
                    String.valueOf(800),
                    String.valueOf(801),
                    String.valueOf(802),
                    String.valueOf(803),
                    String.valueOf(804),
                    String.valueOf(806),
                    String.valueOf(808),
                    String.valueOf(stopDTO.getOriginalID()));

            for (String[] result : rawResults.getResults()) {
                if (result[0] != null) {
                    distinctCount = Integer.parseInt(result[0]);
                }
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return distinctCount;
    }

    /**
     * Retrieves all the transactions which belong to a passed invoice and tax type
     *
     * @param invoiceID , the invoice id
     * @param taxType , the tax type
     * @return the list
     */
    public ArrayList<TransactionDTO> getAllTransactionsForInvoiceForVertexTax(long invoiceID, int taxType) {
        ArrayList<TransactionDTO> listContainingRelevantTransactions = null;
        try {
            // Constructing sub query builder for invoice
            QueryBuilder<InvoiceLineDTO, Long> subQueryInvoiceLineBuilder = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryBuilder();
            Where<InvoiceLineDTO, Long> subQueryInvoiceLineWhere = subQueryInvoiceLineBuilder.where();
            subQueryInvoiceLineWhere.eq("invoice_id", invoiceID).
                    and().eq("extend", true).
                    and().eq("taxType", taxType);

            //retrieving the joined data from transaction for which the invoiceline is only of the passed type
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("invoiceDto_id", invoiceID);
            queryBuilder.join(subQueryInvoiceLineBuilder);

            // Same ArrayList cast as getAllTransactionsForInvoice; any failure, including a failed
            // cast, returns null.
            listContainingRelevantTransactions = (ArrayList<TransactionDTO>) queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return listContainingRelevantTransactions;
    }

    /**
     * Is there a matching delivery transaction for the ID_code retrieved from the wearerInv
     *
     * @param idCode, the inventory code
     * @return the status
     */
    public TransactionDTO getDeliveryScanTransactionByIDCode(String idCode) {

        TransactionDTO result = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 808 row of the current customer and route with this code in string1.
            queryBuilder.where().eq("customerID", RouteAssistantApp.getCurrentCustomerID())
                    .and().eq("string1", idCode)
                    .and().eq("type", 808)
                    .and().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());

            result = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the add DeliveryPointImage Transaction
     *
     * @param pointImageDTO, the transaction
     * @return the formed transaction or the existing one
     */
    public TransactionDTO getAddDeliveryImageTransaction(DeliveryPointImageDTO pointImageDTO) {
        TransactionDTO transactionDTO = null;
        try {
            // Matches long1 against the delivery point's id and string1 against the image name,
            // with no type filter.
            transactionDTO = queryBuilder().where()
                    .eq("long1", pointImageDTO.getDeliveryPoint().getDeliveryPointID())
                    .and().eq("string1", pointImageDTO.getImageName()).
                            queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Function that retrieves add deliveryPoint transaction from the received deliveryPointID and imageName
     *
     * @param deliveryPointID, the id
     * @return the form transaction or the existing one
     */
    public TransactionDTO getDeliveryPointImageTransaction(long deliveryPointID, String imageName) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Adds type 221 to the same delivery point id and image name match.
            queryBuilder.where().eq("long1", deliveryPointID).
                    and().eq("string1", imageName).
                    and().eq("type", 221);
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTO;
    }

    /**
     * Retrieves the transaction by identification code, service id and type
     *
     * @param identificationCode, the identification code
     * @param serviceID, the service id
     * @param type, the type
     * @return the first matching transaction or null
     */
    public TransactionDTO retrieveTransactionForServiceAndType(final String identificationCode, final long serviceID, final int type) {
        // A null or empty code returns null without querying.
        if (identificationCode != null && !identificationCode.isEmpty()) {
            try {
                /*criteria*/
                QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
                // index starts at 2 for the code and type clauses. serviceID -1 skips the long1
                // clause, giving and(2).
                int index = 2;
                Where<TransactionDTO, Long> where = queryBuilder.where();
                where.eq("string1", identificationCode);
                where.eq("type", type);
                if (serviceID != -1L) {
                    where.eq("long1", serviceID);
                    index++;
                }
                where.and(index);

                return queryBuilder.queryForFirst();
            } catch (SQLException e) {
                RaLog.e(TAG, e);
            }
        }

        return null;
    }

    /**
     * Retrieves all the transactions of stop that belong to a service and with current status - applies for 850..856
     *
     * @param stopID, the stop ID. Should not pass 0
     * @param status, the status
     * @return the formed list or the existing one
     */
    public List<TransactionDTO> getAllServiceTransactionOfStop(long stopID, int status) {

        List<TransactionDTO> transactions = null;
        try {
            // Types 850..856 inclusive through BETWEEN, for one stop and status. Returns null on
            // failure.
            transactions = queryBuilder().where().eq("stopDto_id", stopID).
                    and().between("type", 850, 856).
                    and().eq("status", status).
                    query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactions;
    }

    /**
     * Updates the status of all the transactions which belong to a service and based on the passed current status
     *
     * @param stopID, the stop ID. Should not pass 0
     * @param currentStatus, the current status
     * @param newStatus, the new status
     */
    public void updateStatusForServiceTransactionsLinkedToStop(long stopID, int currentStatus, int newStatus) {
        // Only rows that currently have currentStatus change.
        // deleteAllTransactionsForStopExceptServerOrigin calls this with 0 changed to -1.
        List<TransactionDTO> transactionDTOS = getAllServiceTransactionOfStop(stopID, currentStatus);
        if (null != transactionDTOS && !transactionDTOS.isEmpty()) {
            ListIterator<TransactionDTO> listIterator = transactionDTOS.listIterator();
            while (listIterator.hasNext()) {
                TransactionDTO next = listIterator.next();
                next.setStatus(newStatus);
            }
        }
        updateListOfRecordsInBatch(transactionDTOS);
    }

    /**
     * Try to delete transaction by customer ID and long16(CUSTOMERSERVICE.ID)
     *
     * @param customerID, the customer ID. Should not pass 0
     * @param serviceID, the service ID
     */
    public void deleteAddOrModifyServiceTransaction(final long serviceID, final long customerID) {
        try {
            /*criteria*/
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("customerID", customerID).and().eq("long16", serviceID);

            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Retrieves all the remaining service transactions necessary for retrieving the replaced installed items. Filters are customerID, type = 851,
     * LONG16(customer service id) and LONG14(old cons point id) NOT NULL/LONG15(old one-off id) NOT NULL
     *
     * @param customerServiceIdList, the list of CUSTOMER-SERVICE id. Should not be empty or nul
     * @return the formed list
     */
    public List<TransactionDTO> getAllRemainingServiceTransactions(List<Long> customerServiceIdList) {

        List<TransactionDTO> transactionDTOList = new ArrayList<TransactionDTO>();
        if (customerServiceIdList != null && !customerServiceIdList.isEmpty()) {
            // The ids are turned into strings for the IN list over long16.
            String[] customerService = new String[customerServiceIdList.size()];
            for (int idx = 0; idx < customerServiceIdList.size(); ++idx) {
                customerService[idx] = String.valueOf(customerServiceIdList.get(idx));
            }

            try {

            /*criteria*/
                QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
                // The resulting condition is customer AND type 851 AND long16 IN list AND (long14
                // IS NOT NULL OR long15 IS NOT NULL); and(2) joins the first three to the OR.
                Where<TransactionDTO, Long> where = queryBuilder.where();
                where.eq("customerID", RouteAssistantApp.getCurrentCustomerID()).and().
                        eq("type", 851).and().
                        in("long16", (Object[]) customerService).
                        or(where.isNotNull("long14"),
                                where.isNotNull("long15"));
                where.and(2);

                List<TransactionDTO> list = queryBuilder.query();
                // A null or empty result keeps the initial empty list.
                if (list != null && !list.isEmpty()) {
                    transactionDTOList = list;
                }
            } catch (Exception e) {
                RaLog.e(TAG, e);
            }
        }

        return transactionDTOList;
    }

    /**
     * Retrieves the installed item replacing transaction based on UIS ID. Filters are type = 851, string1(UIS ID) = passed UIS ID AND LONG16(customerServiceId)
     *
     * @param UISID, the item UIS ID
     * @param customerServiceId, the CUSTOMER-SERVICE id
     * @return the formed transaction or the existing one
     */
    public TransactionDTO retrieveInstallTransactionForUISItem(String UISID, long customerServiceId) {

        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 851).and().eq("long16", customerServiceId);

            // A null or empty UIS ID matches rows whose string1 is null.
            if (UISID == null || "".equals(UISID)) {
                where.and().isNull("string1");
            } else {
                where.and().eq("string1", UISID);
            }

            transactionDTO = queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Retrieves the modify transaction for a specific customer product
     */
    public TransactionDTO getModifyTransactionForCustomerProduct(long customerProductId) {
        // Returns the first type 504 row, in ascending type order, or null.
        for (TransactionDTO transactionDTO : getTransactionsForCustomerProduct(customerProductId)) {
            if (transactionDTO.getType() == 504) {
                return transactionDTO;
            }
        }
        return null;
    }

    /**
     * Deletes the transactions for a specified identification code and type
     */
    public void deleteTransactionsForServiceAndType(final String identificationCode, final int type) {

        try {
            /*criteria*/
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("string1", identificationCode);
            where.and().eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Retrieves the status of the last transaction fora service
     *
     * @param identificationCode, the idensification code
     * @return the status formed or the existing one
     */
    public String getLastStatusForService(String identificationCode) {

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            // The latest row for the code by creationTimestamp decides the returned status string.
            queryBuilder.where().eq("string1", identificationCode);
            queryBuilder.orderBy("creationTimestamp", false);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();

            // Type 851 maps to "6", and 853 or 854 map to "5". Any other type, no transaction and
            // a caught SQLException give "1".
            if (transactionDTO == null) {
                return "1";
            } else if (transactionDTO.getType() == 851) {
                return "6";
            } else if (transactionDTO.getType() == 853 || transactionDTO.getType() == 854) {
                return "5";
            }

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return "1";
    }

    /**
     * Cancels the modify (314) transactions for the passed WearerInventory.
     */
    public void cancelModifyWearerInventoryTrans(final long wearerInventoryID, boolean cancelOnlyNotExportedTransactions) {

        try {
            // Do the cancel transaction process
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    () -> {

                        // Deletes the inventory's type 314 rows inside a database transaction. The
                        // flag limits the delete to rows whose long3 is -1.
                        DatabaseHelper.getInstance().getTransactionDBManager().deleteTransactionForWearerInventoryIDAndTransactionType(wearerInventoryID,
                                314L, cancelOnlyNotExportedTransactions);

                        return null; // result is null because it's not used
                    });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Delete all transactions for a specific wearer inventory
     *
     * @param wearerInventoryID ,the wearerInventory id
     * @param transactionType  ,the transaction type
     * @param notSyncedOnly
     */
    public void deleteTransactionForWearerInventoryIDAndTransactionType(final long wearerInventoryID, final long transactionType, boolean notSyncedOnly) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // The long3 = -1 clause is added only when notSyncedOnly is set; otherwise every row
            // of the inventory with that type is removed.
            Where<TransactionDTO, Long> where = deleteBuilder.where();
            where.eq("wearerinvDto_id", wearerInventoryID);
            where.and();
            where.eq("type", transactionType);
            // Check if delete should be only of the '-1' (non sync'd) transactions
            if (notSyncedOnly) {
                where.and().eq("long3", -1);
            }
            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Checks if a replacement transaction is done for a specific wearer inventory
     *
     * @param wearerInventoryID the wearer inventory id
     * @return true if a replace transaction was done for the wearer inventory
     */
    public boolean existsTransactionForReplace(long wearerInventoryID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 312 rows matched on wearerInvID; any match gives true.
            queryBuilder.where().eq("wearerInvID", wearerInventoryID).
                    and().eq("type", 312);

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Retrieves the transactions for the specified one-off ordering from transactions
     *
     * @param customerProduct - target customer prod
     * @param orderId         - the target order id
     * @param isOneOff        - true if the target order is one-off, false otherwise
     */
    public List<TransactionDTO> getTransactionsOneOffOrdering(CustomerProductDTO customerProduct, long orderId, boolean isOneOff) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            // Type 361 is used for one-off orders and 360 otherwise; long12 holds the order id.
            int type = isOneOff ? 361 : 360;
            where.eq("type", type).and().eq("long12", orderId);
            // With a customer product, rows must match its product, size and finishing method ids
            // in long3, long4 and long5. A null product skips these clauses.
            if (customerProduct != null) {
                where.and().eq("long3", customerProduct.getProductDTO().getId()). // matching product, size, meth.
                        and().eq("long4", customerProduct.getSizeDTO().getId()).
                        and().eq("long5", customerProduct.getFinMethodDTO().getID());
            }
            queryBuilder.orderBy("type", true);
            transactions = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Retrieves the list with all RouteIDs of routes with settlement transactions
     *
     * @return list with all RouteIDs of routes with settlement transactions
     */
    public List<Long> getAllSettledRoutesIDList() {
        List<Long> listOfAllRouteIDs = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Produces one route id per type 700 row, so a route with several settlements appears
            // several times.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 700);
            where.query();

            //extracting the RouteIDs
            listOfAllRouteIDs = queryBuilder.query().stream().map(TransactionDTO::getRouteID).collect(Collectors.toList());
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return listOfAllRouteIDs;
    }

    /**
     * Checks existence of a full credit transaction for a specified invoice.
     *
     * @param invoiceID
     * @return true if the transaction is found
     */
    public boolean existsFullCreditTransForInvoice(long invoiceID) {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceDto_id", invoiceID).and().eq("type", 707);

            // Any type 707 row for the invoice makes the result true.
            result = !queryBuilder.query().isEmpty();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Deletes full credit transaction for a specified invoice
     *
     * @param invoiceID
     * @return boolean
     */
    public boolean deleteFullCreditTransaction(long invoiceID) {
        // Returns true whenever the DELETE ran without an exception, even if no row matched.
        boolean success = false;

        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("invoice_id", invoiceID).
                    and().eq("type", 707);
            queryBuilder().where().eq("invoice_id", invoiceID).
                    and().eq("type", 707);

            deleteBuilder.delete();
            success = true;
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return success;
    }

    /**
     * Gets the delivery transaction for a mat ID
     *
     * @param matId - id of mat
     * @return delivery transaction
     */
    public TransactionDTO getDeliveryTransactionForMatID(long matId) {
        try {
            // Type 423 row whose long6 holds the mat id, in any stop or route.
            return queryBuilder().where().eq("type", 423).
                    and().eq("long6", matId).queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Gets a transaction for a mat on a route
     *
     * @param transactionType - type of transaction
     * @param matId           - id of mat to look for
     * @return transaction of certain type
     */
    public TransactionDTO getTransactionByTypeAndMatIDForCurrentStop(int transactionType, long matId) {
        try {
            // Same mat match as getDeliveryTransactionForMatID, but for a caller-given type and
            // limited to the current stop.
            return queryBuilder().where().eq("type", transactionType).
                    and().eq("long6", matId).
                    and().eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Gets a transaction for a delivery/pickup
     *
     * @param delPickUpId - Del/Pickup ID
     * @return transaction for del/pickup ID
     */
    public TransactionDTO getDelOrPickUpTransactionByDeliveryPickUpID(long delPickUpId) {
        try {
            // Type 400 row whose long1 holds the delivery or pickup id.
            return queryBuilder().where().eq("type", 400).
                    and().eq("long1", delPickUpId).
                    queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Removes a transaction by type, mat ID and Del/Pick up ID
     *
     * @param transactionType - type of transaction
     * @param delPickUpId     - id of del/pickup ID
     * @param matId           - id of mat
     */
    public void removeMatTransactionByTypeAndDeliveryPickUpID(int transactionType, long delPickUpId, long matId) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Deletes rows that match type, long1 and long6 together.
            deleteBuilder.where().eq("type", transactionType).
                    and().eq("long1", delPickUpId).
                    and().eq("long6", matId);

            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Checks for transaction type for specific mat carry unit
     *
     * @return true if transaction type found
     */
    public boolean existsTransactionForSpecificTypeForMatCarryUnits(long matCarryUnitId, int matCarryUnitTransactionType) {
        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // long2 holds the mat carry unit id here.
            queryBuilder.where().eq("long2", matCarryUnitId).
                    and().eq("type", matCarryUnitTransactionType).query();

            if (queryBuilder.queryForFirst() != null) {
                result = true;
            }
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Removes transactions for specific carry unit ID
     *
     * @param matCarryUnitId unit ID for which the transaction should be removed
     */
    public void removeTransactionForSpecificTypeForMatCarryUnits(long matCarryUnitId, int matCarryUnitTransactionType) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Removes every row of this type whose long2 is the carry unit id.
            deleteBuilder.where().eq("type", matCarryUnitTransactionType).
                    and().eq("long2", matCarryUnitId);

            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Removes all transactions for missing mat carry units on route
     */
    public void removeAllTransactionsForMissingMatCarryUnitsForCurrentRoute() {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Removes the current route's type 429 rows.
            deleteBuilder.where().eq("type", 429).
                    and().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());
            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Gets number of transactions for mat carry units based on a trans ID
     *
     * @param mcuIDLong trans ID
     * @param type      trans type
     */
    public int getNumberOfTransactionsForMatCarryUnitsByTrans(long mcuIDLong, int type) {
        int result = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Counts by loading the rows and taking the list size, keyed on long1.
            queryBuilder.where().eq("long1", mcuIDLong).
                    and().eq("type", type).query();
            result = queryBuilder.query().size();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Get all transactions for route
     *
     * @param routeID The route ok
     * @param types   The transaction types
     */
    private List<TransactionDTO> getAllTransactionsForRouteAndType(long routeID, Integer... types) {
        List<TransactionDTO> transactionDTOList = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("routeDto_id", routeID);
            // With no types given, the empty list is returned and no query runs.
            if (types.length > 0) {
                where.and().in("type", Arrays.asList(types));
            } else {
                return transactionDTOList;
            }
            transactionDTOList = where.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactionDTOList;
    }

    /**
     * Marks mat carry unit transactions for current route as ready to export
     */
    public void markMatCarryUnitTransactionsReady() {

        // Types 420, 421, 422 and 429 of the current route are set to status 1 and written back in
        // one batch.
        List<TransactionDTO> allTransactionsForRouteAndType = getAllTransactionsForRouteAndType(RouteAssistantApp.getCurrentRouteID(),
                420,
                421,
                422,
                429);

        for (TransactionDTO transactionDTO : allTransactionsForRouteAndType) {
            transactionDTO.setStatus(1);
        }

        updateListOfRecordsInBatch(allTransactionsForRouteAndType);

    }

    /**
     * Marks load/clean mats transactions for current route as ready to export
     */
    public void markLoadCleanMatsTransactionsReady() {

        // Same as markMatCarryUnitTransactionsReady for types 430 and 431.
        List<TransactionDTO> allTransactionsForRouteAndType = getAllTransactionsForRouteAndType(RouteAssistantApp.getCurrentRouteID(),
                430,
                431);

        for (TransactionDTO transactionDTO : allTransactionsForRouteAndType) {
            transactionDTO.setStatus(1);
        }

        updateListOfRecordsInBatch(allTransactionsForRouteAndType);

    }

    /**
     * Delete all transactions for current stop with range check IN or OUT
     *
     * @param type - id of transaction
     */
    public void deleteScanMatCarryUnitTransaction(long id, int type) {

        List<Integer> matCarryUnitTransactionTypesToDelete = new ArrayList<>();
        matCarryUnitTransactionTypesToDelete.add(425);
        matCarryUnitTransactionTypesToDelete.add(426);
        matCarryUnitTransactionTypesToDelete.add(427);
        matCarryUnitTransactionTypesToDelete.add(428);

        //remove the current preformed check transaction from the list so it can be added back if already existed in DB
        matCarryUnitTransactionTypesToDelete.remove((Integer) type);
        DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
        try {
            // Deletes those check types for the unit in long2 at the current stop.
            deleteBuilder.where().eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).
                    and().eq("long2", id).
                    and().in("type", matCarryUnitTransactionTypesToDelete);

            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Delete all type 431 transactions from current route
     */
    public void deleteAllDisconnectTransactionsForCurrentRoute() {
        DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
        try {
            // Removes the current route's type 431 rows.
            deleteBuilder.where().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID()).
                    and().eq("type", 431);

            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Check if soil scan transaction exist from other customers, but same customer product
     *
     * @param uniqueID, the wearer inventory unique id
     * @return the transaction or null
     */
    public TransactionDTO getSoilScanTransactionFromOtherCustomers(String uniqueID) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // ne on customerID finds the same tag code soil-scanned (803) for a different
            // customer, on the current route when one is set.
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.ne("customerID", RouteAssistantApp.getCurrentCustomerID()).
                    and().eq("type", 803).
                    and().eq("string1", uniqueID);
            if (RouteAssistantApp.getCurrentRouteID() != -1) {
                where.and().eq("routeDto_id", RouteAssistantApp.getCurrentRouteID());
            }
            where.query();

            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Get the number of soil scan transactions from other customers, but same customer product
     *
     * @return the number of Soil scan transactions
     */
    public int getNumberOfSoilScansFromOtherCustomers() {
        long result = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Counts type 803 rows at the current stop whose long1 is set; the customer is not
            // filtered.
            queryBuilder.where().eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).
                    and().eq("type", 803).
                    and().isNotNull("long1");
            result = queryBuilder.countOf();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return (int) result;
    }

    /**
     * Counts the type 804 and 801 transactions for the ID_code retrieved from the wearerInv.
     *
     * @param idCode, the inventory code
     * @return the number of transactions
     */
    public long countGarmentTransactionsCreatedForSmartBarcode(String idCode) {
        long count = 0;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Counts the code's 804 and 801 rows in every stop and route.
            queryBuilder.where().eq("string1", idCode)
                    .and().in("type", 804, 801);
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return count;
    }

    /**
     * Get modify inventory transaction remark
     *
     * @param wearerInventoryID - the wearer inventory item ID
     * @return remark string
     */
    public String getRemarkForModifyWearerInventoryTransaction(long wearerInventoryID) {
        String remarkString = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Reads string7 of the first type 314 row of the inventory; null when there is none.
            queryBuilder.where().eq("wearerinvDto_id", wearerInventoryID).
                    and().eq("type", String.valueOf(314));

            TransactionDTO transactionDTO = queryBuilder.queryForFirst();
            if (transactionDTO != null) {
                remarkString = transactionDTO.getString7();
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return remarkString;
    }

    /**
     * There are other Payment transactions for other open invoices
     *
     * @return a status
     */
    public boolean existsApplyPaymentTransactionsForOtherInvoices() {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 752 rows at the current stop that are linked to any invoice other than the
            // current one.
            queryBuilder.where().eq("type", 752).
                    and().eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).
                    and().ne("invoiceDto_id", RouteAssistantApp.getCurrentInvoiceID()).query();

            result = queryBuilder.queryForFirst() != null;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Existing a type 703 transaction linked to the current invoice line.
     *
     * @return the status
     */
    public boolean existLostAdjustTransactionForCurrentInvoiceLine() {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 703 rows on RouteAssistantApp's current invoice line.
            queryBuilder.where().eq("type", 703).
                    and().eq("invoiceLineDto_id", RouteAssistantApp.getCurrentInvoiceLineID()).
                    query();
            result = queryBuilder.queryForFirst() != null ? true : false;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Verify the existence of order transactions that are for this stop, this route for not offline customers.
     * Status should not be important
     *
     * @return
     */
    public boolean existsOrderTransactions() {

        boolean result = false;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 361).and();
            // In off-cycle mode the rows are scoped by current route and customer; otherwise by
            // the current stop's id.
            if (RouteAssistantApp.isOffCycleMode()) {
                where.eq("routeDto_id", RouteAssistantApp.getCurrentRouteID()).and();
                where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());
            } else {
                where.eq("stopDto_id", RouteAssistantApp.getCurrentStop().getId());
            }
            result = where.countOf() > 0;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Verify the existence of not filled in order transactions for consumption point that is active for
     * current stop/offCycle and current route, it can be verified for specific order ID
     *
     * @return
     */
    public boolean existsNotFilledOrderTransactionsForConsumptionPoint(long orderID, boolean checkForDifferentOrder) {

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 361).and().eq("long2", 0).and();
            if (RouteAssistantApp.isOffCycleMode()) {
                where.eq("routeDto_id", RouteAssistantApp.getCurrentRouteID()).and();
                where.eq("customerID", RouteAssistantApp.getCurrentCustomerID()).and();
            } else {
                where.eq("stopDto_id", RouteAssistantApp.getCurrentStopID()).and();
            }

            // Switches between other orders (long12 != orderID) and this order (long12 = orderID).
            if (checkForDifferentOrder) {
                where.ne("long12", orderID);
            } else {
                where.eq("long12", orderID);
            }

            return where.countOf() > 0;

        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Retrieves the transactions for the specified customer list that is used for delivery for specific order transaction
     */
    public List<TransactionDTO> getAllOrderDeliveryTransactions(long orderID) {
        List<TransactionDTO> transactions = new ArrayList<>();
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 361).and(); // type is 361.
            // An orderID of 0 or below skips the long12 filter, returning every type 361 row in
            // scope.
            if (orderID > 0) {
                where.eq("long12", orderID).and(); // specific order transaction ID
            }
            if (RouteAssistantApp.isOffCycleMode()) {
                where.eq("routeDto_id", RouteAssistantApp.getCurrentRouteID()).and(); // route ID
                where.eq("customerID", RouteAssistantApp.getCurrentCustomerID());   // current customer
            } else {
                where.eq("stopDto_id", RouteAssistantApp.getCurrentStopID());   // current stop
            }

            transactions = where.query();    // get all specific order ordering transactions
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return transactions;
    }

    /**
     * Checks if there are transaction for current customer with specific type
     */
    public TransactionDTO getTransactionForOffCycleCustomer(long type) {
        TransactionDTO result = null;
        try {
            // Scoped by the current route object's id and the current customer.
            result = queryBuilder().where().
                    eq("routeDto_id", RouteAssistantApp.getCurrentRoute().getId()).
                    and().eq("customerID", RouteAssistantApp.getCurrentCustomerID()).
                    and().eq("type", type).queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Get all items that were scanned for ordering for current customer, join them by product-size-finishing method
     *
     * @return list of ordered items that were scanned
     */
    public List<OrderedItem> getOrderedItems() {
        List<OrderedItem> orderedItems = new ArrayList<>();
        try {
            // Sums long1 of type 361 rows per product, size and finishing method. Customer
            // products of the current customer are joined on the same three ids in long3..long5.
            // The stop clause is added only outside off-cycle mode.
            String query = "select P.PRODUCTDESCRIPTION,\n" +
                    "\t\tCP.CUSTOMDESCRIPTION,\n" +
                    "\t\tCP.CUSTOMCODE,\n" +
                    "       P.PRODUCTCODE,\n" +
                    "       S.SIZEDESCRIPTION,\n" +
                    "       FM.FINISHINGMETHODDESCRIPTION,\n" +
                    "       sum(T.LONG1)\n" +
                    "  from TRANSACTIONDTO T\n" +
                    "  join CUSTOMERPRODUCTDTO CP\n" +
                    "    on (CP.PRODUCTDTO_ID = T.LONG3 and CP.SIZEDTO_ID = T.LONG4 and\n" +
                    "       CP.FINISHINGMETHODDTO_ID = T.LONG5 and CP.CUSTOMER_ID = ?)\n" +
                    "  join PRODUCTDTO P\n" +
                    "    on T.LONG3 = P.ID\n" +
                    "  join SIZEDTO S\n" +
                    "    on T.LONG4 = S.ID\n" +
                    "  join FINISHINGMETHODDTO FM\n" +
                    "    on T.LONG5 = FM.ID\n" +
                    " where T.TYPE = ?" + (RouteAssistantApp.isOffCycleMode() ? "" : " and T.STOPDTO_ID = ?\n") +
                    "   and T.CUSTOMERID = ?\n" +
                    " group by P.PRODUCTDESCRIPTION,\n" +
                    "          P.PRODUCTCODE,\n" +
                    "          S.SIZEDESCRIPTION,\n" +
                    "          FM.FINISHINGMETHODDESCRIPTION\n" +
                    " order by P.PRODUCTCODE";

            GenericRawResults<String[]> rawResults;
            // The bind list must match the ? markers: customer, type, then the stop except in
            // off-cycle mode, then customer.
            if (RouteAssistantApp.isOffCycleMode()) {
                rawResults = queryRaw(query, String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(361),
                        String.valueOf(RouteAssistantApp.getCurrentCustomerID()));
            } else {
                rawResults = queryRaw(query, String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(361),
                        String.valueOf(RouteAssistantApp.getCurrentStopID()), String.valueOf(RouteAssistantApp.getCurrentCustomerID()));
            }

            for (String[] result : rawResults.getResults()) {
                OrderedItem orderedItem = new OrderedItem();
                orderedItem.setProductDesc(result[0]);
                orderedItem.setCustomDesc(result[1]);
                orderedItem.setCustomCode(result[2]);
                orderedItem.setProductCode(result[3]);
                orderedItem.setSizeDesc(result[4]);
                orderedItem.setFinishingMethodDesc(result[5]);
                // The summed quantity is passed on as the string the raw query returned.
                orderedItem.setOrderedQty(result[6]);
                orderedItems.add(orderedItem);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return orderedItems;
    }

    /**
     * Get transactions type 205 UpdateContact with "Ready" status from DB
     */
    public List<TransactionDTO> getTransactionsTypeUpdateContactMessage() {
        List<TransactionDTO> contactsMessage = new ArrayList<>();
        try {
            /*criteria*/
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("type", 205).and();
            where.eq("status", 1);
            contactsMessage = queryBuilder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return contactsMessage;
    }

    /**
     * Update the status for all transactions type 205 UpdateContact and the linked contacts -
     * Ready for export when the contact ID is in ContactFollowUpNote DTO
     */
    public void updateStatusForUpdateContactMessageTransactions(int newStatus) {

        List<TransactionDTO> transactionDTOS = new ArrayList<>();
        List<ContactDTO> contactDTOS = new ArrayList<>();
        try {
            // Picks type 205 rows with status 1 whose creation timestamp matches a follow-up note,
            // or whose long6 is 4.
            String query = "select T.ID\n" +
                    "  from TRANSACTIONDTO T\n" +
                    " where T.STATUS = ? and \n" +
                    "       T.TYPE = ? and ( \n" +
                    " T.CREATIONTIMESTAMP in (\n" +
                    "           select CFN.CREATIONTIMESTAMP\n" +
                    "             from CONTACTFOLLOWUPNOTEDTO CFN) or T.LONG6 = ? )";

            GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(1),
                    String.valueOf(205), String.valueOf(4));

            for (String[] result : rawResults.getResults()) {
                long id = Long.parseLong(result[0]);
                // Each id is reloaded in full so that setStatus and the batch update work on
                // complete rows.
                TransactionDTO transactionDTO = queryForId(id);
                transactionDTO.setStatus(newStatus);
                // The contact is found by the ABS id in long5 and pointed at the transaction. A
                // missing contact is skipped, but the transaction is still updated.
                ContactDTO contactDTO = DatabaseHelper.getInstance().getContactDBManager().getContactByAbsID(transactionDTO.getLong5());
                if (contactDTO != null) {
                    contactDTO.setTransaction(transactionDTO);
                    contactDTOS.add(contactDTO);
                }
                transactionDTOS.add(transactionDTO);
            }
            // Transactions are written first, then the linked contacts in one batch.
            updateListOfRecordsInBatch(transactionDTOS);// update list of transactions
            DatabaseHelper.getInstance().getContactDBManager().createOrUpdateListOfContactsInBatch(contactDTOS); // update list of contacts for type 205
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Gets the adjustment transactions (701..706) whose invoice line is not of type 18
     *
     * @param invoiceID
     * @return
     */
    public List<TransactionDTO> getAdjTransForInvLinesThatAreNotOfTypeTax(long invoiceID) {
        List<TransactionDTO> adjTransactions = new ArrayList<>();
        try {
            // Per invoice line, max(T.ID) picks the highest-id 701..706 transaction of the
            // invoice. The join drops lines with line type 18.
            String query = "select max(T.ID), T.DOUBLE6, T.INVOICELINEDTO_ID\n" +
                    "  from TRANSACTIONDTO T\n" +
                    "  join INVOICELINEDTO IL\n" +
                    "    on T.INVOICELINEDTO_ID = IL.ID\n" +
                    " where T.INVOICEDTO_ID = ?\n" +
                    "   and T.TYPE between ? and ?\n" +
                    "   and IL.LINETYPE != ?\n" +
                    " group by T.INVOICELINEDTO_ID";

            GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(invoiceID),
                    String.valueOf(701), String.valueOf(706),
                    String.valueOf(18));

            for (String[] result : rawResults.getResults()) {

                // The returned objects hold only id, double6 and a stub invoice line with its id.
                TransactionDTO transactionDTO = new TransactionDTO();
                transactionDTO.setId(Long.parseLong(result[0]));
                String value = result[1];
                // A NULL DOUBLE6 stays null rather than becoming 0.
                transactionDTO.setDouble6(value != null ? Double.valueOf(value) : null);

                InvoiceLineDTO invoiceLine = new InvoiceLineDTO();
                invoiceLine.setId(Long.parseLong(result[2]));
                transactionDTO.setInvoiceLineDTO(invoiceLine);

                adjTransactions.add(transactionDTO);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return adjTransactions;
    }

    /**
     * Check if there is a adjustment transaction (701 or 702) for the loss charge (line type 9) invoice line of the wearer inventory
     */
    public boolean existsAdjustmentTransactionsForWIAndLossChargeInvoiceLine(long wearerInvID) {
        boolean result = false;
        try {
            // The subquery compares with = against the wearer inventory's line of line type 9; it
            // then counts the 701 and 702 rows on that line.
            List<String[]> rawResults = queryRaw("select count(1)\n" +
                            "  from TRANSACTIONDTO T\n" +
                            " where T.TYPE in (?, ?)\n" +
                            "   and T.INVOICELINEDTO_ID = (select I.ID\n" +
                            "                                from INVOICELINEDTO I\n" +
                            "                               where I.WEARERINVENTORYID = ?\n" +
                            "                                 and I.LINETYPE = ?)",
                    String.valueOf(701), String.valueOf(702),
                    String.valueOf(wearerInvID), String.valueOf(9)).getResults();
            // COUNT returns one row; a value above 0 sets the result.
            if (!rawResults.isEmpty()) {
                result = Integer.parseInt(rawResults.get(0)[0]) > 0;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Retrieves all the transactions for specified invoice line id and in the specified range of types and by ignoring transaction with id transactionIdToIgnore.
     *
     * @param invoiceID              , the invoice id
     * @param invoiceLineID          , the invoice line id
     * @param typeFrom,         , the low interval
     * @param typeTo,           , the high interval
     * @param transactionIdToIgnore, the transaction id
     * @return the list or the existing one
     */
    public List<TransactionDTO> getInvoiceLineTransactionsByTypesIgnoringTransactionID(long invoiceID,
                                                                                       long invoiceLineID, int typeFrom, int typeTo, long transactionIdToIgnore) {
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceDto_id", invoiceID).and().
                    eq("invoiceLineDto_id", invoiceLineID).and().
                    ne("id", transactionIdToIgnore).and().
                    between("type", typeFrom, typeTo);

            return queryBuilder.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return new ArrayList<>();
    }

    /**
     * Check if there are any completed transactions that are not exported for this route.
     */
    public boolean existsTransactionsReadyForExportForCurrentRoute() {
        boolean result = false;
        try {
            // select 1 returns a row containing "1" for each match. Any row makes the parsed value
            // 1, so the result is true.
            List<String[]> rawResults = queryRaw("select 1\n" +
                            "  from TRANSACTIONDTO T\n" +
                            " where T.ROUTEDTO_ID = ?\n" +
                            "   and T.STATUS = ?\n",
                    String.valueOf(RouteAssistantApp.getCurrentRouteID()),
                    String.valueOf(1)).getResults();
            if (!rawResults.isEmpty()) {
                result = Integer.parseInt(rawResults.get(0)[0]) > 0;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Returns sum of all double 1 values of transactions for invoice Line IDs
     *
     * @param idList
     * @return
     */
    public double sumTransactionDTODouble1ForInvoiceLineIDs(List<Long> idList) {
        double sum = 0;
        String[] invoiceLineIDArray = new String[0];
        // A null or empty id list leaves an empty array for the IN clause.
        if (idList != null && !idList.isEmpty()) {
            invoiceLineIDArray = new String[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                invoiceLineIDArray[i] = String.valueOf(idList.get(i));
            }
        }

        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Scoped to the current invoice; rounded like the other sums.
            queryBuilder.where().eq("invoiceDto_id", RouteAssistantApp.getCurrentInvoiceID()).and().
                    in("invoiceLineDto_id", (Object[]) invoiceLineIDArray);
            String column = "SUM(double1) AS total";
            queryBuilder.selectRaw(column);
            GenericRawResults<Object[]> rawResults = queryRaw(queryBuilder.prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(rawResults);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return sum;
    }

    /**
     * Gets number of transaction of certain type for current stop/route
     *
     * @param transactionType
     * @return
     */
    public int getTransactionNumberByType(long transactionType) {
        int result = 0;
        try {
            List<String[]> rawResults = queryRaw("select count(1)\n" +
                            "  from TRANSACTIONDTO T\n" +
                            " where T.ROUTEDTO_ID = ?\n" +
                            "   and T.STOPDTO_ID = ?\n" +
                            "   and T.TYPE = ?",
                    String.valueOf(RouteAssistantApp.getCurrentRouteID()),
                    String.valueOf(RouteAssistantApp.getCurrentStopID()),
                    String.valueOf(transactionType)).getResults();
            // COUNT always returns a row, so the first row holds the count.
            result = Integer.parseInt(rawResults.get(0)[0]);
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Delete the transaction given the route id and transaction type
     *
     * @param routeID
     * @param type
     */
    public void deleteTransactionForRouteIDAndTransactionType(long routeID, long type) {
        try {
            DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
            // Removes every row of the route with the given type.
            deleteBuilder.where().eq("routeDto_id", routeID).and().eq("type", type);
            deleteBuilder.delete();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Gets number of transaction of non damaged garments in current route
     * returned garments : t.type = 804
     * damaged garments : t.type = 806
     * @return
     */
    public int getNumberOfReturnedTransactionsThatAreNotDamaged() {
        int result = 0;
        try {
            // Counts 804 rows at the current route and stop whose string1 has no 806 row at the
            // same route and stop. Example: codes A and B returned, with A also damaged, give 1.
            List<String[]> rawResults = queryRaw("select count(1)\n" +
                            "  from TRANSACTIONDTO T\n" +
                            " where T.ROUTEDTO_ID = ?\n" +
                            "   and T.STOPDTO_ID = ?\n" +
                            "   and T.TYPE = ?\n" +
                            "   and not exists (select 1\n" +
                            "          from TRANSACTIONDTO T2\n" +
                            "         where T2.ROUTEDTO_ID = ?\n" +
                            "           and T2.STOPDTO_ID = ?\n" +
                            "           and T2.TYPE = ?\n" +
                            "           and T2.STRING1 = T.STRING1)",
                    String.valueOf(RouteAssistantApp.getCurrentRouteID()),
                    String.valueOf(RouteAssistantApp.getCurrentStopID()),
                    String.valueOf(804),
                    String.valueOf(RouteAssistantApp.getCurrentRouteID()),
                    String.valueOf(RouteAssistantApp.getCurrentStopID()),
                    String.valueOf(806)).getResults();
            result = Integer.parseInt(rawResults.get(0)[0]);
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return result;
    }

    /**
     * Get loss adjustment transaction for a specific invoice line ID
     *
     * @param invoiceLineID
     * @return
     */
    public TransactionDTO getLossAdjustmentTransactionForInvoiceLineID(double invoiceLineID) {
        TransactionDTO result = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();
            // Type 703 row on the given invoice line.
            queryBuilder.where().eq("type", 703)
                    .and().eq("invoiceLineDto_id", invoiceLineID);
            result = queryBuilder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Retrieves the lost transaction DTO or null for a specific ID of wearer inventory
     *
     * @param invID, the inventory id
     * @param invoiceLineID, the invoice line id
     * @return the transaction DTO or null
     */
    public TransactionDTO getLossAdjustmentTransactionForWearerInventoryID(long invID, long invoiceLineID) {
        try {
            // Type 703 row matching both the wearer inventory and the invoice line.
            return queryBuilder().where().eq("type", 703).
                    and().eq("wearerinvDto_id", invID).
                    and().eq("invoiceLineDto_id", invoiceLineID).
                    queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    private final TransactionDTO createStartTransaction(RouteDTO route, double startMileage, LocalDateTime startTime) {
        // A null route yields null, and createOrUpdateRouteStartTransactionForMileage then returns
        // early.
        if (route == null) {
            return null;
        }
        // Reuses the route's existing type 100 row when there is one, otherwise starts a new
        // unsaved DTO. The callers persist it.
        TransactionDTO startTransactionDTO = DatabaseHelper.getInstance().getTransactionDBManager().getTransactionByRouteAndType(route.getId(), 100);

        if (startTransactionDTO == null) {
            startTransactionDTO = new TransactionDTO();
        }
        startTransactionDTO.setRouteDto(route);
        startTransactionDTO.setRouteID(route.getOriginalRouteID());
        startTransactionDTO.setType(100);
        // Status 1 is set on every call, so the row is ready to upload again after each edit.
        startTransactionDTO.setStatus(1);
        startTransactionDTO.setMobileDeviceData(route.getMobileDeviceData());
        startTransactionDTO.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
        // The creation timestamp is refreshed on every call, even for an existing row.
        startTransactionDTO.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
        startTransactionDTO.setDouble1(startMileage);
        // Under the AUSCUSTOM module, an existing row keeps its longDate1 and longDate2. New rows,
        // and every row without that module, get the given start time and the route's driving
        // date.
        if (!RouteAssistantApp.hasModule("AUSCUSTOM") || startTransactionDTO.getId() == null) {
            startTransactionDTO.setLongDate1(ABSDateUtils.fromLocalDateTimeToLong(startTime));
            startTransactionDTO.setLongDate2(route.getDrivingDate());
        }
        return startTransactionDTO;
    }

    /**
     * Creates or updates route start transaction for mileage
     *
     * @param route,              route to be linked to the transaction
     * @param startMileage,       start mileage of route
     * @param startTime, start driving time of route
     */
    public final void createOrUpdateRouteStartTransactionForMileage(RouteDTO route, double startMileage, LocalDateTime startTime) {
        TransactionDTO transactionDTO = createStartTransaction(route, startMileage, startTime);
        if (transactionDTO == null) {
            return;
        }

        // createOrUpdate inserts a new DTO or updates the reused one by its id.
        createOrUpdate(transactionDTO);
    }

    /**
     * Creates or update a transaction for selecting truck number
     *
     * @param route       - The route ID
     * @param truckNumber - the truck number
     */
    public final void createOrUpdateRouteStartTransactionForTruck(RouteDTO route, String truckNumber) {
        // Keeps the route's current start mileage and the current time, then stores the truck
        // number in string2.
        TransactionDTO transactionDTO = createStartTransaction(route, route.getStartMileage(), ABSDateUtils.getLocalDateTime());
        transactionDTO.setString2(truckNumber);
        createOrUpdate(transactionDTO);
    }

    /**
     * Returns the adjustment transaction for the passed invoice line id, which are performed with billing process
     *
     * @param invoiceLineDTOId, the line id
     * @return the formed transaction or the existing one
     */
    public TransactionDTO getManualAdjustmentTransaction(long invoiceLineDTOId) {
        TransactionDTO transactionDTO = null;
        try {
            QueryBuilder<TransactionDTO, Long> queryBuilder = queryBuilder();

            /*criteria - get the adjustment transaction for the specific invoice line which should be unique, by filtering also on the allowed event types*/
            Where<TransactionDTO, Long> where = queryBuilder.where();
            where.eq("invoiceline_id", invoiceLineDTOId);
            where.between("type", 701, 702);
            where.and(2);

            // First type 701 or 702 row on the invoice line, or null.
            transactionDTO = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return transactionDTO;
    }

    /**
     * Function that retrieves wearers which have abuse of the products
     *
     * @param wearerNumberList
     * @return
     */
    public String getWearersForScannedAbuse(List<Long> wearerNumberList) {
        try {
            // The inner query lists distinct wearer numbers from type 806 transactions joined to
            // wearers by wearerID, limited to the numbers in the passed list. GROUP_CONCAT then
            // joins them with ', '.
            final String querySelectLines = "SELECT GROUP_CONCAT(wn, ', ') AS wearers\n" +
                    "FROM (SELECT DISTINCT w.wearerNumber wn\n" +
                    "  FROM TransactionDTO t, WearerDTO w\n" +
                    "  WHERE t.type = ? and t.wearerID = w.wearerID \n" +
                    "  and w.wearerNumber in ( " + Utils.getInStatementForList(wearerNumberList) + ")" +
                    "   order by w.wearerNumber)";
            GenericRawResults<String[]> rawResultsSelectLines = queryRaw(querySelectLines, String.valueOf(806));
            // GROUP_CONCAT over no rows gives NULL, so the method can return null even when the
            // query succeeds.
            String wearers = rawResultsSelectLines.getFirstResult()[0];

            return wearers;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Function that retrieves products which have abuse
     *
     * @param wearerNumberList
     * @return
     */
    public String getProductsForScannedAbuse(List<Long> wearerNumberList) {
        try {
            // Collects product codes of type 806 transactions, going through the wearer inventory
            // (wearerInvID) to product and wearer, limited to the listed wearer numbers.
            final String querySelectProducts = "SELECT GROUP_CONCAT(pc, ', ') AS pCodes\n" +
                    "FROM (SELECT DISTINCT p.productCode pc \n" +
                    "    FROM TransactionDTO t, WearerInventoryDTO wi, ProductDTO p, WearerDTO w\n" +
                    "  WHERE t.type = ? and\n" +
                    "    wi.wearerInventoryID = t.wearerInvID and p.id = wi.productdtoID and w.id = wi.wearerDto_id \n" +
                    "    and w.wearerNumber in ( " + Utils.getInStatementForList(wearerNumberList) + ") \n" +
                    "  order by  p.productCode)";

            GenericRawResults<String[]> rawResultsSelectProducts = queryRaw(querySelectProducts, String.valueOf(806));
            String products = rawResultsSelectProducts.getFirstResult()[0];

            return products;
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Removes the type 221 transactions of the delivery point that have not been exported
     *
     * @param deliveryPointID The delivery point to get
     */
    public void deleteAllNewDeliveryPointImageTransactionsByDeliveryPointID(long deliveryPointID) {

        DeleteBuilder<TransactionDTO, Long> deleteBuilder = deleteBuilder();
        try {
            // Keeps status 2 rows and removes the other type 221 rows of the delivery point.
            deleteBuilder.where().eq("long1", deliveryPointID).
                    and().eq("type", 221).
                    and().ne("status", 2);
            deleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }
}
