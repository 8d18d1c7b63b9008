/*
 * Maps one invoice line to an ORMLite table managed by InvoiceLineDBManager, attached to its
 * invoice by invoice_id. A line holds the product, size and finishing codes as text, the wearer,
 * pricing, tax, source and loss settings. None of these values are derived here. The two fields at
 * the end have no column: they live only in memory on the summary lines the manager builds and are
 * gone when a line is read again.
 */
package abs.ra.dao;

import abs.ra.db.InvoiceLineDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A line of an invoice. Line type 8 is an auto-replacement line, 9 a loss charge, 14 a cash delay,
 * 16 a special charge, 18 tax; source method 4 lines have an auto-replacement line numbered right
 * after them. extWearerInventoryID is the back office's wearer inventory id, wearerInventoryID the
 * local one it is linked to after download.
 */
@DatabaseTable(tableName = "InvoiceLineDTO", daoClass = InvoiceLineDBManager.class)
public class InvoiceLineDTO implements Serializable {

    /**
     * Local key generated on insert; originalID holds the back office's id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG)
    private long originalID;

    /**
     * Holds the owning invoice's local id. Auto-refresh loads the invoice for every line read, and
     * through the invoice's own auto-refresh also its stop.
     */
    @DatabaseField(columnName = "invoice_id", foreign = true, foreignAutoRefresh = true)
    private InvoiceDTO invoice;

    /**
     * Position within the invoice. An auto-replacement line is paired with its source-method-4
     * line by consecutive numbers, so renumbering must keep each pair adjacent.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int lineNumber;

    @DatabaseField(dataType = DataType.INTEGER)
    private int lineType;

    /**
     * The product code is text, and so are the size and finishing codes below. They are not
     * foreign keys, so nothing ties them to SizeDTO or FinishingMethodDTO rows.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String code;

    @DatabaseField(dataType = DataType.STRING)
    private String sizeCode;

    @DatabaseField(dataType = DataType.STRING)
    private String finMethodCode;

    @DatabaseField(dataType = DataType.LONG)
    private long wearerNumber;

    /** Lines without a wearer hold an empty name (queried as = ""). */
    @DatabaseField(dataType = DataType.STRING)
    private String wearerName = "";

    /**
     * Local wearer inventory id. It is primitive, so it stays 0 until the line is linked.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long wearerInventoryID;

    /**
     * An object type, so a line with no back office wearer inventory holds null rather than 0.
     * This lets queries tell the two cases apart with IS NULL.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long extWearerInventoryID;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean extend;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double price;

    /**
     * The quantity is a long while the amounts are doubles. Amounts are stored as given;
     * prebilledAmt is not computed from price times prebilledQty here.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long prebilledQty;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double prebilledAmt;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double adjAmt;

    /**
     * The tax type, percentage and line total are stored independently. For example, nothing here
     * checks that totalTax equals the amount times taxPercentage.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int taxType;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double taxPercentage;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double totalTax;

    @DatabaseField(dataType = DataType.INTEGER)
    private int srcMethod;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double srcPercentage;

    /**
     * Weeks left on a loss charge. It stays 0 on lines that are not losses.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int lossWeeksToGo;

    /** "Y" on the special charge lines of a loss. */
    @DatabaseField(dataType = DataType.STRING)
    private String lossSpecialCharge;

    /**
     * The adjustment reason is a plain id in the column adjReason_id, not a foreign object, so
     * reading a line does not load the reason.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "adjReason_id")
    private long adjReasonID;

    /** Set on the per-wearer summary lines InvoiceLineDBManager builds; not stored. */
    private boolean wearerSummarized;

    /**
     * Extra adjustment carried by a summary line. Like wearerSummarized it has no column, so it is
     * 0 again after the line is read from the table.
     */
    private double wearerExtraAdjustment;

    public InvoiceLineDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOriginalID() {
        return originalID;
    }

    public void setOriginalID(long originalID) {
        this.originalID = originalID;
    }

    public InvoiceDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceDTO invoice) {
        this.invoice = invoice;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSizeCode() {
        return sizeCode;
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    public String getFinMethodCode() {
        return finMethodCode;
    }

    public void setFinMethodCode(String finMethodCode) {
        this.finMethodCode = finMethodCode;
    }

    public long getWearerNumber() {
        return wearerNumber;
    }

    public void setWearerNumber(long wearerNumber) {
        this.wearerNumber = wearerNumber;
    }

    public String getWearerName() {
        return wearerName;
    }

    public void setWearerName(String wearerName) {
        this.wearerName = wearerName;
    }

    public long getWearerInventoryID() {
        return wearerInventoryID;
    }

    public void setWearerInventoryID(long wearerInventoryID) {
        this.wearerInventoryID = wearerInventoryID;
    }

    public Long getExtWearerInventoryID() {
        return extWearerInventoryID;
    }

    public void setExtWearerInventoryID(Long extWearerInventoryID) {
        this.extWearerInventoryID = extWearerInventoryID;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getPrebilledQty() {
        return prebilledQty;
    }

    public void setPrebilledQty(long prebilledQty) {
        this.prebilledQty = prebilledQty;
    }

    public double getPrebilledAmt() {
        return prebilledAmt;
    }

    public void setPrebilledAmt(double prebilledAmt) {
        this.prebilledAmt = prebilledAmt;
    }

    public double getAdjAmt() {
        return adjAmt;
    }

    public void setAdjAmt(double adjAmt) {
        this.adjAmt = adjAmt;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }

    public int getSrcMethod() {
        return srcMethod;
    }

    public void setSrcMethod(int srcMethod) {
        this.srcMethod = srcMethod;
    }

    public double getSrcPercentage() {
        return srcPercentage;
    }

    public void setSrcPercentage(double srcPercentage) {
        this.srcPercentage = srcPercentage;
    }

    public int getLossWeeksToGo() {
        return lossWeeksToGo;
    }

    public void setLossWeeksToGo(int lossWeeksToGo) {
        this.lossWeeksToGo = lossWeeksToGo;
    }

    public String getLossSpecialCharge() {
        return lossSpecialCharge;
    }

    public void setLossSpecialCharge(String lossSpecialCharge) {
        this.lossSpecialCharge = lossSpecialCharge;
    }

    public long getAdjReasonID() {
        return adjReasonID;
    }

    public void setAdjReasonID(long adjReasonID) {
        this.adjReasonID = adjReasonID;
    }

    public boolean isWearerSummarized() {
        return wearerSummarized;
    }

    public void setWearerSummarized(boolean wearerSummarized) {
        this.wearerSummarized = wearerSummarized;
    }

    public double getWearerExtraAdjustment() {
        return wearerExtraAdjustment;
    }

    public void setWearerExtraAdjustment(double wearerExtraAdjustment) {
        this.wearerExtraAdjustment = wearerExtraAdjustment;
    }
}
