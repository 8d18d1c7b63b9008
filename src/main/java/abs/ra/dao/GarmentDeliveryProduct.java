package abs.ra.dao;

import java.util.Objects;

/**
 * A garment product (product, size and finishing method) to be delivered at the current stop.
 * Equal when the three ids are, so a list of them holds each product once.
 */
public class GarmentDeliveryProduct {

    private long productID;
    private long sizeID;
    private long finishingMethodID;

    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public long getSizeID() {
        return sizeID;
    }

    public void setSizeID(long sizeID) {
        this.sizeID = sizeID;
    }

    public long getFinishingMethodID() {
        return finishingMethodID;
    }

    public void setFinishingMethodID(long finishingMethodID) {
        this.finishingMethodID = finishingMethodID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GarmentDeliveryProduct)) return false;
        GarmentDeliveryProduct that = (GarmentDeliveryProduct) o;
        return productID == that.productID && sizeID == that.sizeID && finishingMethodID == that.finishingMethodID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productID, sizeID, finishingMethodID);
    }
}
