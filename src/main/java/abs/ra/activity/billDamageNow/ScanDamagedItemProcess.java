package abs.ra.activity.billDamageNow;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.InvoiceLineAdjustmentProcess;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.util.Utils;

import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

/**
 * A damaged garment scan (type 806). When the damage is billed, the scan is linked to the damage
 * charge invoice line, and that line's adjustment (701/702) holds one piece and the scan's charge
 * (its double1) for every billed scan.
 */
public class ScanDamagedItemProcess {
    public static final String TAG = ScanDamagedItemProcess.class.getName();

    private final TransactionDTO transaction;

    public ScanDamagedItemProcess(TransactionDTO transaction) {
        this.transaction = transaction;
    }

    /**
     * Deletes the scan. A billed scan also takes its piece and charge off the line's adjustment,
     * whose type then follows its sign again, and the invoice is recalculated. One database
     * transaction; a failure is logged and rolls all of it back.
     */
    public void cancelDamagedItemTransactionAndRecalculateInvoice() {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), (Callable<Void>) () -> {
                TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
                transactionDBManager.delete(transaction);
                InvoiceLineDTO invoiceLine = transaction.getInvoiceLineDTO();
                if (invoiceLine == null) {
                    return null;
                }
                invoiceLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryForId(invoiceLine.getId());
                TransactionDTO adjustment = transactionDBManager.getInvoiceLineTransactionByTypes(invoiceLine.getInvoice().getId(), invoiceLine.getId(), 701, 702);
                if (adjustment != null) {
                    double preAdjustAmount = adjustment.getDouble1();
                    adjustment.setDouble1(Utils.round(preAdjustAmount - transaction.getDouble1(), RouteAssistantApp.getNoOfAmountDecimals()));
                    adjustment.setLong1(adjustment.getLong1() - 1);
                    adjustment.setType(adjustment.getDouble1() > 0 ? 702 : 701);
                    transactionDBManager.update(adjustment);
                    InvoiceLineAdjustmentProcess invoiceLineAdjustmentProcess = new InvoiceLineAdjustmentProcess();
                    invoiceLineAdjustmentProcess.setValues(invoiceLine.getInvoice(), invoiceLine, adjustment.getRouteDto(), adjustment.getStopDto());
                    invoiceLineAdjustmentProcess.recalculateInvoice(adjustment, preAdjustAmount, false);
                }
                return null;
            });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }
}
