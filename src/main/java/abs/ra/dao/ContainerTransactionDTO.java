package abs.ra.dao;

/**
 * One row of a stop's container summary: a container type and how many containers of it were
 * picked up (type 213) and delivered (type 212). No table.
 */
public class ContainerTransactionDTO {

    private String containerType;
    private long quantityPicked;
    private long quantityDelivered;

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public void setQuantityPicked(long quantityPicked) {
        this.quantityPicked = quantityPicked;
    }

    public void setQuantityDelivered(long quantityDelivered) {
        this.quantityDelivered = quantityDelivered;
    }
}
