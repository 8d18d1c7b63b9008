/*
 * Maps an invoice to an ORMLite table managed by InvoiceDBManager. The invoice is tied to its stop
 * through the column stopDto_id and owns its lines through a lazy foreign collection. The
 * prebilled, adjustment, tax and pay amounts are separate doubles, and nothing here derives one
 * from another. Received lines sit in invoiceLinesArray, which has no column, while stored lines
 * are read through invoiceLines.
 */
package abs.ra.dao;

import abs.ra.db.InvoiceDBManager;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * An invoice of a stop. Status 0 not settled, 1 settled; payment type 1 is cash on delivery;
 * invoice type 1 is a generated invoice. originalID is the back office's id.
 */
@DatabaseTable(tableName = "InvoiceDTO", daoClass = InvoiceDBManager.class)
public class InvoiceDTO implements Serializable {

    /**
     * Local key generated on insert, separate from originalID. Each line's invoice_id column holds
     * this value.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * The back office's id is a plain column, declared neither as the key nor as unique.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long originalID;

    /**
     * Auto-refreshed, so reading an invoice also loads its stop with one more query.
     */
    @DatabaseField(columnName = "stopDto_id", foreign = true, foreignAutoRefresh = true)
    private StopDTO stopDto;

    @DatabaseField(dataType = DataType.LONG)
    private long invoiceNumber;

    @DatabaseField(dataType = DataType.INTEGER)
    private int invoiceType;

    @DatabaseField(dataType = DataType.INTEGER)
    private int status;

    @DatabaseField(dataType = DataType.INTEGER)
    private int paymentType;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean lockAndAutoSettleOnRAB;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double prebilledAmount;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double adjustmentAmount;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double totalTax;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double payThisAmount;

    /**
     * Lazy: rows of InvoiceLineDTO with a matching invoice_id are fetched only when the collection
     * is iterated. ORMLite fills this only on invoices read through the DAO, so on one built with
     * new it is null.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<InvoiceLineDTO> invoiceLines;

    /** The lines as received; InvoiceDBManager.createOrUpdate adds them to the stored lines. */
    private List<InvoiceLineDTO> invoiceLinesArray;

    public InvoiceDTO() {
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

    public StopDTO getStopDto() {
        return stopDto;
    }

    public void setStopDto(StopDTO stopDto) {
        this.stopDto = stopDto;
    }

    public long getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(long invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isLockAndAutoSettleOnRAB() {
        return lockAndAutoSettleOnRAB;
    }

    public void setLockAndAutoSettleOnRAB(boolean lockAndAutoSettleOnRAB) {
        this.lockAndAutoSettleOnRAB = lockAndAutoSettleOnRAB;
    }

    public double getPrebilledAmount() {
        return prebilledAmount;
    }

    public void setPrebilledAmount(double prebilledAmount) {
        this.prebilledAmount = prebilledAmount;
    }

    public double getAdjustmentAmount() {
        return adjustmentAmount;
    }

    public void setAdjustmentAmount(double adjustmentAmount) {
        this.adjustmentAmount = adjustmentAmount;
    }

    public double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }

    public double getPayThisAmount() {
        return payThisAmount;
    }

    public void setPayThisAmount(double payThisAmount) {
        this.payThisAmount = payThisAmount;
    }

    /**
     * May return null, as noted on the field. Each pass over a lazy collection runs the query
     * again.
     */
    public ForeignCollection<InvoiceLineDTO> getInvoiceLines() {
        return invoiceLines;
    }

    public List<InvoiceLineDTO> getInvoiceLinesArray() {
        return invoiceLinesArray;
    }

    /**
     * Keeps the caller's list by reference and does not copy it.
     */
    public void setInvoiceLinesArray(List<InvoiceLineDTO> invoiceLinesArray) {
        this.invoiceLinesArray = invoiceLinesArray;
    }
}
