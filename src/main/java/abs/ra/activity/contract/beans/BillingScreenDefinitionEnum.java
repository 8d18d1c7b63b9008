package abs.ra.activity.contract.beans;

/**
 * The billing methods of a contract product, by the billing screen id the back office sends; the id
 * also names the screen that adds a product with that method.
 */
public enum BillingScreenDefinitionEnum {

    BM1_DELIVERED(1, "Billed per delivered piece"),
    BM1_MOUNTED(2, "Billed per mounted piece"),
    BM1_GARMENTS(3, "Billed per garment"),
    BM2(4, "Rent based on a minimum quantity"),
    BM3_RENT(5, "Rent on inventory"),
    BM3_RENT_WASH(6, "Rent and wash on inventory"),
    BM3_WASH(7, "Wash on inventory"),
    SAL(8, "Sales"),
    BM4_WASH(9, "Wash per piece"),
    BM1_DELIVERED_NO_FREQUENCY(10, "Billed per delivered piece, no delivery frequency"),
    BM1_SERVICE(11, "Billed per service"),
    BM6(12, "Rent based on usage");

    private final int screenId;
    private final String description;

    BillingScreenDefinitionEnum(int screenId, String description) {
        this.screenId = screenId;
        this.description = description;
    }

    public int getScreenId() {
        return screenId;
    }

    /**
     * The billing method's text; for the inventory based methods (BM3) the inventory billing type
     * tells which inventory the rent is counted on.
     */
    public static String getDescription(long billingScreenId, long inventoryBillingType) {
        for (BillingScreenDefinitionEnum screen : values()) {
            if (screen.screenId == billingScreenId) {
                if ((screen == BM3_RENT || screen == BM3_RENT_WASH || screen == BM3_WASH) && inventoryBillingType > 0) {
                    return screen.description + (inventoryBillingType == 1 ? " (contract inventory)" : " (counted inventory)");
                }
                return screen.description;
            }
        }
        return "-";
    }
}
