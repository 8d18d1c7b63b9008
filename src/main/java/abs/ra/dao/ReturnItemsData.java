/*
 * Holds one result row of the return items list and maps to no table; the fields are filled one by
 * one through setters, and qtyToBeReturned is the only value with a getter.
 */
package abs.ra.dao;

/**
 * One row of the return items list: a wearer with, for a single wearer, one of its garment lines,
 * and the quantity and amounts still to be returned or billed.
 */
public class ReturnItemsData {

    /**
     * Both ids are plain longs, so unset ones read as 0.
     */
    private long wearerDtoID;
    private long wearerNumber;
    /**
     * The admin, bank and locker numbers are text, unlike the numeric wearerNumber, and nothing
     * here parses them.
     */
    private String adminNumber;
    private String wearerName;
    private String bank;
    private String locker;
    private long wearerInventoryDtoID;
    /**
     * The price stays 0 unless it is set, and this class derives no amount from it.
     */
    private double replacementPrice;
    private String productDescription;
    private String sizeDescription;
    private String productCode;
    /**
     * The quantity is an int, with no range check on set, so a negative value is kept as given.
     */
    private int qtyToBeReturned;
    /**
     * The two loss statuses are stored as given, and nothing here checks that the minimum is below
     * the maximum.
     */
    private int minLossStatus;
    private int maxLossStatus;
    /** The replacement value of the quantity to be returned, and of the maximum inventory. */
    private double amount;
    private double amountBasedOnMax;
    private String departmentNumber;

    public void setWearerDtoID(long wearerDtoID) {
        this.wearerDtoID = wearerDtoID;
    }

    public void setWearerNumber(long wearerNumber) {
        this.wearerNumber = wearerNumber;
    }

    public void setAdminNumber(String adminNumber) {
        this.adminNumber = adminNumber;
    }

    public void setWearerName(String wearerName) {
        this.wearerName = wearerName;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setLocker(String locker) {
        this.locker = locker;
    }

    public void setWearerInventoryDtoID(long wearerInventoryDtoID) {
        this.wearerInventoryDtoID = wearerInventoryDtoID;
    }

    public void setReplacementPrice(double replacementPrice) {
        this.replacementPrice = replacementPrice;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * This is the only getter, so other fields are reachable only through reflection or by adding
     * accessors.
     */
    public int getQtyToBeReturned() {
        return qtyToBeReturned;
    }

    public void setQtyToBeReturned(int qtyToBeReturned) {
        this.qtyToBeReturned = qtyToBeReturned;
    }

    public void setMinLossStatus(int minLossStatus) {
        this.minLossStatus = minLossStatus;
    }

    public void setMaxLossStatus(int maxLossStatus) {
        this.maxLossStatus = maxLossStatus;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountBasedOnMax(double amountBasedOnMax) {
        this.amountBasedOnMax = amountBasedOnMax;
    }

    /**
     * Setters run no checks, and null strings are kept as null.
     */
    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }
}
