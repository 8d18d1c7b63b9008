/*
 * Reads invoice lines and computes invoice-line totals and checks, using three query styles. The
 * first style uses ORMLite query builders with field filters. The second turns a builder into a
 * SUM statement with selectRaw and prepareStatementString and reads it back through
 * getDoubleValueFromGenericRawResultsDouble. The third runs hand-written SQL with positional ?
 * arguments. Several methods read the current invoice, stop, invoice line or wearer inventory from
 * RouteAssistantApp, and reach the invoice and stop managers through DatabaseHelper, so that app
 * state must be set before they are called. Failures are logged through RaLog, and the method then
 * returns its default value (null, an empty list, 0.0, -1 or false) instead of throwing.
 */
package abs.ra.db;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RaBaseDaoImpl;
import abs.ra.dao.StopDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO Class for {@link InvoiceLineDTO} class. Contains database access methods only for
 * InvoiceLineDTO.
 * 
 */
public class InvoiceLineDBManager extends RaBaseDaoImpl<InvoiceLineDTO, Long> {

    /**
     * The package name plus the simple name gives the fully qualified class name, which is used as
     * the log tag by most handlers below.
     */
    public static final String TAG = InvoiceLineDBManager.class.getPackage().getName() + "."
            + InvoiceLineDBManager.class.getSimpleName();

    /**
     * InvoiceLineDBManager constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
    public InvoiceLineDBManager(Class<InvoiceLineDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * InvoiceLineDBManager constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public InvoiceLineDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, InvoiceLineDTO.class);
    }

    /**
     * return list of all invoice lines for a particular invoice
     * 
     * @param invoiceID
     * @return the invoice lines, an empty list on error
     */
    public List<InvoiceLineDTO> getAllLinesPerInvoice(long invoiceID) {
        // Starts as an empty list, so a failed query returns an empty list rather than null.
        List<InvoiceLineDTO> list = new ArrayList<InvoiceLineDTO>();

        try {
            QueryBuilder<InvoiceLineDTO, Long> invoicesQb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = invoicesQb.where();
            where.eq("invoice_id", invoiceID);
            list = invoicesQb.query();
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "SQLException during getAllInvoicesPerStop",
                    e);
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "Exception during getAllInvoicesPerStop", e);
        }
        return list;
    }

    public List<InvoiceLineDTO> getAllLinesPerWearer(long wearerNumber) {
        // Stays null when the query throws, so callers receive null on error rather than an empty
        // list.
        List<InvoiceLineDTO> list = null;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            // The wearer filter is combined with the invoice currently held by RouteAssistantApp,
            // so lines of the same wearer on other invoices are not returned.
            qb.where().eq("wearerNumber", wearerNumber).and()
                    .eq("invoice_id", RouteAssistantApp.getCurrentInvoiceID());
            list = qb.query();
        } catch (SQLException e) {
            RaLog.e(TAG, "", e);
        }
        return list;
    }

    public List<InvoiceLineDTO> getAllAdjustableLines() {
        List<InvoiceLineDTO> list = null;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            // Keeps lines of the current invoice whose extend flag is true and whose line type is
            // anything but 14; notIn with a single value acts as "not equal".
            qb.where().eq("invoice_id", RouteAssistantApp.getCurrentInvoiceID()).and()
                    .eq("extend", true).and()
                    .notIn("lineType", 14);
            list = qb.query();
        } catch (SQLException e) {
            RaLog.e(TAG, "", e);
        }
        return list;
    }

    private List<InvoiceLineDTO> getAllLinesWithoutWearer(long invoiceID) {
        // Lines with no wearer are those whose wearer number is 0 and whose wearer name is empty;
        // the raw row mapper turns each row back into a full InvoiceLineDTO.
        List<InvoiceLineDTO> results = new ArrayList<>();
        try {
            GenericRawResults<InvoiceLineDTO> rawResults = queryRaw(
                    "select * from InvoiceLineDTO il3\n" + "where il3.invoice_id = ?\n"
                            + "and il3.wearerNumber = 0\n" + "and il3.wearerName = \"\"",
                    getRawRowMapper(), String.valueOf(invoiceID));
            results = rawResults.getResults();
        } catch (SQLException e) {
            RaLog.e(TAG, "", e);
        }
        return results;
    }

    public List<InvoiceLineDTO> getAllWearerSummarizedInvoices(long invoiceID, long wearerNumber) {
        List<InvoiceLineDTO> wearerSummarizedInvoices = new ArrayList<InvoiceLineDTO>();
        try {
            // Produces one row per wearer holding four columns: the number, the name, the
            // prebilled sum, and a correlated subquery that totals DOUBLE1 of the transactions
            // typed 701 to 706 on any line of that wearer in the same invoice. A wearerNumber of
            // -1 leaves out the wearer filter, so all named wearers are grouped. Any other value
            // is appended to the SQL text rather than bound as an argument.
            String query = "select IL.WEARERNUMBER,\n"
                    + "       IL.WEARERNAME,\n"
                    + "       sum(IL.PREBILLEDAMT) as INVOICEAMOUNT,\n"
                    + "       (select sum(DOUBLE1)\n"
                    + "          from TRANSACTIONDTO T, INVOICELINEDTO IL2\n"
                    + "         where T.INVOICELINEDTO_ID = IL2.ID\n"
                    + "           and IL2.WEARERNUMBER = IL.WEARERNUMBER\n"
                    + "           and IL2.INVOICE_ID = IL.INVOICE_ID\n"
                    + "           and T.TYPE between ? and ?) as EXTRAADJUSTMENT\n"
                    + "  from INVOICELINEDTO IL\n" + " where IL.INVOICE_ID = ?\n"
                    + "   and IL.WEARERNAME != \"\"\n"
                    + (wearerNumber != -1 ? "and IL.WEARERNUMBER = " + wearerNumber : "")
                    + " group by IL.WEARERNUMBER";
            // The three arguments fill the placeholders in order: 701 and 706 bound the
            // transaction type range, and the invoice id fills IL.INVOICE_ID.
            GenericRawResults<String[]> rawResults = queryRaw(query, String.valueOf(701), String.valueOf(706),
                    String.valueOf(invoiceID));
            for (String[] resultArray : rawResults.getResults()) {
                InvoiceLineDTO summarizedLine = new InvoiceLineDTO();
                // The column order of the select fixes the indices: 0 is the number, 1 the name, 2
                // the summed prebilled amount and 3 the extra adjustment.
                summarizedLine.setWearerNumber(Long.parseLong(resultArray[0]));
                summarizedLine.setWearerName(resultArray[1]);
                summarizedLine.setPrebilledAmt(Double.parseDouble(resultArray[2]));
                // These rows are not stored lines; they are built in memory and flagged as wearer
                // summaries, so they carry no id or invoice reference.
                summarizedLine.setWearerSummarized(true);
                // The subquery yields null when the wearer has no transaction in the range, and
                // the adjustment is then left at its default. For example, a wearer with lines of
                // 12.5 and 7.5 and no such transactions gives a prebilled amount of 20.0 with no
                // extra adjustment set.
                if (resultArray[3] != null && !resultArray[3].isEmpty()) {
                    summarizedLine.setWearerExtraAdjustment(Double.parseDouble(resultArray[3]));
                }
                wearerSummarizedInvoices.add(summarizedLine);
            }
        } catch (Exception e) {
            RaLog.e(TAG, "", e);
        }
        return wearerSummarizedInvoices;
    }

    public List<InvoiceLineDTO> getSummarizedInvoiceLines(long invoiceID) {
        List<InvoiceLineDTO> summarizedInvoiceLines = new ArrayList<>();
        // Wearer summaries come first, then the unsummarized lines that have no wearer, so each
        // wearer appears once while lines without a wearer stay separate.
        summarizedInvoiceLines.addAll(this.getAllWearerSummarizedInvoices(invoiceID, -1));
        summarizedInvoiceLines.addAll(this.getAllLinesWithoutWearer(invoiceID));
        return summarizedInvoiceLines;
    }

    public List<InvoiceLineDTO> getAllLinesWithExtendYesPerInvoice(long invoiceID) {
        // Null is returned when the query fails.
        List<InvoiceLineDTO> list = null;

        try {
            QueryBuilder<InvoiceLineDTO, Long> invoicesQb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = invoicesQb.where();
            where.eq("invoice_id", invoiceID).and().eq("extend", true);
            list = invoicesQb.query();
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "Exception during getAllLinesWithExtendYesPerInvoice", e);
        }
        return list;
    }

    /**
     * This method will return the special charge with a certain code for a particular invoice
     * 
     * @param invoiceID
     * @param code
     * @return
     */
    public InvoiceLineDTO getSpecialChargeByCode(long invoiceID, String code) {
        InvoiceLineDTO line = null;
        try {
            QueryBuilder<InvoiceLineDTO, Long> invoicesQb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = invoicesQb.where();
            where.eq("code", code).and().eq("invoice_id", invoiceID);
            line = invoicesQb.queryForFirst();
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return line;
    }

    /**
     * Get the InvoiceLine for the specified LineType
     * 
     * @param invoiceID
     * @param lineType
     * @return
     */
    public ArrayList<InvoiceLineDTO> getInvoiceLineByLineType(long invoiceID,int lineType) {
        // Starts empty, so an SQLException leaves an empty list instead of null.
        ArrayList<InvoiceLineDTO> invoiceLines= new ArrayList<InvoiceLineDTO>();
        try {
            QueryBuilder<InvoiceLineDTO, Long> invoicesQb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = invoicesQb.where();
            where.eq("lineType", lineType);
            where.and().eq("invoice_id", invoiceID);
           invoiceLines=(ArrayList<InvoiceLineDTO>) invoicesQb.query();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return invoiceLines;
    }
    
    public double computeCashDelaysPerRoute(long routeId) {
        double sum = 0.0;
        try {
            QueryBuilder<InvoiceLineDTO, Long> invoiceLineQb = queryBuilder();
            // The SUM replaces the selected columns, so the builder yields a single total instead
            // of DTO rows.
            invoiceLineQb.selectRaw("SUM(prebilledAmt) AS total");
            // Only lines of type 14 are summed, across all invoices of the route rather than for
            // one invoice.
            invoiceLineQb.where().eq("lineType", 14);
            QueryBuilder<InvoiceDTO, Long> invoiceQb = DatabaseHelper.getInstance().getInvoiceDbMgr().queryBuilder();
            // The joins link invoice lines to their invoices and invoices to their stops, and the
            // stop builder's routeDto_id filter is merged into the combined query, which restricts
            // the sum to stops of the given route.
            invoiceLineQb.join(invoiceQb);
            QueryBuilder<StopDTO, Long> stopQb = DatabaseHelper.getInstance().getStopDbMgr().queryBuilder();
            stopQb.where().eq("routeDto_id", routeId);
            invoiceQb.join(stopQb);
            GenericRawResults<Object[]> sumResult = queryRaw(invoiceLineQb
                    .prepareStatementString(), new DataType[]{DataType.DOUBLE});
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            // The total is rounded to the number of amount decimals configured in
            // RouteAssistantApp; with two decimals, for example, a raw sum of 10.005 is rounded to
            // two places.
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "exception during computeCashDelaysPerRoute", e);
        }
        return sum;
    }

    public double computePrebilledInvAmountPerLineType(long invoiceId, int lineType,
            boolean extend) {
        double sum = 0.0;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", lineType);
            // The flag is written as an explicit equality, so extend=false matches only lines
            // stored with false and never lines of either value.
            if (extend) {
                where.eq("extend", true);
            } else {
                where.eq("extend", false);
            }
            where.and(3);
            // The selectRaw call comes after the where clause is built; prepareStatementString
            // then renders the full SUM statement with the filters inlined.
            qb.selectRaw("SUM(prebilledAmt) AS total");
            GenericRawResults<Object[]> sumResult = queryRaw(qb.prepareStatementString(),
                    new DataType[] { DataType.DOUBLE });
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return sum;
    }

    /**
     * This overload leaves out the extend filter, so lines with either extend value are summed.
     */
    public double computePrebilledInvAmountPerLineType(long invoiceId, int lineType) {
        double sum = 0.0;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", lineType);
            where.and(2);
            qb.selectRaw("SUM(prebilledAmt) AS total");
            GenericRawResults<Object[]> sumResult = queryRaw(qb.prepareStatementString(),
                    new DataType[] { DataType.DOUBLE });
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return sum;
    }

    public double computePrebilledInvAmountPerLineTypeWithWearer(long invoiceId, int lineType,
            boolean extend) {
        double sum = 0.0;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            qb.where().eq("invoice_id", invoiceId).and()
                    .eq("lineType", lineType).and()
                    .notIn("wearerNumber", 0);
            // Four clauses are built here (invoice, line type, wearer number other than 0, and the
            // extend value) and joined by where.and(4), so only lines that belong to a wearer are
            // summed.
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", lineType);
            where.notIn("wearerNumber", 0);
            if (extend) {
                where.eq("extend", true);
            } else {
                where.eq("extend", false);
            }
            where.and(4);
            qb.selectRaw("SUM(prebilledAmt) AS total");
            GenericRawResults<Object[]> sumResult = queryRaw(qb.prepareStatementString(),
                    new DataType[] { DataType.DOUBLE });
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return sum;
    }

    public double computePrebilledInvAmountPerLineTypeWithoutWearer(long invoiceId, int lineType,
            boolean extend) {
        double sum = 0.0;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            qb.where().eq("invoice_id", invoiceId).and()
                    .eq("lineType", lineType).and()
                    .eq("wearerNumber", 0);
            // Builds the same four clauses as the wearer variant but requires a wearer number of
            // exactly 0, so together the two methods split the lines of one type and extend value
            // into those with and without a wearer.
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", lineType);
            where.eq("wearerNumber", 0);
            if (extend) {
                where.eq("extend", true);
            } else {
                where.eq("extend", false);
            }
            where.and(4);
            qb.selectRaw("SUM(prebilledAmt) AS total");
            GenericRawResults<Object[]> sumResult = queryRaw(qb.prepareStatementString(),
                    new DataType[] { DataType.DOUBLE });
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return sum;
    }

    public double getAmountsForInvoiceAndLineType(long invoiceId, int lineType) {
        double sum = 0.0;
        try {
            StringBuilder query = new StringBuilder();
            // Each "?, " appended below pairs with one entry added to arguments right after it,
            // and the last type uses "?)" to close the list. The placeholders and the argument
            // values must stay in the same order.
            String params = "?, ";
            List<String> arguments = new ArrayList<String>();
            
            // The CASE treats a missing transaction amount as 0, so only DOUBLE1 values actually
            // present add to the sum.
            query.append("select sum(CASE\n");
            query.append("             WHEN tr.double1 is not null THEN\n");
            query.append("              tr.double1\n");
            query.append("             WHEN tr.double1 is null THEN\n");
            query.append("              0\n");
            query.append("           END)\n");
            query.append("  from invoicelineDTO il\n");
            query.append("  left outer join transactionDTO tr\n");
            query.append("    on tr.invoiceLineDto_id = il.id\n");
            // The six arguments 701 to 706 restrict the summed transactions to that type range,
            // followed by the invoice id and the line type. For invoice 42 and line type 3, the
            // arguments are 701 through 706, then 42, then 3.
            query.append(" where tr.type in (");
            query.append(params);
            arguments.add("701 ");
            query.append(params);
            arguments.add("702 ");
            query.append(params);
            arguments.add("703 ");
            query.append(params);
            arguments.add("704 ");
            query.append(params);
            arguments.add("705 ");
            query.append("?)\n");
            arguments.add("706 ");
            query.append("   and il.invoice_id = ?\n");
            arguments.add(invoiceId + " ");
            query.append(" and il.lineType = ?");
            arguments.add(lineType + " ");
            
            GenericRawResults<String[]> sumResult = queryRaw(query.toString(),
                    arguments.toArray(new String[] {}));
            // The aggregate returns one row; its value is null when no transaction matches, which
            // is mapped to 0.0, and otherwise it is parsed from the string SQLite returns.
            for (String[] resultArray : sumResult.getResults()) {
                if (resultArray[0] != null) {
                    sum = Double.valueOf(resultArray[0]);
                } else {
                    sum = 0.0;
                }
            }
               
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return sum;
    }
    
    public double getAmountsForInvoiceAndLineTypeWithWearer(long invoiceId, int lineType) {
        double sum = 0.0;
        try {
            StringBuilder query = new StringBuilder();
            String params = "?, ";
            List<String> arguments = new ArrayList<String>();
            
            query.append("select sum(CASE\n");
            query.append("             WHEN tr.double1 is not null THEN\n");
            query.append("              tr.double1\n");
            query.append("             WHEN tr.double1 is null THEN\n");
            query.append("              0\n");
            query.append("           END)\n");
            query.append("  from invoicelineDTO il\n");
            query.append("  left outer join transactionDTO tr\n");
            query.append("    on tr.invoiceLineDto_id = il.id\n");
            query.append(" where tr.type in (");
            query.append(params);
            arguments.add("701 ");
            query.append(params);
            arguments.add("702 ");
            query.append(params);
            arguments.add("703 ");
            query.append(params);
            arguments.add("704 ");
            query.append(params);
            arguments.add("705 ");
            query.append("?)\n");
            arguments.add("706 ");
            query.append("   and il.invoice_id = ?\n");
            arguments.add(invoiceId + " ");
            query.append(" and il.lineType = ?");
            arguments.add(lineType + " ");
            // Adding this after the line type condition limits the sum to transactions on lines
            // that belong to a wearer.
            query.append("  and il.wearerNumber != 0");
            
            GenericRawResults<String[]> sumResult = queryRaw(query.toString(),
                    arguments.toArray(new String[] {}));
            for (String[] resultArray : sumResult.getResults()) {
                if (resultArray[0] != null) {
                    sum = Double.valueOf(resultArray[0]);
                } else {
                    sum = 0.0;
                }
            }
               
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return sum;
    }

    public double getAmountsForInvoiceAndLineTypeWithoutWearer(long invoiceId, int lineType) {
        double sum = 0.0;
        try {
            StringBuilder query = new StringBuilder();
            String params = "?, ";
            List<String> arguments = new ArrayList<String>();
            
            query.append("select sum(CASE\n");
            query.append("             WHEN tr.double1 is not null THEN\n");
            query.append("              tr.double1\n");
            query.append("             WHEN tr.double1 is null THEN\n");
            query.append("              0\n");
            query.append("           END)\n");
            query.append("  from invoicelineDTO il\n");
            query.append("  left outer join transactionDTO tr\n");
            query.append("    on tr.invoiceLineDto_id = il.id\n");
            query.append(" where tr.type in (");
            query.append(params);
            arguments.add("701 ");
            query.append(params);
            arguments.add("702 ");
            query.append(params);
            arguments.add("703 ");
            query.append(params);
            arguments.add("704 ");
            query.append(params);
            arguments.add("705 ");
            query.append("?)\n");
            arguments.add("706 ");
            query.append("   and il.invoice_id = ?\n");
            arguments.add(invoiceId + " ");
            query.append(" and il.lineType = ?");
            arguments.add(lineType + " ");
            // Limits the sum to transactions on lines without a wearer; this is the counterpart of
            // the wearer variant above.
            query.append("  and il.wearerNumber = 0");
            
            GenericRawResults<String[]> sumResult = queryRaw(query.toString(),
                    arguments.toArray(new String[] {}));
            for (String[] resultArray : sumResult.getResults()) {
                if (resultArray[0] != null) {
                    sum = Double.valueOf(resultArray[0]);
                } else {
                    sum = 0.0;
                }
            }
               
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return sum;
    }

    public boolean hasRentLinesForGarmentsOrFlatGoods(long invoiceId, boolean hasWearer,
            boolean extend) {
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", 1);
            // With hasWearer the filter is "wearerNumber > 0", otherwise "= 0", so a line with a
            // negative wearer number matches neither branch.
            if (hasWearer) {
                where.gt("wearerNumber", 0);
            } else {
                where.eq("wearerNumber", 0);
            }
            if (extend) {
                where.eq("extend", true);
            } else {
                where.eq("extend", false);
            }
            where.and(4);
            // countOf runs a COUNT over the same where clause, so the result is true as soon as
            // one line matches. Errors fall through to false.
            return qb.countOf() > 0;
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return false;
    }

    public boolean hasLinesTypeWithOrNoExtend(long invoiceId, int lineType, boolean extend) {
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("invoice_id", invoiceId);
            where.eq("lineType", lineType);
            if (extend) {
                where.eq("extend", true);
            } else {
                where.eq("extend", false);
            }
            where.and(3);
            // True when at least one line of the given type and extend value exists on the
            // invoice; false when none exists or the count fails.
            return qb.countOf() > 0;
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return false;
    }

    public InvoiceLineDTO getAutoReplacementInvoiceLine() {
        InvoiceLineDTO autoReplacement = null;
        // The current invoice line id comes from RouteAssistantApp, so the lookup depends on which
        // line the app has selected.
        InvoiceLineDTO currentLine = queryForId(RouteAssistantApp.getCurrentInvoiceLineID());
        try {
            // Only a line with source method 4 has a partner to look up. A missing current line
            // makes this call throw inside the try, which yields null.
            if (currentLine.getSrcMethod() == 4) {
                QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
                Where<InvoiceLineDTO, Long> where = qb.where();
                where.eq("lineType", 8)
                        .and().eq("lineNumber", currentLine.getLineNumber() + 1).and()
                        .eq("invoice_id", currentLine.getInvoice().getId());
                autoReplacement = qb.queryForFirst();
            }
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return autoReplacement;
    }

    public int getInvoiceLineWeeksToGo() {
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            // The invoice is found through the current stop, and the wearer inventory through the
            // current wearer inventory, both held by RouteAssistantApp.
            InvoiceDTO invoice = DatabaseHelper.getInstance().getInvoiceDbMgr()
                    .getInvoicePerStop(RouteAssistantApp.getCurrentStopID());
            Where<InvoiceLineDTO, Long> where = qb.where();
            where.eq("wearerInventoryID", RouteAssistantApp.getCurrentWearerInventoryID());
            where.eq("lineType", 9);
            where.eq("extend", false);
            where.eq("invoice_id", invoice);
            where.and(4);
            // Only lossWeeksToGo is loaded, so the returned DTO carries no other fields; the
            // method extracts just that value.
            qb.selectColumns("lossWeeksToGo");
            InvoiceLineDTO invoiceLine = qb.queryForFirst();
            if (invoiceLine != null) {
                return invoiceLine.getLossWeeksToGo();
            }
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        // -1 signals that no matching type-9 line exists or that the lookup failed.
        return -1;
    }

    /**
     * returns the next available Invoice Line Number of the given invoice.
     * 
     * @return next available invoice line number, -1 if unsuccessful
     */
    public int getNextInvoiceLineNumber(InvoiceDTO invoice) {
        int nextInvoiceLineNumber = -1;
        if (invoice == null) {
            return nextInvoiceLineNumber;
        }

        try {
            // The next number is the highest available number plus one. For an invoice with no
            // lines, the highest is 0, so the next number is 1.
            nextInvoiceLineNumber = getHighestAvailableInvoiceLineNumber(invoice) + 1;
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }

        return nextInvoiceLineNumber;
    }

    public int getHighestAvailableInvoiceLineNumber(InvoiceDTO invoice) {
        int highestAvailableLineNumber = -1;
        if (invoice == null) {
            return highestAvailableLineNumber;
        }
        try {
            List<String[]> result = null;
            StringBuilder query = new StringBuilder();
            List<String> arguments = new ArrayList<String>();
            // line types left out when looking for a free line number
            final String EXCLUDED_LINE_TYPES = "16, 17, 18";

            String params = " ? ";
            query.append("select max(IL.LINENUMBER) ");
            query.append("  from INVOICELINEDTO IL ");
            query.append(" where IL.INVOICE_ID = ");
            query.append(params);
            arguments.add(String.valueOf(invoice.getId()));
            query.append("   and IL.LINETYPE not in (");
            query.append(EXCLUDED_LINE_TYPES);
            query.append(")");
            query.append("   and IL.LINENUMBER + 1 not in ");
            query.append("       (select TIL.LINENUMBER ");
            query.append("          from INVOICELINEDTO TIL ");
            query.append("         where TIL.INVOICE_ID = IL.INVOICE_ID) ");
            query.append("union all ");
            query.append("select max(IL.LINENUMBER) ");
            query.append("  from INVOICELINEDTO IL ");
            query.append(" where IL.INVOICE_ID = ");
            query.append(params);
            arguments.add(String.valueOf(invoice.getId()));
            GenericRawResults<String[]> rawResults = queryRaw(query.toString(),
                    arguments.toArray(new String[] {}));
            result = rawResults.getResults();
            // Row 0 is read as the gap-aware maximum and row 1 as the plain maximum. The fallback
            // is used when no line qualifies for the first select, and 0 is used when the invoice
            // has no lines at all.
            if (!result.isEmpty()) {
                String[] resultArray = result.get(0);
                if (!Utils.isEmptyString(resultArray[0])) {
                    highestAvailableLineNumber = Integer.parseInt(resultArray[0]);
                } else {
                    if (result.size() > 1) {
                        resultArray = result.get(1);
                        highestAvailableLineNumber = Utils.isEmptyString(resultArray[0]) ? 0 : Integer
                                .parseInt(resultArray[0]);
                    }
                }
            }

        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return highestAvailableLineNumber;
    }

    public List<InvoiceLineDTO> getSpecialChargeForLoss(InvoiceDTO invoice) {
        List<InvoiceLineDTO> list = null;
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            // Loss special charges are the lines of type 16 whose lossSpecialCharge flag is "Y" on
            // the given invoice; the invoice object stands for its foreign id.
            qb.where().eq("invoice_id", invoice).and()
                    .eq("lineType", 16).and()
                    .eq("lossSpecialCharge", "Y");
            list = qb.query();
        } catch (Exception e) {
            RaLog.e(InvoiceLineDBManager.class.getName(), "", e);
        }
        return list;
    }

    public InvoiceLineDTO retrieveInvoiceLineByWearerInventoryAndPrice(
            WearerInventoryDTO wearerInventory, double price, int lineType) {
        InvoiceLineDTO result = null;
        // The invoice is the first generated invoice of the current stop, not one passed in by the
        // caller.
        InvoiceDTO invoice = DatabaseHelper.getInstance().getInvoiceDbMgr()
                .getFirstGeneratedInvoiceForCurrentStop();
        try {
            QueryBuilder<InvoiceLineDTO, Long> invoiceLineQb = queryBuilder();
            // The price is compared by exact double equality, so a price that differs only by
            // rounding does not match. A null wearerInventory throws inside the try and yields
            // null.
            invoiceLineQb.where().eq("wearerInventoryID", wearerInventory.getId()).and()
                    .eq("invoice_id", invoice).and()
                    .eq("price", price).and()
                    .eq("lineType", lineType);
            result = invoiceLineQb.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    public boolean existsLinesNotCredited() {
        try {
            StringBuilder query = new StringBuilder();
            final String PARAM = "?";
            final String AND = "and ";

            // Adds the invoice's total prebilled amount to the credited transaction total; a null
            // transaction sum is treated as 0 so lines without credits still produce a value.
            query.append("select (sum(IL.PREBILLEDAMT) + (case\n");
            query.append("                                when sum(T.DOUBLE1) is null then\n");
            query.append("                                  0\n");
            query.append("                                else\n");
            query.append("                                  sum(T.DOUBLE1)\n");
            query.append("                                end)) as AMOUNT\n");
            query.append("  from INVOICELINEDTO IL\n");
            // The transactions are summed per line before the join, so a line with several of them
            // still counts its prebilled amount once, and lines without any still count it.
            query.append("  left outer join (select INVOICELINEDTO_ID, sum(DOUBLE1) as DOUBLE1 from TRANSACTIONDTO\n");
            query.append("                    where TYPE between " + PARAM + " and " + PARAM + "\n");
            query.append("                    group by INVOICELINEDTO_ID) T\n");
            query.append("    on T.INVOICELINEDTO_ID = IL.ID\n");
            // The placeholders are filled in order: transaction types 701 and 702, the current
            // invoice id, an extend value of 1, and the excluded line types 14 and 13.
            query.append(" where IL.INVOICE_ID = " + PARAM + "\n");
            query.append("   " + AND + "IL.EXTEND = " + PARAM + "\n");
            query.append("   " + AND + "IL.LINETYPE not in (" + PARAM + ", " + PARAM + ")");
            List<String[]> result = null;
            List<String> arguments = new ArrayList<String>();
            arguments.add(String.valueOf(701));
            arguments.add(String.valueOf(702));
            arguments.add(String.valueOf(RouteAssistantApp.getCurrentInvoiceID()));
            arguments.add(String.valueOf(1));
            arguments.add(String.valueOf(14));
            arguments.add(String.valueOf(13));
            GenericRawResults<String[]> rawResults = queryRaw(query.toString(),
                    arguments.toArray(new String[] {}));
            result = rawResults.getResults();
            // A nonzero total means some prebilled amount remains uncredited. For example,
            // prebilled 10.0 and 5.0 with credits totalling -15.0 gives 0 and thus false. An
            // invoice with no matching lines yields a null sum and also false.
            if (!result.isEmpty()) {
                double amount = 0.0;
                String[] resultArray = result.get(0);
                if (resultArray.length > 0 && resultArray[0] != null) {
                    // A decimal comma is replaced with a dot before parsing, so a value such as
                    // "3,50" parses as 3.5.
                    amount = Double.parseDouble(resultArray[0].replace(",", "."));
                    if (amount != 0.0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            RaLog.e(TAG, "", e);
        }

        return false;
    }

    public InvoiceLineDTO retrieveInvoiceLineByWearerInventoryAndLineTypeAndReasonCode(
            WearerInventoryDTO wearerInventory, int lineType, long reasonCodeId) {
        InvoiceLineDTO result = null;
        // Like the price lookup, this uses the first generated invoice of the current stop and
        // returns the first match, or null when none matches or an exception occurs.
        InvoiceDTO invoice = DatabaseHelper.getInstance().getInvoiceDbMgr()
                .getFirstGeneratedInvoiceForCurrentStop();
        try {
            QueryBuilder<InvoiceLineDTO, Long> invoiceLineQb = queryBuilder();
            invoiceLineQb.where().eq("wearerInventoryID", wearerInventory.getId()).and()
                    .eq("invoice_id", invoice).and()
                    .eq("adjReason_id", reasonCodeId).and()
                    .eq("lineType", lineType);
            result = invoiceLineQb.queryForFirst();
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
        return result;
    }

    public List<InvoiceLineDTO> getInvoiceLineGroupedByLineType(int lineType) {
        List<InvoiceLineDTO> result = null;
        try {
            // The query runs over all invoices, since no invoice filter is applied, and groups by
            // taxType. SQLite then returns one row per tax type, taken from one of the lines in
            // that group.
            GenericRawResults<InvoiceLineDTO> rawResults = queryRaw(
                    "select * from InvoiceLineDTO il where il.lineType = ? group by il.taxType",
                    getRawRowMapper(), String.valueOf(lineType));
            result = rawResults.getResults();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return result;
    }
    
    /**
     * Returns 0 on error and for a missing id.
     */
    public int getInvoiceLineTypeByID(long ID) {
        // A line that exists but has line type 0 is indistinguishable from a missing id or an
        // error.
        int invoiceLineType=0;
        try {
            InvoiceLineDTO invoiceLineDTO=queryBuilder().where().eq("id", ID).queryForFirst();
            if (invoiceLineDTO != null)
                invoiceLineType=invoiceLineDTO.getLineType();
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return invoiceLineType;
    }

    public double sumTotalTaxForInvoiceLine(long invoiceId,
            List<Long> invoiceLinesIDs) {
        double sum = 0.0;
        String[] arguments = new String[0];
        // A null id list is handled like an empty one; otherwise each id is turned into a string
        // for the notIn clause.
        if(invoiceLinesIDs!=null && ! invoiceLinesIDs.isEmpty()){
            arguments = new String[invoiceLinesIDs.size()];
            for (int i = 0; i < invoiceLinesIDs.size(); i++) {
                arguments[i] = String.valueOf(invoiceLinesIDs.get(i));
            }
        }
        
        try {
            QueryBuilder<InvoiceLineDTO, Long> qb = queryBuilder();
            // Sums tax over the invoice's lines, except type 18 and the lines whose ids were
            // passed in, so a caller can exclude lines it totals separately.
            qb.where().eq("invoice_id", invoiceId).and()
                    .ne("lineType", 18).and()
                    .notIn("id", (Object[])arguments);
            qb.selectRaw("SUM(totalTax) AS total");
            GenericRawResults<Object[]> sumResult = queryRaw(qb.prepareStatementString(),
                    new DataType[] { DataType.DOUBLE });
            sum = getDoubleValueFromGenericRawResultsDouble(sumResult);
            // Rounded to the configured amount decimals, like the prebilled sums above; 0.0 is
            // returned when the query fails.
            sum = Utils.round(sum, RouteAssistantApp.getNoOfAmountDecimals());
        } catch (SQLException e) {
            RaLog.e(TAG, e);
        }
        return sum;
    }

   

}
