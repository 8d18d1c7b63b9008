/*
 * Maps the delivery screen IDs 1 to 5 to display texts.
 */
package abs.ra.activity.contract.beans;

/** The delivery methods of a contract product, by the delivery screen id the back office sends. */
public enum DeliveryScreenDefinitionEnum {

    FIXED_QUANTITY(1, "Fixed quantity per delivery"),
    EXCHANGE(2, "Exchange soiled for clean"),
    TOP_UP(3, "Top up to the agreed stock"),
    PER_WEARER(4, "Per wearer"),
    ON_DEMAND(5, "On demand");

    private final int screenId;
    private final String description;

    DeliveryScreenDefinitionEnum(int screenId, String description) {
        this.screenId = screenId;
        this.description = description;
    }

    /**
     * Compares the long parameter with each constant's int ID in declaration order, so 3 gives
     * "Top up to the agreed stock".
     */
    public static String getDescription(long deliveryScreenId) {
        for (DeliveryScreenDefinitionEnum screen : values()) {
            if (screen.screenId == deliveryScreenId) {
                return screen.description;
            }
        }
        // Returned for any ID outside 1 to 5, including 0 and negative values.
        return "-";
    }
}
