package abs.ra.helpers;

import abs.ra.dao.WearerDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;

import java.util.List;

/**
 * Rules for smart barcodes: ID codes of ten characters that are not tracked one by one (they are
 * matched by customer, locker and product sort group instead of by a garment row).
 */
public class SmartBarcodeHelper {

    /** The length of an ID code in the smart barcode format. */
    public static final int SMART_BARCODE_LENGTH = 10;

    private static SmartBarcodeHelper instance;

    private SmartBarcodeHelper() {
    }

    public static synchronized SmartBarcodeHelper getInstance() {
        if (instance == null) {
            instance = new SmartBarcodeHelper();
        }
        return instance;
    }

    public boolean isSmartBarcodeFormat(String idCode) {
        return idCode != null && idCode.length() == SMART_BARCODE_LENGTH;
    }

    /**
     * The clause appended to the wearer inventory queries (aliases WI for WearerInventoryDTO and CP
     * for CustomerProductDTO). Excluding: one placeholder, bound to the loss status 0, and items on
     * merchandise buyout (MBYO) left out. Otherwise: five placeholders, bound to the wearer
     * inventory transaction types 301, 303, 304, 305 and 306; inventories with such a transaction
     * are left out.
     */
    public String queryForExcludingLossOrMBYO(boolean excludeLossOrMBYO) {
        if (excludeLossOrMBYO) {
            return "\n   and WI.LOSSSTATUS = ?\n   and CP.MERCHANDISEBUYOUTCHARGE <> 1";
        }
        return "\n   and WI.ID not in (select T.WEARERINVDTO_ID\n"
                + "                       from TRANSACTIONDTO T\n"
                + "                      where T.WEARERINVDTO_ID is not null\n"
                + "                        and T.TYPE in (?, ?, ?, ?, ?))";
    }

    /**
     * The untracked list is built without looking at the wearer inventory transactions, so wearers
     * whose inventories are all quit, transferred or exchanged are taken out of it here.
     */
    public void filterWearersList(boolean untracked, List<WearerDTO> wearers) {
        if (untracked) {
            TransactionDBManager transactionDBManager = DatabaseHelper.getInstance().getTransactionDBManager();
            wearers.removeIf(wearer -> !transactionDBManager.hasAnyActiveWearerInventoriesForSmartBarcode(wearer.getId()));
        }
    }
}
