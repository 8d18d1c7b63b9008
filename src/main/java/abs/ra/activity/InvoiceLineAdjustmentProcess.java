package abs.ra.activity;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recalculates an invoice after one of its lines got an adjustment transaction (types 701..706)
 * stored. A failed store is passed on unchecked, so that a caller running in a database transaction
 * rolls the adjustment back together with the recalculation.
 */
public class InvoiceLineAdjustmentProcess {

    private InvoiceDTO invoice;
    private InvoiceLineDTO invoiceLine;

    /**
     * The invoice to recalculate and its adjusted line. The figures kept are the invoice's and the
     * line's own, so the route and stop of the invoice are not needed for them.
     */
    public void setValues(InvoiceDTO invoice, InvoiceLineDTO invoiceLine, RouteDTO route, StopDTO stop) {
        this.invoice = invoice;
        this.invoiceLine = invoiceLine;
    }

    /**
     * @param transaction the adjustment transaction just stored
     * @param amount for the line given to setValues, the transaction's double1 before this
     *               adjustment (0 for a new one); for the auto replacement line, the line's new
     *               adjustment (the transaction's double1)
     * @param autoReplacementLine true when the transaction is the one of the auto replacement line
     *                            (its own invoice line, not the one given to setValues)
     */
    public void recalculateInvoice(TransactionDTO transaction, double amount, boolean autoReplacementLine) {
        TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
        int decimals = RouteAssistantApp.getNoOfAmountDecimals();
        InvoiceLineDTO line = autoReplacementLine ? transaction.getInvoiceLineDTO() : invoiceLine;

        // How much this adjustment moves the line's net amount; adjAmt still holds the line's
        // adjustment as recalculated the last time.
        double lineChange = autoReplacementLine ? amount - line.getAdjAmt() : transaction.getDouble1() - amount;
        line.setAdjAmt(transactionDBManager.computeAdjustmentAmountPerInvoiceLine(line.getId()));

        double totalTax;
        if (RouteAssistantApp.hasModule("VERTEXTAX")) {
            // double6 of a line's latest adjustment is the line's tax after it; the lines without
            // one keep their prebilled tax.
            totalTax = 0;
            List<Long> adjustedLineIDs = new ArrayList<>();
            for (TransactionDTO adjustment : transactionDBManager.getAdjTransForInvLinesThatAreNotOfTypeTax(invoice.getId())) {
                if (adjustment.getDouble6() != null) {
                    totalTax += adjustment.getDouble6();
                    adjustedLineIDs.add(adjustment.getInvoiceLineDTO().getId());
                }
            }
            totalTax += DatabaseHelper.getInstance().getInvoiceLineDbMgr().sumTotalTaxForInvoiceLine(invoice.getId(), adjustedLineIDs);
        } else {
            totalTax = invoice.getTotalTax() + lineChange * line.getTaxPercentage();
        }
        invoice.setTotalTax(Utils.round(totalTax, decimals));
        // Sum of the adjustments of the invoice's extended lines; the prebilled amount and the
        // amount to pay stay as downloaded.
        invoice.setAdjustmentAmount(transactionDBManager.computeAdjustmentAmountPerInvoice(invoice.getId()));
        try {
            DatabaseHelper.getInstance().getInvoiceLineDbMgr().update(line);
            DatabaseHelper.getInstance().getInvoiceDbMgr().update(invoice);
        } catch (Exception e) {
            throw new IllegalStateException("recalculation of invoice " + invoice.getId() + " not stored", e);
        }
    }
}
