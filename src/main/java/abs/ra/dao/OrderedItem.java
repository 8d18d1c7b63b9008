package abs.ra.dao;

/**
 * One line of the ordered-items summary: the product, size and finishing method described as the
 * customer knows them, and the quantity ordered (as text, the way the raw query returns it). No
 * table.
 */
public class OrderedItem {

    private String productDesc;
    private String customDesc;
    private String customCode;
    private String productCode;
    private String sizeDesc;
    private String finishingMethodDesc;
    private String orderedQty;

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCustomDesc(String customDesc) {
        this.customDesc = customDesc;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public void setFinishingMethodDesc(String finishingMethodDesc) {
        this.finishingMethodDesc = finishingMethodDesc;
    }

    public void setOrderedQty(String orderedQty) {
        this.orderedQty = orderedQty;
    }
}
