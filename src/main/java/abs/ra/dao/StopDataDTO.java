/*
 * Maps a stop's receivables snapshot to the StopDataDTO table through ORMLite, linked to its
 * StopDTO by a foreign key. The aging amounts and open credit are doubles, while the last payment
 * is split into a text amount, a long date and a text number.
 */
package abs.ra.dao;

import abs.ra.db.StopDataDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The money figures of a stop's customer: aging buckets, open credit and the last payment.
 */
@DatabaseTable(tableName = "StopDataDTO", daoClass = StopDataDBManager.class)
public class StopDataDTO implements Serializable {

    /**
     * Generated unless a nonzero id is supplied, the same rule as in StopDTO.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * Stores the stop's local id in stopDto_id, not its originalID; on read ORMLite refreshes the
     * StopDTO, which in turn refreshes its RouteDTO, so loading one row walks two links.
     */
    @DatabaseField(columnName = "stopDto_id", foreign = true, foreignAutoRefresh = true)
    private StopDTO stopDto;

    /**
     * Starts at 0; this class gives its values no meaning.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int paymentMethod;

    /**
     * Without a columnName the column takes the field name, so agingCurent is also the column
     * name, and renaming the field renames the column.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double agingCurent;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double aging30;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double aging60;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double aging90;

    /**
     * The amounts are binary doubles, so sums of buckets can show rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double aging120;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double openCredit;

    /** Kept as the text the server sent; DueActivity parses it. */
    @DatabaseField(dataType = DataType.STRING)
    private String lastPaymentAmount;

    /**
     * A primitive long, so an unset date reads as 0 rather than null.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long lastPaymentDate;

    @DatabaseField(dataType = DataType.STRING)
    private String lastPaymentNumber;

    public StopDataDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public StopDTO getStopDto() {
        return stopDto;
    }

    public void setStopDto(StopDTO stopDto) {
        this.stopDto = stopDto;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public double getAgingCurent() {
        return agingCurent;
    }

    public void setAgingCurent(double agingCurent) {
        this.agingCurent = agingCurent;
    }

    public double getAging30() {
        return aging30;
    }

    public void setAging30(double aging30) {
        this.aging30 = aging30;
    }

    public double getAging60() {
        return aging60;
    }

    public void setAging60(double aging60) {
        this.aging60 = aging60;
    }

    public double getAging90() {
        return aging90;
    }

    public void setAging90(double aging90) {
        this.aging90 = aging90;
    }

    public double getAging120() {
        return aging120;
    }

    public void setAging120(double aging120) {
        this.aging120 = aging120;
    }

    public double getOpenCredit() {
        return openCredit;
    }

    public void setOpenCredit(double openCredit) {
        this.openCredit = openCredit;
    }

    public String getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public void setLastPaymentAmount(String lastPaymentAmount) {
        this.lastPaymentAmount = lastPaymentAmount;
    }

    public long getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(long lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public String getLastPaymentNumber() {
        return lastPaymentNumber;
    }

    public void setLastPaymentNumber(String lastPaymentNumber) {
        this.lastPaymentNumber = lastPaymentNumber;
    }
}
