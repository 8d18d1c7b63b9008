package abs.ra.activity.returntostock;

import abs.ra.RaLog;
import abs.ra.activity.InvoiceLineAdjustmentProcess;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.db.WearerInventoryDBManager;

import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

/** The return-to-stock work of the current stop: wearer inventories billed for loss. */
public class ReturnItemsProcess {
    public static final String TAG = ReturnItemsProcess.class.getName();

    /**
     * Undoes the bill-for-loss-now of the current route and stop. Each loss adjustment (703) made
     * on the device gives its wearer inventory back the values it saved (quantity to be returned,
     * loss status, now billed, kept in long9..long11), is deleted, and the invoice of its line is
     * recalculated without it. All of it runs in one database transaction; a failure is logged.
     *
     * @param reactivateInventories also gives the inventories an inactive date without end
     */
    public void undoBillForLossNow(final boolean reactivateInventories) {
        final TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
        final WearerInventoryDBManager wearerInventoryDBManager = DatabaseHelper.getInstance().getWearerInventoryDBMgr();
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), (Callable<Void>) () -> {
                for (TransactionDTO lossTransaction : transactionDBManager.getAllStopTransactionsByType(703)) {
                    // rows from the server (status -1) were billed in the back office
                    if (lossTransaction.getStatus() == -1) {
                        continue;
                    }
                    if (lossTransaction.getWearerInvDto() != null) {
                        wearerInventoryDBManager.updateWearerInventoryToHisOriginalValues(
                                wearerInventoryDBManager.queryForId(lossTransaction.getWearerInvDto().getId()), 703, reactivateInventories);
                    }
                    transactionDBManager.delete(lossTransaction);
                    if (lossTransaction.getInvoiceLineDTO() != null) {
                        // The deleted adjustment now counts as 0 against the amount it had.
                        double billedAmount = lossTransaction.getDouble1();
                        lossTransaction.setDouble1(0.0);
                        InvoiceLineAdjustmentProcess invoiceLineAdjustmentProcess = new InvoiceLineAdjustmentProcess();
                        invoiceLineAdjustmentProcess.setValues(
                                DatabaseHelper.getInstance().getInvoiceDbMgr().queryForId(lossTransaction.getInvoiceLineDTO().getInvoice().getId()),
                                DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryForId(lossTransaction.getInvoiceLineDTO().getId()),
                                lossTransaction.getRouteDto(), lossTransaction.getStopDto());
                        invoiceLineAdjustmentProcess.recalculateInvoice(lossTransaction, billedAmount, false);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }
}
