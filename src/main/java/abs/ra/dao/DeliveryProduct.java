/*
 * Holds one product line of a delivery as a plain mutable bean: identity, descriptive text,
 * delivery and pick-up flags, planned quantities and actual quantities, all set and read through
 * paired accessors with no validation. Identity is the id alone. Both equals and hashCode use only
 * that field, so two instances with different codes or quantities still count as the same product
 * when their ids match.
 */
package abs.ra.dao;

import java.util.Objects;

public class DeliveryProduct {

    private Long id;
    private String productCode;
    private String productDescription;
    private String sizeDescription;
    private Long deliverPickUpType;
    private Long sourceID;
    /**
     * These three flags are primitives, so they read false until a setter changes them.
     */
    private boolean confirmYN;
    private boolean enterPickYN;
    private boolean straightEvenReturnYN;
    private String deliverySchemeCode;
    private String tube;
    /**
     * Planned quantities are kept as text, unlike the actual quantities below, so a caller that
     * needs arithmetic on them must parse them itself.
     */
    private String toDeliverQty;
    private String toPickUpQty;
    private Long transactionID;
    /**
     * Actual quantities are boxed Long, so they stay null until set, whereas productType is a
     * primitive and defaults to 0.
     */
    private Long actualDeliverQty;
    private Long actualPickUpQty;
    private int productType;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public Long getDeliverPickUpType() {
        return deliverPickUpType;
    }

    public void setDeliverPickUpType(Long deliverPickUpType) {
        this.deliverPickUpType = deliverPickUpType;
    }

    public Long getSourceID() {
        return sourceID;
    }

    public void setSourceID(Long sourceID) {
        this.sourceID = sourceID;
    }

    public boolean isConfirmYN() {
        return confirmYN;
    }

    public void setConfirmYN(boolean confirmYN) {
        this.confirmYN = confirmYN;
    }

    public boolean isEnterPickYN() {
        return enterPickYN;
    }

    public void setEnterPickYN(boolean enterPickYN) {
        this.enterPickYN = enterPickYN;
    }

    public boolean isStraightEvenReturnYN() {
        return straightEvenReturnYN;
    }

    public void setStraightEvenReturnYN(boolean straightEvenReturnYN) {
        this.straightEvenReturnYN = straightEvenReturnYN;
    }

    public String getDeliverySchemeCode() {
        return deliverySchemeCode;
    }

    public void setDeliverySchemeCode(String deliverySchemeCode) {
        this.deliverySchemeCode = deliverySchemeCode;
    }

    public String getTube() {
        return tube;
    }

    public void setTube(String tube) {
        this.tube = tube;
    }

    public String getToDeliverQty() {
        return toDeliverQty;
    }

    public void setToDeliverQty(String toDeliverQty) {
        this.toDeliverQty = toDeliverQty;
    }

    public String getToPickUpQty() {
        return toPickUpQty;
    }

    public void setToPickUpQty(String toPickUpQty) {
        this.toPickUpQty = toPickUpQty;
    }

    public Long getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(Long transactionID) {
        this.transactionID = transactionID;
    }

    public Long getActualDeliverQty() {
        return actualDeliverQty;
    }

    public void setActualDeliverQty(Long actualDeliverQty) {
        this.actualDeliverQty = actualDeliverQty;
    }

    public Long getActualPickUpQty() {
        return actualPickUpQty;
    }

    public void setActualPickUpQty(Long actualPickUpQty) {
        this.actualPickUpQty = actualPickUpQty;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    @Override
    public boolean equals(Object object){
        // The instanceof check also accepts subclasses, and anything else, including null, yields
        // false.
        if(object instanceof  DeliveryProduct){
            DeliveryProduct obj = (DeliveryProduct) object;
            // The receiver's id must be non-null here because getId() is dereferenced. The
            // argument's id may be null, and then it compares unequal to a set id.
            return this.getId().equals(obj.getId());
        }
        return false;
    }

    @Override
    public int hashCode(){
        // Hashes only id to stay consistent with equals, and Objects.hash accepts a null id.
        return Objects.hash(id);
    }


}
