/*
 * Maps one route stop to the StopDTO table through ORMLite and StopDBManager, storing the stop's
 * place in its route next to its customer's name, address and delivery point as flat columns. The
 * local id and the back-office originalID are separate columns, and the route is held as a foreign
 * link that ORMLite fills in when a stop is read.
 */
package abs.ra.dao;

import abs.ra.db.StopDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A stop of a route: the local id is generated on the device (a given id is kept), original_id is
 * the back office's id that transactions carry. Status 0 not visited, 1 departed, 4 in progress;
 * access mode 0 allows typing codes.
 */
@DatabaseTable(tableName = "StopDTO", daoClass = StopDBManager.class)
public class StopDTO implements Serializable {

    /**
     * A long id of 0 lets the database pick the key on create; any other value is inserted as
     * given, so a stop created with an id keeps it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * Field and column names differ here, for routeDto_id and for the three customerAddress
     * columns, so raw queries must use the column names, e.g. original_id rather than originalID.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "original_id")
    private long originalID;

    /**
     * Only the route's id lands in routeDto_id; foreignAutoRefresh makes ORMLite fill the RouteDTO
     * whenever a stop is read, so reading a stop also reads its route.
     */
    @DatabaseField(columnName = "routeDto_id", foreign = true, foreignAutoRefresh = true)
    private RouteDTO routeDto;

    /**
     * Position within the route; nothing in this class checks for gaps or repeats between stops.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int stopnumber;

    @DatabaseField(dataType = DataType.LONG)
    private long customerID;

    @DatabaseField(dataType = DataType.STRING)
    private String customername;

    @DatabaseField(dataType = DataType.LONG)
    private long customerNumber;

    @DatabaseField(dataType = DataType.LONG)
    private long deliveryPointID;

    @DatabaseField(dataType = DataType.STRING)
    private String deliveryPointDesc;

    /**
     * The three address lines are plain nullable strings, and any of them may be null, so joining
     * them for display needs null checks.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "customerAddress1")
    private String address1;

    @DatabaseField(dataType = DataType.STRING, columnName = "customerAddress2")
    private String address2;

    @DatabaseField(dataType = DataType.STRING, columnName = "customerAddress3")
    private String address3;

    @DatabaseField(dataType = DataType.STRING)
    private String customerCity;

    @DatabaseField(dataType = DataType.STRING)
    private String customerZipcode;

    @DatabaseField(dataType = DataType.STRING)
    private String customerState;

    @DatabaseField(dataType = DataType.STRING)
    private String routeStopCode;

    @DatabaseField(dataType = DataType.STRING)
    private String divisionDesc;

    /**
     * A primitive int, so a new StopDTO starts at 0, the not-visited value, without any setter
     * call.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int status;

    /**
     * Also starts at 0; this class gives its values no meaning.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int syncStatus;

    /**
     * Starts at 0, the value that allows typing codes, so a stop whose mode was never set accepts
     * typed codes.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int accessMode;

    /** Counted by StopDBManager.getAllStops, not stored. */
    private int nrOfDeliveryPoints;

    public StopDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This value, not getId, is the one transactions carry as the stop id.
     */
    public long getOriginalID() {
        return originalID;
    }

    public void setOriginalID(long originalID) {
        this.originalID = originalID;
    }

    /**
     * Null on a StopDTO built in memory until setRouteDto is called; on one read through ORMLite
     * it is the refreshed RouteDTO.
     */
    public RouteDTO getRouteDto() {
        return routeDto;
    }

    public void setRouteDto(RouteDTO routeDto) {
        this.routeDto = routeDto;
    }

    public int getStopnumber() {
        return stopnumber;
    }

    public void setStopnumber(int stopnumber) {
        this.stopnumber = stopnumber;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public long getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(long customerNumber) {
        this.customerNumber = customerNumber;
    }

    public long getDeliveryPointID() {
        return deliveryPointID;
    }

    public void setDeliveryPointID(long deliveryPointID) {
        this.deliveryPointID = deliveryPointID;
    }

    public String getDeliveryPointDesc() {
        return deliveryPointDesc;
    }

    public void setDeliveryPointDesc(String deliveryPointDesc) {
        this.deliveryPointDesc = deliveryPointDesc;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }

    public String getCustomerZipcode() {
        return customerZipcode;
    }

    public void setCustomerZipcode(String customerZipcode) {
        this.customerZipcode = customerZipcode;
    }

    public String getCustomerState() {
        return customerState;
    }

    public void setCustomerState(String customerState) {
        this.customerState = customerState;
    }

    public String getRouteStopCode() {
        return routeStopCode;
    }

    public void setRouteStopCode(String routeStopCode) {
        this.routeStopCode = routeStopCode;
    }

    public String getDivisionDesc() {
        return divisionDesc;
    }

    public void setDivisionDesc(String divisionDesc) {
        this.divisionDesc = divisionDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    /**
     * Stays 0 unless a caller sets it, because ORMLite has no column to load it from.
     */
    public int getNrOfDeliveryPoints() {
        return nrOfDeliveryPoints;
    }

    public void setNrOfDeliveryPoints(int nrOfDeliveryPoints) {
        this.nrOfDeliveryPoints = nrOfDeliveryPoints;
    }
}
