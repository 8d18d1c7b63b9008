/*
 * Maps a downloaded route for OrmLite through RouteDBManager. Each field has a plain getter and
 * setter with no checks, so status, dates, timestamp and mileage hold whatever the caller stores.
 * Reading a route also loads its device record, because that link refreshes itself on load.
 */
package abs.ra.dao;

import abs.ra.db.RouteDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A downloaded route: the local id is generated on the device (a given id is kept), the back
 * office's own id is originalRouteID. Route status 2 means exported; lastUploadTimeStamp stays
 * negative until an upload went through.
 */
@DatabaseTable(tableName = "RouteDTO", daoClass = RouteDBManager.class)
public class RouteDTO implements Serializable {

    /**
     * With id 0 the database picks the key on create; for example, new RouteDTO(5) is inserted
     * with id 5, while new RouteDTO() gets the next free id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * The back office id is kept apart from the local key, so two routes may both refer to one
     * back office route.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long originalRouteID;

    @DatabaseField(dataType = DataType.STRING)
    private String routeNumber;

    /**
     * Any int is accepted here; 2 is the exported state named in the class comment.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int routeStatus;

    @DatabaseField(dataType = DataType.LONG)
    private long drivingDate;

    /**
     * The -1 applies to objects built in code, and a loaded row overwrites it with the stored
     * value.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long lastUploadTimeStamp = -1;

    /**
     * The mileage defaults to 0 until it is set.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double startMileage;

    /** The owning device record, under the column name RouteDBManager queries. */
    @DatabaseField(columnName = "mobildeDeviceDataDTOID", foreign = true, foreignAutoRefresh = true)
    private MobileDeviceDataDTO mobileDeviceData;

    public RouteDTO() {
    }

    /**
     * Only the key is set; lastUploadTimeStamp still starts at -1 and the other fields keep their
     * defaults.
     */
    public RouteDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOriginalRouteID() {
        return originalRouteID;
    }

    public void setOriginalRouteID(long originalRouteID) {
        this.originalRouteID = originalRouteID;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    public long getDrivingDate() {
        return drivingDate;
    }

    public void setDrivingDate(long drivingDate) {
        this.drivingDate = drivingDate;
    }

    public long getLastUploadTimeStamp() {
        return lastUploadTimeStamp;
    }

    /**
     * No check is made here, so storing -1 again marks the route as not uploaded.
     */
    public void setLastUploadTimeStamp(long lastUploadTimeStamp) {
        this.lastUploadTimeStamp = lastUploadTimeStamp;
    }

    public double getStartMileage() {
        return startMileage;
    }

    public void setStartMileage(double startMileage) {
        this.startMileage = startMileage;
    }

    public MobileDeviceDataDTO getMobileDeviceData() {
        return mobileDeviceData;
    }

    /**
     * Setting null leaves the route without a device, and the foreign column is then empty on
     * save.
     */
    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }
}
