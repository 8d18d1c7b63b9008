package abs.ra.util;

import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;

import java.util.List;

public final class WearerUtils {

    private WearerUtils() {
    }

    /**
     * Sets the status of the wearer inventory's garment replacement (801) and damaged garment (806)
     * transactions that are not exported yet.
     */
    public static void updateReplDamageTransactionsWithStatus(WearerInventoryDTO wearerInventory, int status) {
        TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
        List<TransactionDTO> transactions = transactionDBManager.getTransactionsForWearerInventoryByType(wearerInventory, 801, 806);
        for (TransactionDTO transaction : transactions) {
            transaction.setStatus(status);
        }
        transactionDBManager.updateListOfRecordsInBatch(transactions);
    }
}
