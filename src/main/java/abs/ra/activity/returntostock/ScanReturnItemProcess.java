package abs.ra.activity.returntostock;

import abs.ra.RaLog;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.GarmentIDDBManager;

import com.j256.ormlite.misc.TransactionManager;

import java.util.List;
import java.util.concurrent.Callable;

/** Returned garments (transactions of type 804, the garment's ID code in string1). */
public class ScanReturnItemProcess {
    public static final String TAG = ScanReturnItemProcess.class.getName();

    /**
     * Cancels a garment return: the customer's garment with that ID code (primary or secondary)
     * counts as not returned again, and the transaction is deleted. A smart barcode has no garment
     * row, so only its transaction goes. A failure is logged and rolls both back.
     */
    public void cancelReturnedItemTransaction(final TransactionDTO transaction) {
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), (Callable<Void>) () -> {
                GarmentIDDBManager garmentIDDBManager = DatabaseHelper.getInstance().getGarmentIDDBMgr();
                GarmentIDDTO garment = garmentIDDBManager.getGarmentByIDCode(transaction.getString1(), transaction.getCustomerID(), true);
                if (garment != null) {
                    garment.setReturned("N");
                    garmentIDDBManager.update(garment);
                }
                DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
                return null;
            });
        } catch (Exception e) {
            RaLog.e(TAG, e);
        }
    }

    public void cancelReturnItemTransactionFromList(List<TransactionDTO> transactions) {
        for (TransactionDTO transaction : transactions) {
            cancelReturnedItemTransaction(transaction);
        }
    }
}
