/*
 * Holds one wearer's garment line as an ORMLite row of the WearerInventoryDTO table, handled by
 * WearerInventoryDBManager. The wearer, product, size, finishing method, emblem template,
 * transaction and loss-charge invoice line are foreign rows: only their ids are stored, and
 * foreignAutoRefresh loads each with the line through extra queries. Fields without an annotation
 * are never written and carry the scanned-list figures and the customer object in memory only.
 */
package abs.ra.dao;

import abs.ra.db.WearerInventoryDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A garment line of a wearer: product, size, finishing method (and emblem) with its maximum
 * inventory and changes per week. The row id is local; wearerInventoryID is the back office's id,
 * 0 for lines made on the device and -1 for the header entries of the scanned garment lists.
 * lossStatus 0 is okay, other values mark garments billed or to be billed for loss;
 * originalLossStatus keeps the downloaded value for undo.
 */
@DatabaseTable(tableName = "WearerInventoryDTO", daoClass = WearerInventoryDBManager.class)
public class WearerInventoryDTO implements Serializable {

    /**
     * A line built with id 0 gets a generated id on insert; allowGeneratedIdInsert lets one built
     * through WearerInventoryDTO(long) or setId keep its given id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerInventoryID;

    /**
     * Stored as the wearer's local row id, not its wearerID; a WearerDTO built with
     * WearerDTO(long) is enough to set it.
     */
    @DatabaseField(columnName = "wearerDto_id", foreign = true, foreignAutoRefresh = true)
    private WearerDTO wearerDTO;

    /**
     * Stored on its own: setCustomerDTO does not change it, so code that sets one must set the
     * other itself.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(columnName = "productDTOID", foreign = true, foreignAutoRefresh = true)
    private ProductDTO productDTO;

    @DatabaseField(columnName = "sizeDTOID", foreign = true, foreignAutoRefresh = true)
    private SizeDTO sizeDTO;

    @DatabaseField(columnName = "finishingMethodDTOID", foreign = true, foreignAutoRefresh = true)
    private FinishingMethodDTO finishingMethodDTO;

    @DatabaseField(columnName = "emblemTemplateDTOID", foreign = true, foreignAutoRefresh = true)
    private EmblemTemplateDTO emblemTemplateDTO;

    @DatabaseField(dataType = DataType.INTEGER)
    private int changesPerWeek;

    @DatabaseField(dataType = DataType.INTEGER)
    private int maxInv;

    /** The garments in circulation. */
    @DatabaseField(dataType = DataType.INTEGER)
    private int circInv;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean activeYN;

    @DatabaseField(dataType = DataType.LONG)
    private long dateInactive;

    @DatabaseField(columnName = "transactionDto_id", foreign = true, foreignAutoRefresh = true)
    private TransactionDTO transaction;

    @DatabaseField(dataType = DataType.INTEGER)
    private int lossStatus;

    /**
     * There is no setter, so this only ever holds the value ORMLite read from the stored row;
     * setLossStatus leaves it alone, which keeps it for undo.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int originalLossStatus;

    /**
     * This class gives no accessor for it, so the object only holds what ORMLite loaded for the
     * stored id.
     */
    @DatabaseField(columnName = "lossChargeInvoiceLine_ID", foreign = true, foreignAutoRefresh = true)
    private InvoiceLineDTO lossChargeInvoiceLine;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double replacementPrice;

    @DatabaseField(dataType = DataType.INTEGER)
    private int qtyToBeReturned;

    @DatabaseField(dataType = DataType.INTEGER)
    private int nowBilled;

    /** Not stored: the figures of the scanned garment lists. */
    private int noOfScannedProducts;
    /**
     * Like noOfScannedProducts it has no annotation and stays 0 unless setStopDtoID is called
     * after loading.
     */
    private long stopDtoID;
    /**
     * In memory only: a loaded line has it null until setCustomerDTO is called, whatever the
     * stored customerID.
     */
    private CustomerDTO customerDTO;

    public WearerInventoryDTO() {
    }

    /**
     * Builds a line holding only its id, which is all ORMLite writes when the line is used as a
     * foreign reference.
     */
    public WearerInventoryDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWearerInventoryID() {
        return wearerInventoryID;
    }

    public void setWearerInventoryID(long wearerInventoryID) {
        this.wearerInventoryID = wearerInventoryID;
    }

    public WearerDTO getWearerDTO() {
        return wearerDTO;
    }

    public void setWearerDTO(WearerDTO wearerDTO) {
        this.wearerDTO = wearerDTO;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public ProductDTO getProductDTO() {
        return productDTO;
    }

    public void setProductDTO(ProductDTO productDTO) {
        this.productDTO = productDTO;
    }

    public SizeDTO getSizeDTO() {
        return sizeDTO;
    }

    public void setSizeDTO(SizeDTO sizeDTO) {
        this.sizeDTO = sizeDTO;
    }

    public FinishingMethodDTO getFinishingMethodDTO() {
        return finishingMethodDTO;
    }

    public void setFinishingMethodDTO(FinishingMethodDTO finishingMethodDTO) {
        this.finishingMethodDTO = finishingMethodDTO;
    }

    public EmblemTemplateDTO getEmblemTemplateDTO() {
        return emblemTemplateDTO;
    }

    public void setEmblemTemplateDTO(EmblemTemplateDTO emblemTemplateDTO) {
        this.emblemTemplateDTO = emblemTemplateDTO;
    }

    public void setChangesPerWeek(int changesPerWeek) {
        this.changesPerWeek = changesPerWeek;
    }

    public void setMaxInv(int maxInv) {
        this.maxInv = maxInv;
    }

    public void setDateInactive(long dateInactive) {
        this.dateInactive = dateInactive;
    }

    public TransactionDTO getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionDTO transaction) {
        this.transaction = transaction;
    }

    /**
     * Changes only the current status; originalLossStatus still holds the downloaded value, so the
     * two differ once the status was changed on the device.
     */
    public void setLossStatus(int lossStatus) {
        this.lossStatus = lossStatus;
    }

    public int getOriginalLossStatus() {
        return originalLossStatus;
    }

    public int getQtyToBeReturned() {
        return qtyToBeReturned;
    }

    public void setQtyToBeReturned(int qtyToBeReturned) {
        this.qtyToBeReturned = qtyToBeReturned;
    }

    public void setNowBilled(int nowBilled) {
        this.nowBilled = nowBilled;
    }

    public void setNoOfScannedProducts(int noOfScannedProducts) {
        this.noOfScannedProducts = noOfScannedProducts;
    }

    public void setStopDtoID(long stopDtoID) {
        this.stopDtoID = stopDtoID;
    }

    public CustomerDTO getCustomerDTO() {
        return customerDTO;
    }

    public void setCustomerDTO(CustomerDTO customerDTO) {
        this.customerDTO = customerDTO;
    }
}
