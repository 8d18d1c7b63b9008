/*
 * Reads and updates wearer inventory rows through the ORMLite DAO base class, using query builders
 * and raw SQL joins over products, sizes, transactions, invoice lines and delivery pickups. A row
 * has two identifiers, the local row id and the wearerInventoryID column, and each method matches
 * only one of them, so the two must not be mixed up. Several methods read shared app state
 * (current wearer, customer and stop) from RouteAssistantApp and call sibling managers through the
 * DatabaseHelper singleton. postProcessUpdateLinkWearerInvAndInvLines copies lossStatus into
 * originalLossStatus, which updateWearerInventoryToHisOriginalValues later restores. Most methods
 * log exceptions and return a default such as false, null, -1, or an empty or partly filled list.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.EmblemTemplateDTO;
import abs.ra.dao.FinishingMethodDTO;
import abs.ra.dao.GarmentDeliveryProduct;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.time.LocalDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WearerInventoryDBManager extends RaBaseDaoImpl<WearerInventoryDTO, Long> {
    /**
     * Log tag passed to RaLog.e; it is the fully qualified class name.
     */
    private static final String TAG = WearerInventoryDBManager.class.getName();

    /**
     * Passes only the entity class to RaBaseDaoImpl; the other constructor also supplies the
     * ConnectionSource.
     */
    public WearerInventoryDBManager(Class<WearerInventoryDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public WearerInventoryDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WearerInventoryDTO.class);
    }

    /**
     * Returns the fully loaded active inventories of one wearer, sorted by product description and
     * then size description; the raw query only picks ids and their order.
     */
    public List<WearerInventoryDTO> getAllWearerInventoriesForWearer(final long wearerId) {
        List<WearerInventoryDTO> ret = new ArrayList<>();
        try {
            String query = "";
            // The inner joins drop any inventory whose product or size row is missing, and
            // activeYN = 1 leaves out inactive rows.
            query += "select w.id   from WearerInventoryDTO w\n";
            query += ", \tProductDTO p, \n";
            query += "\tSizeDTO s\n";
            query += "where w.wearerDto_id = ?\n";
            query += "  and p.ID=w.productdtoID\n";
            query += "  and s.ID=w.sizedtoID\n";
            query += "  and w.activeYN = 1\n";
            query += "order by p.productdescription, s.sizedescription ";

            // Each id found is reloaded with queryForId, so a wearer with n matching rows costs n
            // + 1 queries; the list keeps the SQL order.
            GenericRawResults<String[]> wearerInventories = queryRaw(query, wearerId + " ");
            for (String[] wearerInventoryStringArray : wearerInventories.getResults()) {
                // The id is read from column 0.
                ret.add(queryForId(Long.parseLong(wearerInventoryStringArray[0])));
            }
        } catch (Exception e) {
            // If a failure happens partway through, the rows already loaded are still returned, so
            // the list can be incomplete.
            RaLog.e(TAG, e);
        }
        return ret;
    }

    /**
     * True when at least one row matches this wearer, product and size; active and inactive rows
     * both count.
     */
    public boolean existWearerInventory(final long wearerId, final long productId, final long sizeId) {
        WearerInventoryDTO wearerInventoryDto = null;
        try {
            QueryBuilder<WearerInventoryDTO, Long> builder = queryBuilder();
            // ORMLite's and(3) joins the three eq clauses registered before it into one AND
            // clause, which becomes the statement's single where condition.
            Where<WearerInventoryDTO, Long> where = builder.where();
            where.eq("wearerDto_id", wearerId);
            where.eq("productdtoID", productId);
            where.eq("sizedtoID", sizeId);
            where.and(3);
            // queryForFirst returns null when nothing matches, and that null becomes the false
            // result.
            wearerInventoryDto = builder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        // An exception also leaves the DTO null, so an error and a missing row both give false.
        return wearerInventoryDto != null;
    }

    /**
     * Takes the local row id (WI.ID). The result combines the inventory's own status in the raw
     * query with a check for a type 350 transaction on the current wearer.
     */
    public boolean isWearerInventoryInactiveOrHasATransactionDefined(long wearerInventoryId) {
        // Stays false when the query throws, so an error reads as an active inventory.
        boolean isWearerInventoryInactive = false;

        try {
            // The inner join to WEARERDTO means an inventory without a matching wearer row never
            // matches, whatever its own dates are.
            String query = "select WI.ID\n" +
                           "  from WEARERINVENTORYDTO WI\n" +
                           "  join WEARERDTO W\n" +
                           "    on WI.WEARERDTO_ID = W.ID\n" +
                           "  left join TRANSACTIONDTO T\n" +
                           "    on WI.TRANSACTIONDTO_ID = T.ID\n" +
                           " where (W.DATEINACTIVE <= ? or WI.DATEINACTIVE <= ? or (WI.TRANSACTIONDTO_ID is not null and T.TYPE != ?))\n" +
                           "   and WI.ID = ?";
            // Both date parameters are today's date as a long. An inventory counts as inactive
            // when it or its wearer expired on or before today, or when it references a
            // transaction whose type is not 314. The left join keeps rows without a transaction,
            // so their dates are checked too.
            GenericRawResults<String[]> wearerInventoryInactive = queryRaw(query, String.valueOf(ABSDateUtils.getLocalDateLong()),
                                                                           String.valueOf(ABSDateUtils.getLocalDateLong()),
                                                                           String.valueOf(314),
                                                                           String.valueOf(wearerInventoryId));

            // the wearer's transaction is only looked up when no inactive inventory was found
            if (!wearerInventoryInactive.getResults().isEmpty()
                    || DatabaseHelper.getInstance().getTransactionDBManager().getTransactionByTypeForWearer(RouteAssistantApp.getCurrentWearerID(), 350) != null)
                isWearerInventoryInactive = true;
        } catch (Exception e) {
            // If the transaction lookup throws, the result keeps its default of false, even when
            // the query itself succeeded.
            RaLog.e(TAG, e);
        }

        // The wearer id for the type 350 lookup comes from RouteAssistantApp.getCurrentWearerID(),
        // not from the inventory row, so the same id can give different results for different
        // current wearers.
        return isWearerInventoryInactive;
    }

    /**
     * Checks if a wearer inventory has unique garments assigned.
     *
     * @param wearerInventoryID the wearer inventory id
     * @return true, if successful
     */
    public boolean hasUniqueGarments(final long wearerInventoryID) {
        boolean hasUniqueGarments = false;
        try {
            // The parameter is matched against the local row id, but garments are linked through
            // the wearerInventoryID column, so the link uses the external id of that row.
            String queryStr = " select GarmentIDDTO.id\n";
            queryStr += " from WearerInventoryDTO, GarmentIDDTO\n";
            queryStr += " where WearerInventoryDTO.id = ?\n";
            queryStr += " and GarmentIDDTO.wearerInventoryID = WearerInventoryDTO.wearerInventoryId";

            // Any returned row counts, so one linked garment is enough to give true.
            GenericRawResults<String[]> results = queryRaw(queryStr, wearerInventoryID + "");
            if (!results.getResults().isEmpty()) {
                hasUniqueGarments = true;
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return hasUniqueGarments;
    }

    /**
     * Finds the first inventory on a transaction, split by the sign of wearerInventoryID: rows
     * with an id of 1 or more when hasEmblems is true, and rows with an id of 0 or less when it is
     * false.
     */
    public WearerInventoryDTO findWearerInventoryWithSameTransID(final long transactionID, final boolean hasEmblems) {
        WearerInventoryDTO wearerInventoryDto = null;
        try {
            QueryBuilder<WearerInventoryDTO, Long> builder = queryBuilder();
            Where<WearerInventoryDTO, Long> where = builder.where();
            where.eq("transactionDto_id", transactionID);
            // Example: a row on transaction 42 with wearerInventoryID 0 is found only with
            // hasEmblems false, and a row with id 17 only with hasEmblems true.
            if (hasEmblems) {
                where.ge("wearerInventoryID", 1);
            } else {
                where.le("wearerInventoryID", 0);
            }
            where.and(2);
            // Returns null when no row matches or when the query throws.
            wearerInventoryDto = builder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInventoryDto;
    }

    /**
     * Builds detached DTOs that pair each inventory of a wearer with its product, emblem template
     * and finishing method. The filtering depends on whether the wearer is still active today.
     */
    public List<WearerInventoryDTO> getActiveWearerInventoriesForWearer(long wearerId, boolean productsConvertedYN) {
        int activeYN = 0;
        List<WearerInventoryDTO> wearerInventoryList = new ArrayList<>();

        try {
            // When no wearer has this id, the getter below throws, the exception is logged, and an
            // empty list is returned.
            WearerDTO wearerDto = DatabaseHelper.getInstance().getWearerDBMgr().queryForId(wearerId);
            // A wearer counts as active when dateInactive is today or later; only then are the
            // inventory's own active flag and date checked.
            if (wearerDto.getDateInactive() >= ABSDateUtils.fromLocalDateToLong(LocalDate.now()))
                activeYN = 1;

            // A customer product row matches on exact size, or falls back to the size-star row
            // when no exact row exists for that customer, product, size and finishing method.
            // productsConvertedYN turns the last condition into "> 0" (true) or "= 0" (false). The
            // emblem join is outer, so inventories without a template are kept.
            String query = "select WI.CUSTOMERID,\n" +
                           "       WI.CHANGESPERWEEK,\n" +
                           "       WI.MAXINV,\n" +
                           "       WI.PRODUCTDTOID,\n" +
                           "       P.PRODUCTCODE,\n" +
                           "       P.PRODUCTDESCRIPTION,\n" +
                           "       WI.EMBLEMTEMPLATEDTOID,\n" +
                           "       ET.TEMPLATECODE,\n" +
                           "       ET.TEMPLATEDESCRIPTION,\n" +
                           "       WI.FINISHINGMETHODDTOID,\n" +
                           "       FM.FINISHINGMETHODCODE,\n" +
                           "       FM.FINISHINGMETHODDESCRIPTION\n" +
                           "  from WEARERINVENTORYDTO WI,\n" +
                           "       WEARERDTO          W,\n" +
                           "       PRODUCTDTO         P,\n" +
                           "       CUSTOMERPRODUCTDTO CP,\n" +
                           "       SIZEDTO            S,\n" +
                           "       FINISHINGMETHODDTO FM\n" +
                           "       left outer join EMBLEMTEMPLATEDTO ET\n" +
                           "           on (WI.EMBLEMTEMPLATEDTOID = ET.ID)\n" +
                           " where WI.WEARERDTO_ID = W.ID\n" +
                           "   and W.ID = ?\n" + //wearerId
                           "   and WI.PRODUCTDTOID = P.ID\n" +
                           "   and WI.PRODUCTDTOID = CP.PRODUCTDTO_ID\n" +
                           "   and WI.CUSTOMERID = CP.CUSTOMER_ID\n" +
                           "   and WI.FINISHINGMETHODDTOID = CP.FINISHINGMETHODDTO_ID\n" +
                           "   and (WI.SIZEDTOID = CP.SIZEDTO_ID or\n" +
                           "       (CP.SIZEDTO_ID = ? and not exists\n" + //sizeStarId
                           "        (select 1\n" +
                           "            from CUSTOMERPRODUCTDTO CP1\n" +
                           "           where CP1.PRODUCTDTO_ID = WI.PRODUCTDTOID\n" +
                           "             and CP1.SIZEDTO_ID = WI.SIZEDTOID\n" +
                           "             and CP1.FINISHINGMETHODDTO_ID = WI.FINISHINGMETHODDTOID\n" +
                           "             and CP1.CUSTOMER_ID = WI.CUSTOMERID)))" +
                           "   and CP.PRODUCTCONVERTEDID " + (productsConvertedYN ? ">" : "=") + " ?" + //false
                           "\n" + (activeYN == 1 ? " and WI.ACTIVEYN = ? and WI.DATEINACTIVE >= ? " + "\n" : "") +
                           "   and WI.SIZEDTOID = S.ID\n" +
                           "   and WI.FINISHINGMETHODDTOID = FM.ID";

            // The two calls must match the placeholders: five values (wearer, size star, 0,
            // activeYN 1, today) when the active clause is in the SQL, and three when it is not.
            GenericRawResults<String[]> wearerInventoryArray = activeYN == 1 ? queryRaw(query,
                                                                                        String.valueOf(wearerDto.getId()),
                                                                                        String.valueOf(RouteAssistantApp.getSizeStarID()),
                                                                                        String.valueOf(0),
                                                                                        String.valueOf(1),
                                                                                        String.valueOf(ABSDateUtils.fromLocalDateToLong(
                                                                                                LocalDate.now()))) :
                                                                               queryRaw(
                                                                                        query,
                                                                                        String.valueOf(wearerDto.getId()),
                                                                                        String.valueOf(RouteAssistantApp.getSizeStarID()),
                                                                                        String.valueOf(0));

            // Columns are read by position in the select order, so changing the select list means
            // changing these indexes. The DTOs get no row id, wearer or size and are not
            // persisted.
            for (String[] wearerInventory : wearerInventoryArray.getResults()) {
                WearerInventoryDTO result = new WearerInventoryDTO();

                result.setCustomerID(Long.parseLong(wearerInventory[0]));
                result.setChangesPerWeek(Integer.parseInt(wearerInventory[1]));
                result.setMaxInv(Integer.parseInt(wearerInventory[2]));

                result.setProductDTO(new ProductDTO(Long.parseLong(wearerInventory[3])));
                result.getProductDTO().setProductCode(wearerInventory[4]);
                result.getProductDTO().setProductDescription(wearerInventory[5]);

                String emblemTemplateId = wearerInventory[6];
                // A null template id from the outer join leaves the emblem template unset instead
                // of failing in parseLong.
                if (emblemTemplateId != null) {
                    result.setEmblemTemplateDTO(new EmblemTemplateDTO(Long.parseLong(emblemTemplateId)));
                    result.getEmblemTemplateDTO().setTemplateCode(wearerInventory[7]);
                    result.getEmblemTemplateDTO().setTemplateDescription(wearerInventory[8]);
                }

                // The finishing method id comes from an inner join, so it is parsed without a null
                // check.
                result.setFinishingMethodDTO(new FinishingMethodDTO(Long.parseLong(wearerInventory[9])));
                result.getFinishingMethodDTO().setFinishingMethodCode(wearerInventory[10]);
                result.getFinishingMethodDTO().setFinishingMethodDescription(wearerInventory[11]);

                wearerInventoryList.add(result);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return wearerInventoryList;
    }

    /**
     * Looks up by the wearerInventoryID column, not the primary key; returns the first match, or
     * null when there is none or the query fails.
     */
    public WearerInventoryDTO getWearerInventoryById(final long wearerInventoryId) {
        WearerInventoryDTO wearerInv = null;

        try {
            QueryBuilder<WearerInventoryDTO, Long> builder = queryBuilder();
            builder.where().eq("wearerInventoryID", wearerInventoryId);
            wearerInv = builder.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInv;
    }

    /**
     * Runs statements in sequence that link loss-charge invoice lines (lineType 9) to inventories
     * and copy their values onto the inventory rows. No transaction is opened here, so a failure
     * stops the remaining statements and keeps the earlier ones.
     */
    public void postProcessUpdateLinkWearerInvAndInvLines() {
        try {
            // Sets each invoice line's local wearerInventoryID to the row id whose
            // wearerInventoryID equals its extWearerInventoryID. The EXISTS guard keeps lines with
            // no matching inventory from being set to NULL.
            String query = "UPDATE invoicelinedto SET wearerInventoryID = (SELECT id FROM WearerInventoryDTO wi WHERE wearerInventoryID = invoicelinedto.extWearerInventoryID)\n" +
                           "WHERE extWearerInventoryID IS NOT NULL\n" +
                           "AND linetype = 9\n" +
                           "AND EXISTS (SELECT id FROM WearerInventoryDTO WHERE wearerInventoryID = invoicelinedto.extWearerInventoryID)";
            updateRaw(query);

            // Marks inventories that have an extended (extend = 1) loss line with status 3.
            query = "UPDATE WearerInventoryDTO SET lossStatus = 3 WHERE " +
                    "EXISTS (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND il.extend = 1 AND " +
                    "il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // Runs after the status 3 update, so an inventory that has loss lines with both extend
            // values ends up at status 2.
            query = "UPDATE WearerInventoryDTO SET lossStatus = 2 WHERE " +
                    "EXISTS (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND il.extend = 0 AND " +
                    "il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // Stores the id of a matching loss line. The outer EXISTS limits the update to
            // inventories that have such a line, so the others keep their current value.
            query = "UPDATE WearerInventoryDTO SET lossChargeInvoiceLine_ID = (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID" +
                    " AND il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL)\n" +
                    " WHERE EXISTS (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND il.lineType = " +
                    "9 AND il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // Copies the loss line's price into replacementPrice, with the same EXISTS guard as
            // the line link above.
            query = "UPDATE WearerInventoryDTO SET replacementPrice = (SELECT il.price FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID" +
                    " AND il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL)\n" +
                    " WHERE EXISTS (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND il.lineType = " +
                    "9 AND il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // Sums prebilledQty only over lines with prebilledAmt >= 0, but the outer EXISTS does
            // not check that amount. An inventory whose loss lines all have negative prebilledAmt
            // is still updated, with a SQL sum over no rows, which is NULL.
            query = "UPDATE WearerInventoryDTO SET QtyToBeReturned = (SELECT sum(il.prebilledQty) FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID" +
                    " AND il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL and il.prebilledAmt >= 0)\n" +
                    " WHERE EXISTS (SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND il.lineType = " +
                    "9 AND " + "il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // nowBilled is the total prebilledQty of extended lines only; for example, lines of 2
            // and 3 with extend = 1 and one of 4 with extend = 0 give 5.
            query = "UPDATE WearerInventoryDTO SET nowBilled = (SELECT sum(il.prebilledQty) FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = " +
                    "WearerInventoryDTO.wearerInventoryID AND il.extend = 1 AND il.lineType = 9 AND " +
                    "il.extWearerInventoryID IS NOT NULL)\nWHERE EXISTS(SELECT id FROM InvoiceLineDTO il WHERE il.extWearerInventoryID = WearerInventoryDTO.wearerInventoryID AND " +
                    "il.extend = 1 AND il.lineType = 9 AND il.extWearerInventoryID IS NOT NULL)";
            updateRaw(query);

            // Runs last so that every row's originalLossStatus captures the loss status set above;
            // updateWearerInventoryToHisOriginalValues restores from this snapshot.
            query = "UPDATE WearerInventoryDTO\n SET originalLossStatus = lossStatus ";
            updateRaw(query);
        } catch (Exception e) {
            // Any failure is only logged; callers cannot tell which statements were applied.
            RaLog.e(TAG, e);
        }
    }

    /**
     * True when the customer has an inventory with a nonzero loss status that either has no loss
     * line (lineType 9) or has a loss line with adjAmt > 0 or prebilledAmt >= 0.
     */
    public boolean existsWearerInventoryWithLossStatus(long customerId) {
        boolean existsWearerInventory = false;

        try {
            // Example: an inventory with lossStatus 2 whose only loss line has adjAmt 0 and
            // prebilledAmt -5 fails both branches and does not count.
            String query = "SELECT 1 " +
                           "  FROM WearerInventoryDTO winv " +
                           " WHERE winv.customerID = ? AND " + //customerId
                           "       winv.lossStatus <> 0 AND " + //lossStatus
                           "       ( (EXISTS (" +
                           "             SELECT il.prebilledQty " +
                           "               FROM InvoiceLineDTO il " +
                           "              WHERE il.extWearerInventoryID = winv.wearerInventoryID AND " +
                           "                    il.lineType = 9 AND " + //lineType
                           "                    (il.adjAmt > 0 OR il.prebilledAmt >= 0) " +
                           "         ) " +
                           "        ) OR " +
                           "         (NOT EXISTS ( " +
                           "                  SELECT 1 " +
                           "                    FROM InvoiceLineDTO il " +
                           "                   WHERE il.extWearerInventoryID = winv.wearerInventoryID AND " +
                           "                         il.lineType = 9 " +  //lineType
                           "              ) " +
                           "        ) " + ")";
            // One matching row is enough; an exception leaves the result false.
            GenericRawResults<String[]> wearerInventoryInactive = queryRaw(query, String.valueOf(customerId));
            if (!wearerInventoryInactive.getResults().isEmpty())
                existsWearerInventory = true;
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return existsWearerInventory;
    }

    /**
     * Returns the wearer's inventories with loss status other than 0 and 3, for example status 2.
     * Unlike most list methods here, it returns null when the query throws.
     */
    public List<WearerInventoryDTO> getAllWearerInventoriesWithLossStatus(final long wearerId) {
        List<WearerInventoryDTO> wearerInventories = null;
        try {
            QueryBuilder<WearerInventoryDTO, Long> builder = queryBuilder();
            // The fluent and() calls chain the three conditions, so both excluded statuses are
            // applied together.
            builder.where().eq("wearerDto_id", wearerId).and().ne("lossStatus", 0).and().ne("lossStatus", 3);
            wearerInventories = builder.query();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInventories;
    }

    /**
     * Restores the loss fields of one inventory and persists them. Nothing is caught here, so
     * failures reach the caller.
     */
    public void updateWearerInventoryToHisOriginalValues(WearerInventoryDTO wearerInventory, int transactionType, boolean setTransactionInactive) {
        // The row is reloaded first, so any unsaved changes on the passed object are dropped
        // before the restore.
        refresh(wearerInventory);
        // Starts from the snapshot written by postProcessUpdateLinkWearerInvAndInvLines; the
        // transaction below overrides it when one exists.
        wearerInventory.setLossStatus(wearerInventory.getOriginalLossStatus());

        // When a transaction of the given type exists for this inventory, its long9, long10 and
        // long11 supply qtyToBeReturned, lossStatus and nowBilled, with a null field becoming 0.
        TransactionDTO transaction = DatabaseHelper.getInstance().getTransactionDBManager().getTransactionForWearerInventoryByType(wearerInventory, transactionType);
        if (transaction != null) {
            wearerInventory.setQtyToBeReturned(transaction.getLong9() != null ? transaction.getLong9().intValue() : 0);
            wearerInventory.setLossStatus(transaction.getLong10() != null ? transaction.getLong10().intValue() : 0);
            wearerInventory.setNowBilled(transaction.getLong11() != null ? transaction.getLong11().intValue() : 0);
        }

        // Only when the flag is set does the inventory's own dateInactive get the value of
        // ABSDateUtils.getMaxDateLong().
        if (setTransactionInactive)
            wearerInventory.setDateInactive(ABSDateUtils.getMaxDateLong());

        // Writes every restored field in a single update.
        update(wearerInventory);
    }

    /**
     * Clears ACTIVEYN on all inventories of customers that have a stop on any of the given routes.
     */
    public void inactivateAllRecords(List<Long> routeIds) {
        try {
            // The IN list gets one placeholder per route id from Utils.getInPlaceholdersForList.
            String query = "update WEARERINVENTORYDTO\n" +
                           "   set ACTIVEYN = ?\n" +
                           " where CUSTOMERID in\n" +
                           "       (select S.CUSTOMERID from STOPDTO S where S.ROUTEDTO_ID in (" + Utils.getInPlaceholdersForList(routeIds) + "))\n";

            // The SQL binds ACTIVEYN before the route ids, so the argument array must have the 0
            // first and the route ids after it.
            updateRaw(query, Utils.getArgumentsEndingWithList(routeIds, String.valueOf(0)));
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Keys every row by its wearerInventoryID column, not the row id.
     */
    public Map<Long, WearerInventoryDTO> getWearerInventoryHashMap() {
        Map<Long, WearerInventoryDTO> ret = new HashMap<Long, WearerInventoryDTO>();
        try {
            QueryBuilder<WearerInventoryDTO, Long> queryBuilder = queryBuilder();

            List<WearerInventoryDTO> lstWearerInventories = queryBuilder.query();
            for (WearerInventoryDTO wearerInventory : lstWearerInventories) {
                // Rows with the same wearerInventoryID overwrite each other; for example, all
                // unsynced rows with id 0 end up as one entry, the last one read.
                ret.put(wearerInventory.getWearerInventoryID(), wearerInventory);
            }
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return ret;
    }

    /**
     * Lists the garments scanned for the current customer under transaction type 803, counted per
     * wearer, product and size. The flat list puts one header entry before each wearer's garments.
     */
    public List<WearerInventoryDTO> getListOfScannedGarmentsForSoil() {
        List<WearerInventoryDTO> wearerInventories = new ArrayList<>();
        try {
            // Transactions reach inventories through the wearerInventoryID column. The final sort
            // by wearer number and name keeps each wearer's rows together for the header logic
            // below.
            String query = "select W.ID,\n" +
                           "       W.WEARERNUMBER,\n" +
                           "       W.FULLNAME,\n" +
                           "       W.CUSTOMERID,\r\n" +
                           "       X.WEARERINVENTORYID,\n" +
                           "       P.ID,\n" +
                           "       P.PRODUCTCODE,\n" +
                           "       P.PRODUCTDESCRIPTION,\n" +
                           "       S.ID,\n" +
                           "       S.SIZEDESCRIPTION,\n" +
                           "       X.SCANNEDPRODUCTS\n" +
                           "  from (select WI.ID WEARERINVENTORYID,\n" +
                           "               WI.WEARERDTO_ID WEARERID,\n" +
                           "               WI.PRODUCTDTOID PRODUCTID,\n" +
                           "               WI.SIZEDTOID SIZEID,\n" +
                           "               count(*) SCANNEDPRODUCTS\n" +
                           "          from TRANSACTIONDTO T, WEARERINVENTORYDTO WI\n" +
                           "         where WI.WEARERINVENTORYID = T.WEARERINVID\n" +
                           "           and T.CUSTOMERID = ?\n" +
                           "           and T.CUSTOMERID = WI.CUSTOMERID\n" +
                           "           and T.TYPE = ?\n" +
                           "         group by WI.WEARERDTO_ID, WI.PRODUCTDTOID, WI.SIZEDTOID) X,\n" +
                           "       WEARERDTO W,\n" +
                           "       PRODUCTDTO P,\n" +
                           "       SIZEDTO S\n" +
                           " where W.ID = X.WEARERID\n" +
                           "   and P.ID = X.PRODUCTID\n" +
                           "   and S.ID = X.SIZEID\n" +
                           " order by W.WEARERNUMBER,\n" +
                           "          W.FULLNAME,\n" +
                           "          P.PRODUCTDESCRIPTION,\n" +
                           "          S.SIZEDESCRIPTION\n";

            // The parameters are the current customer id and the transaction type 803, in
            // placeholder order.
            GenericRawResults<String[]> wearersRawResult = queryRaw(query, String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(803));

            // -1 means no wearer has been seen yet, so the first row always opens a header.
            long lastWearerId = -1;

            for (String[] wearerSetRecord : wearersRawResult.getResults()) {
                WearerInventoryDTO wearerInventory = new WearerInventoryDTO();

                wearerInventory.setWearerDTO(new WearerDTO());
                wearerInventory.getWearerDTO().setId(Long.parseLong(wearerSetRecord[0]));
                // a header line is added before the first garment of each wearer
                if (lastWearerId == -1 || lastWearerId != wearerInventory.getWearerDTO().getId()) {
                    // Example: rows for wearer 5 (shirt), wearer 5 (pants) and wearer 7 (shirt)
                    // give header 5, shirt, pants, header 7, shirt, which is five entries.
                    lastWearerId = wearerInventory.getWearerDTO().getId();
                    wearerInventory.getWearerDTO().setWearerNumber(Long.parseLong(wearerSetRecord[1]));
                    wearerInventory.getWearerDTO().setFullName(wearerSetRecord[2]);
                    wearerInventory.setCustomerID(Long.parseLong(wearerSetRecord[3]));
                    wearerInventory.setWearerInventoryID(-1L);
                    wearerInventories.add(wearerInventory);
                    // After the header is added, a new DTO is started for the garment, holding
                    // only the wearer id.
                    wearerInventory = new WearerInventoryDTO();
                    wearerInventory.setWearerDTO(new WearerDTO(lastWearerId));
                }

                // Garment entries carry the customer id and the inventory's local row id; their
                // wearer has only its id set.
                wearerInventory.setCustomerID(Long.parseLong(wearerSetRecord[3]));
                wearerInventory.setId(Long.parseLong(wearerSetRecord[4]));

                wearerInventory.setProductDTO(new ProductDTO());
                wearerInventory.getProductDTO().setId(Long.parseLong(wearerSetRecord[5]));
                wearerInventory.getProductDTO().setProductCode(wearerSetRecord[6]);
                wearerInventory.getProductDTO().setProductDescription(wearerSetRecord[7]);

                wearerInventory.setSizeDTO(new SizeDTO());
                wearerInventory.getSizeDTO().setId(Long.parseLong(wearerSetRecord[8]));
                wearerInventory.getSizeDTO().setSizeDescription(wearerSetRecord[9]);
                // The count is the number of type 803 transactions grouped into this wearer,
                // product and size.
                wearerInventory.setNoOfScannedProducts(Integer.parseInt(wearerSetRecord[10]));

                // Every row adds a garment entry, with or without a header before it.
                wearerInventories.add(wearerInventory);
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInventories;
    }

    /**
     * Returns the wearerInventoryID column of the first row for this wearer, product and size.
     */
    public long getWearerInventoryID(long wearerId, long productId, long sizeId) {
        try {
            QueryBuilder<WearerInventoryDTO, Long> builder = queryBuilder();
            Where<WearerInventoryDTO, Long> where = builder.where();
            where.eq("wearerDto_id", wearerId);
            where.eq("productdtoID", productId);
            where.eq("sizedtoID", sizeId);
            where.and(3);
            // When nothing matches, queryForFirst returns null, and the call on it throws, which
            // leads to the catch below.
            return builder.queryForFirst().getWearerInventoryID();
        } catch (Exception e) {
            RaLog.e(TAG, e);
            // -1 stands for both no matching row and a query error.
            return -1;
        }
    }

    /**
     * Counts type 803 transactions scanned at the current customer whose inventories belong to
     * other customers, grouped per owning customer, product and size. One header entry comes
     * before each owning customer.
     */
    public List<WearerInventoryDTO> getListOfScannedGarmentsForSoilForOtherCustomers() {
        List<WearerInventoryDTO> wearerInventories = new ArrayList<>();
        try {
            // WI.CUSTOMERID <> T.CUSTOMERID keeps only garments owned by another customer; the
            // current customer's own garments are listed by getListOfScannedGarmentsForSoil.
            String query = "select C.ID,\n" +
                           "       C.CUSTOMERNUMBER,\n" +
                           "       C.CUSTOMERNAME,\n" +
                           "       P.ID,\n" +
                           "       P.PRODUCTCODE,\n" +
                           "       P.PRODUCTDESCRIPTION,\n" +
                           "       S.ID,\n" +
                           "       S.SIZEDESCRIPTION,\n" +
                           "       X.SCANNEDPRODUCTS\n" +
                           "  from (select WI.CUSTOMERID,\n" +
                           "               WI.PRODUCTDTOID PRODUCTID,\n" +
                           "               WI.SIZEDTOID SIZEID,\n" +
                           "               count(*) SCANNEDPRODUCTS\n" +
                           "          from TRANSACTIONDTO T, WEARERINVENTORYDTO WI\n" +
                           "         where WI.WEARERINVENTORYID = T.WEARERINVID\n" +
                           "           and T.CUSTOMERID = ?\n" +
                           "           and WI.CUSTOMERID <> T.CUSTOMERID\n" +
                           "           and T.TYPE = ?\n" +
                           "         group by WI.CUSTOMERID, WI.PRODUCTDTOID, WI.SIZEDTOID) X,\n" +
                           "       PRODUCTDTO P,\n" +
                           "       SIZEDTO S,\n" +
                           "       CUSTOMERDTO C\n" +
                           " where P.ID = X.PRODUCTID\n" +
                           "   and S.ID = X.SIZEID\n" +
                           "   and C.ID = X.CUSTOMERID\n" +
                           " order by C.CUSTOMERNUMBER,\n" +
                           "          C.CUSTOMERNAME,\n" +
                           "          P.PRODUCTCODE,\n" +
                           "          S.SIZEDESCRIPTION\n";

            // The parameters are the current customer id and the type 803, in the order the
            // placeholders appear.
            GenericRawResults<String[]> wearersRawResult = queryRaw(query, String.valueOf(RouteAssistantApp.getCurrentCustomerID()), String.valueOf(803));

            long lastCustomerID = -1;

            for (String[] wearerSetRecord : wearersRawResult.getResults()) {
                WearerInventoryDTO wearerInventory = new WearerInventoryDTO();

                // The owning customer's id comes from column 0 and is set on both the header and
                // the garment entries.
                wearerInventory.setCustomerID(Long.parseLong(wearerSetRecord[0]));
                // a header line is added before the first garment of each customer
                if (lastCustomerID == -1 || lastCustomerID != wearerInventory.getCustomerID()) {
                    // Rows are ordered by customer number, so rows of one customer are adjacent
                    // and get a single header. The header has wearer and wearerInventoryID -1
                    // and carries the customer number and name.
                    lastCustomerID = wearerInventory.getCustomerID();
                    wearerInventory.setWearerDTO(new WearerDTO(-1L));
                    wearerInventory.setWearerInventoryID(-1L);

                    // Only the header gets a CustomerDTO with number and name; garment entries
                    // carry just the customer id.
                    wearerInventory.setCustomerDTO(new CustomerDTO(wearerInventory.getCustomerID()));
                    wearerInventory.getCustomerDTO().setCustomerNumber(Long.parseLong(wearerSetRecord[1]));
                    wearerInventory.getCustomerDTO().setCustomerName(wearerSetRecord[2]);

                    wearerInventories.add(wearerInventory);
                    // The garment rows have no wearer set, unlike the header, which has wearer -1.
                    wearerInventory = new WearerInventoryDTO();
                    wearerInventory.setCustomerID(lastCustomerID);
                }

                // Garment entries have no row id or wearer set, only product, size and scan count.
                wearerInventory.setProductDTO(new ProductDTO(Long.parseLong(wearerSetRecord[3])));
                wearerInventory.getProductDTO().setProductCode(wearerSetRecord[4]);
                wearerInventory.getProductDTO().setProductDescription(wearerSetRecord[5]);

                wearerInventory.setSizeDTO(new SizeDTO(Long.parseLong(wearerSetRecord[6])));
                wearerInventory.getSizeDTO().setSizeDescription(wearerSetRecord[7]);
                wearerInventory.setNoOfScannedProducts(Integer.parseInt(wearerSetRecord[8]));

                wearerInventories.add(wearerInventory);
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInventories;
    }

    /**
     * Lists garments scanned at the current stop (transaction type 808) for the current customer.
     * The flag picks either garments with a pending delivery at another stop of this customer or
     * garments that belong at this stop.
     */
    public List<WearerInventoryDTO> getListOfScannedGarmentsForStop(boolean forOtherDeliveries) {
        List<WearerInventoryDTO> wearerInventories = new ArrayList<>();
        try {
            String query;

            // The two SQL texts have different placeholder counts and orders, so each one must
            // stay paired with its own argument list below.
            query = forOtherDeliveries ? this.getListOfGarmentForOtherStopsSelect() : this.getListOfGarmentForCurrentStopSelect();

            // Other stops: stop id, customer id, 808, type 1, customer id, original stop id, type
            // 1, original stop id. Current stop: stop id, customer id, 808, original stop id, type
            // 1, and the same five again for the second part of the union. Transactions match the
            // local stop id, and delivery pickups match the stop's original id.
            GenericRawResults<String[]> wearersRawResult = forOtherDeliveries ? queryRaw(query,
                                                                                         String.valueOf(RouteAssistantApp.getCurrentStopID()),
                                                                                         String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                                                                                         String.valueOf(808),
                                                                                         String.valueOf(1),
                                                                                         String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                                                                                         String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()),
                                                                                         String.valueOf(1),
                                                                                         String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID())) : queryRaw(
                    query,
                    String.valueOf(RouteAssistantApp.getCurrentStopID()),
                    String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                    String.valueOf(808),
                    String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()),
                    String.valueOf(1),
                    String.valueOf(RouteAssistantApp.getCurrentStopID()),
                    String.valueOf(RouteAssistantApp.getCurrentCustomerID()),
                    String.valueOf(808),
                    String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID()),
                    String.valueOf(1));

            // Columns follow the select order of both queries; column 11, the target stop, exists
            // only in the other-stops query.
            for (String[] wearerSetRecord : wearersRawResult.getResults()) {
                WearerInventoryDTO wearerInventory = new WearerInventoryDTO();
                wearerInventory.setWearerDTO(new WearerDTO(Long.parseLong(wearerSetRecord[0])));
                // For the current stop, a header entry with wearer number and name,
                // wearerInventoryID -1 and the current stop comes before every row, even
                // consecutive rows of the same wearer.
                if (!forOtherDeliveries) {
                    wearerInventory.getWearerDTO().setWearerNumber(Long.parseLong(wearerSetRecord[1]));
                    wearerInventory.getWearerDTO().setFullName(wearerSetRecord[2]);

                    if (!forOtherDeliveries)
                        wearerInventory.setStopDtoID(RouteAssistantApp.getCurrentStopID());
                    wearerInventory.setCustomerID(RouteAssistantApp.getCurrentCustomerID());
                    wearerInventory.setWearerInventoryID(-1L);

                    wearerInventories.add(wearerInventory);

                    wearerInventory = new WearerInventoryDTO();
                    // The garment entry after such a header gets wearer -1; in the other-stops
                    // case the garment keeps the row's real wearer id, and no header is added.
                    wearerInventory.setWearerDTO(new WearerDTO(-1L));
                }
                wearerInventory.setCustomerID(RouteAssistantApp.getCurrentCustomerID());
                // The id is the inventory's local row id, from WI.ID in the inner select.
                wearerInventory.setId(Long.parseLong(wearerSetRecord[3]));

                wearerInventory.setProductDTO(new ProductDTO(Long.parseLong(wearerSetRecord[4])));
                wearerInventory.getProductDTO().setProductCode(wearerSetRecord[5]);
                wearerInventory.getProductDTO().setProductDescription(wearerSetRecord[6]);

                wearerInventory.setFinishingMethodDTO(new FinishingMethodDTO(Long.parseLong(wearerSetRecord[7])));

                wearerInventory.setSizeDTO(new SizeDTO(Long.parseLong(wearerSetRecord[8])));
                wearerInventory.getSizeDTO().setSizeDescription(wearerSetRecord[9]);
                wearerInventory.setNoOfScannedProducts(Integer.parseInt(wearerSetRecord[10]));
                // The stop is the other stop's id from the query, or the current stop otherwise.
                wearerInventory.setStopDtoID(forOtherDeliveries ? Long.parseLong(wearerSetRecord[11]) : RouteAssistantApp.getCurrentStopID());

                wearerInventories.add(wearerInventory);
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return wearerInventories;
    }

    /**
     * Builds the query for garments scanned at this stop that have a pending delivery
     * (TODELIVERQTY > 0) at another stop of the same customer and none at this stop.
     */
    private String getListOfGarmentForOtherStopsSelect() {
        // The join on DELIVERYPICKUPDTO and STOPDTO gives one row per matching other stop. For
        // example, a garment pending at two other stops appears twice, each with its own ST.ID.
        // Wearers are joined on the WEARERID column, not the row id.
        String query =
                "select W.ID,\n" +
                "       W.WEARERNUMBER,\n" +
                "       W.FULLNAME,\n" +
                "       X.WEARERINVENTORYID,\n" +
                "       P.ID,\n" +
                "       P.PRODUCTCODE,\n" +
                "       P.PRODUCTDESCRIPTION,\n" +
                "       X.FINISHINGMETHODDTOID,\n" +
                "       S.ID,\n" +
                "       S.SIZEDESCRIPTION,\n" +
                "       X.SCANNEDPRODUCTS,\n" +
                "       ST.ID\n" +
                "  from (select T.WEARERID,\n" +
                "               WI.PRODUCTDTOID,\n" +
                "               WI.SIZEDTOID,\n" +
                "               WI.ID WEARERINVENTORYID,\n" +
                "               WI.FINISHINGMETHODDTOID,\n" +
                "               count(1) as SCANNEDPRODUCTS\n" +
                "          from TRANSACTIONDTO T, WEARERINVENTORYDTO WI\n" +
                "         where WI.WEARERINVENTORYID = T.WEARERINVID\n" +
                "           and T.STOPDTO_ID = ?\n" +
                "           and T.CUSTOMERID = ?\n" +
                "           and T.TYPE = ?\n" +
                "         group by T.WEARERID, WI.PRODUCTDTOID, WI.SIZEDTOID) X\n" +
                "  join WEARERDTO W\n" +
                "    on W.WEARERID = X.WEARERID\n" +
                "  join PRODUCTDTO P\n" +
                "    on P.ID = X.PRODUCTDTOID\n" +
                "  join SIZEDTO S\n" +
                "    on S.ID = X.SIZEDTOID\n" +
                "  join DELIVERYPICKUPDTO DP\n" +
                "    on (DP.PRODUCT_ID = P.ID and DP.SIZE_ID = S.ID and\n" +
                "       DP.FINMETHOD_ID = X.FINISHINGMETHODDTOID and DP.TODELIVERQTY > 0\n" +
                "       and DP.DELIVERPICKUPTYPE = ?)\n" +
                "  join STOPDTO ST\n" +
                "    on (DP.STOP_ID = ST.ORIGINAL_ID and ST.CUSTOMERID = ? and\n" +
                "       DP.STOP_ID != ?)\r\n" +
                "    where not exists (select 1\n" +
                "          from DELIVERYPICKUPDTO DP\n" +
                "         where DP.PRODUCT_ID = P.ID\n" +
                "           and DP.SIZE_ID = S.ID\n" +
                "           and DP.FINMETHOD_ID = X.FINISHINGMETHODDTOID\n" +
                "           and DP.TODELIVERQTY > 0\n" +
                "           and DP.DELIVERPICKUPTYPE = ?\n" +
                "           and DP.STOP_ID = ?)\n" +
                " order by W.ID,\n" +
                "          W.WEARERNUMBER,\n" +
                "          W.FULLNAME,\n" +
                "          P.ID,\n" +
                "          P.PRODUCTDESCRIPTION,\n" +
                "          S.ID,\n" +
                "          S.SIZEDESCRIPTION";

        return query;
    }

    /**
     * Builds the query for garments that belong at the current stop; it complements the
     * other-stops query.
     */
    private String getListOfGarmentForCurrentStopSelect() {
        // The union combines garments with a pending delivery at this stop with garments that have
        // no pending delivery at any other stop. UNION merges identical rows, so a garment that
        // fits both parts, or has several pending rows here, appears once; garments pending only
        // elsewhere are left out.
        String query =
                "select W.ID,\n" +
                "       W.WEARERNUMBER,\n" +
                "       W.FULLNAME,\n" +
                "       X.WEARERINVENTORYID,\n" +
                "       P.ID,\n" +
                "       P.PRODUCTCODE,\n" +
                "       P.PRODUCTDESCRIPTION,\n" +
                "       X.FINISHINGMETHODDTOID,\n" +
                "       S.ID,\n" +
                "       S.SIZEDESCRIPTION,\n" +
                "       X.SCANNEDPRODUCTS\n" +
                "  from (select T.WEARERID,\n" +
                "               WI.PRODUCTDTOID,\n" +
                "               WI.SIZEDTOID,\n" +
                "               WI.ID WEARERINVENTORYID,\n" +
                "               WI.FINISHINGMETHODDTOID,\n" +
                "               count(1) as SCANNEDPRODUCTS\n" +
                "          from TRANSACTIONDTO T, WEARERINVENTORYDTO WI\n" +
                "         where WI.WEARERINVENTORYID = T.WEARERINVID\n" +
                "           and T.STOPDTO_ID = ?\n" +
                "           and T.CUSTOMERID = ?\n" +
                "           and T.TYPE = ?\n" +
                "         group by T.WEARERID, WI.PRODUCTDTOID, WI.SIZEDTOID) X\n" +
                "  join WEARERDTO W\n" +
                "    on W.WEARERID = X.WEARERID\n" +
                "  join PRODUCTDTO P\n" +
                "    on P.ID = X.PRODUCTDTOID\n" +
                "  join SIZEDTO S\n" +
                "    on S.ID = X.SIZEDTOID\n" +
                "  join DELIVERYPICKUPDTO DP\n" +
                "    on (DP.PRODUCT_ID = P.ID and DP.SIZE_ID = S.ID and\n" +
                "       DP.FINMETHOD_ID = X.FINISHINGMETHODDTOID and DP.TODELIVERQTY > 0 and\n" +
                "       DP.STOP_ID = ? and DP.DELIVERPICKUPTYPE = ?)\n" +
                "union\n" +
                "\n" +

                "select W.ID,\n" +
                "       W.WEARERNUMBER,\n" +
                "       W.FULLNAME,\n" +
                "       X.WEARERINVENTORYID,\n" +
                "       P.ID,\n" +
                "       P.PRODUCTCODE,\n" +
                "       P.PRODUCTDESCRIPTION,\n" +
                "       X.FINISHINGMETHODDTOID,\n" +
                "       S.ID,\n" +
                "       S.SIZEDESCRIPTION,\n" +
                "       X.SCANNEDPRODUCTS\n" +
                "  from (select T.WEARERID,\n" +
                "               WI.PRODUCTDTOID,\n" +
                "               WI.SIZEDTOID,\n" +
                "               WI.ID WEARERINVENTORYID,\n" +
                "               WI.FINISHINGMETHODDTOID,\n" +
                "               count(1) as SCANNEDPRODUCTS\n" +
                "          from TRANSACTIONDTO T, WEARERINVENTORYDTO WI\n" +
                "         where WI.WEARERINVENTORYID = T.WEARERINVID\n" +
                "           and T.STOPDTO_ID = ?\n" +
                "           and T.CUSTOMERID = ?\n" +
                "           and T.TYPE = ?\n" +
                "         group by T.WEARERID, WI.PRODUCTDTOID, WI.SIZEDTOID) X\n" +
                "  join WEARERDTO W\n" +
                "    on W.WEARERID = X.WEARERID\n" +
                "  join PRODUCTDTO P\n" +
                "    on P.ID = X.PRODUCTDTOID\n" +
                "  join SIZEDTO S\n" +
                "    on S.ID = X.SIZEDTOID\n" +
                " where not exists (select 1\n" +
                "          from DELIVERYPICKUPDTO DP\n" +
                "         where DP.PRODUCT_ID = P.ID\n" +
                "           and DP.SIZE_ID = S.ID\n" +
                "           and DP.FINMETHOD_ID = X.FINISHINGMETHODDTOID\n" +
                "           and DP.TODELIVERQTY > 0\n" +
                "           and DP.STOP_ID != ?\n" +
                "           and DP.DELIVERPICKUPTYPE = ?)\n" +
                " order by W.ID,\n" +
                "          W.WEARERNUMBER,\n" +
                "          W.FULLNAME,\n" +
                "          P.ID,\n" +
                "          P.PRODUCTDESCRIPTION,\n" +
                "          S.ID,\n" +
                "          S.SIZEDESCRIPTION";

        return query;
    }

    /**
     * True when the product, size and finishing method of the delivery have a pending type 1
     * delivery at any stop other than the current one; customer is not part of the filter.
     */
    public boolean garmentDeliveryBelongsToOtherStop(GarmentDeliveryProduct garmentDeliveryProduct) {
        boolean belongsToOtherStop = false;
        try {
            // DP.STOP_ID is compared with the current stop's original id, the same key the
            // scanned-garment queries use for delivery pickups.
            String query = "select 1\n" +
                    "  from DELIVERYPICKUPDTO DP\n" +
                    " where DP.PRODUCT_ID = ?\n" +
                    "   and DP.SIZE_ID = ?\n" +
                    "   and DP.FINMETHOD_ID = ?\n" +
                    "   and DP.TODELIVERQTY > 0\n" +
                    "   and DP.DELIVERPICKUPTYPE = ?\n" +
                    "   and DP.STOP_ID != ?";
            // Binds product, size, finishing method, type 1 and the current stop's original id.
            List<String[]> registeredDeliveries = queryRaw(query, String.valueOf(garmentDeliveryProduct.getProductID()),
                                                           String.valueOf(garmentDeliveryProduct.getSizeID()),
                                                           String.valueOf(garmentDeliveryProduct.getFinishingMethodID()),
                                                           String.valueOf(1),
                                                           String.valueOf(RouteAssistantApp.getCurrentStop().getOriginalID())).getResults();

            // One pending row at another stop is enough; an exception leaves the result false.
            if (registeredDeliveries != null && !registeredDeliveries.isEmpty())
                belongsToOtherStop = true;
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }

        return belongsToOtherStop;
    }

    /**
     * Deletes rows with no transaction and a wearerInventoryID of 0; rows that have a transaction
     * are kept even when their id is 0.
     */
    public void removeNewlyCreatedRecords() {
        try {
            DeleteBuilder<WearerInventoryDTO, Long> wiDeleteBuilder = deleteBuilder();
            // Both conditions must hold; ORMLite converts the string "0" for the numeric column.
            wiDeleteBuilder.where().isNull("transactionDto_id").and().eq("wearerInventoryID", "0");
            wiDeleteBuilder.delete();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
    }

    /**
     * Takes the wearerInventoryID column. Returns true when any type 312 transaction exists for
     * the inventory's wearer, so all inventories of that wearer give the same answer.
     */
    public boolean isWearerInventoryMarkedForCompleteReplacement(long wearerInventoryId) {
        boolean isWearerInventoryMarkedForCompleteReplacement = false;

        try {
            // The join is on wearer, not on the inventory, so the transaction does not have to
            // reference this inventory.
            String query = "SELECT 1\n" +
                           "  FROM transactionDTO t\n" +
                           "       JOIN\n" +
                           "       wearerinventorydto wi ON t.wearerDto_id" +
                           " = wi.wearerDto_id\n" +
                           " WHERE t.type = ? AND \n" +
                           "       wi.wearerInventoryID = ?;";

            // The parameters are the type 312 and the wearerInventoryID, in placeholder order.
            GenericRawResults<String[]> result = queryRaw(query, String.valueOf(312), String.valueOf(wearerInventoryId));
            if (!result.getResults().isEmpty())
                isWearerInventoryMarkedForCompleteReplacement = true;
        } catch (SQLException e) {
            // Only SQLException is caught here; runtime exceptions reach the caller.
            RaLog.e(TAG, e);
        }

        return isWearerInventoryMarkedForCompleteReplacement;
    }
}
