/*
 * Maps one customer department both to a local ORMLite table and to server data. The attribute
 * keys ID, CU, NR, DE, AC and RD serve as the Gson names and as the SOAP attribute names. Two
 * static loaders fill the table. getDTOFromSoap walks a SOAP departmentList and writes each
 * department as it is built. saveDepartmentList takes an already deserialized REST payload,
 * inactivates rows for settled routes first, then writes the whole list in one batch. Both loaders
 * apply the same fallback for missing service days and link every row to the owning device-data
 * record.
 */
package abs.ra.dao;

import abs.ra.RaLog;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.DepartmentDBManager;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.ksoap2.serialization.SoapObject;

import static abs.ra.dao.MobileDeviceDataDTO.TAG;
import static abs.ra.util.ABSDateUtils.getLocalDateTime;
import static abs.ra.util.Utils.isEmptyList;
import static abs.ra.util.Utils.isEmptyString;
import static abs.ra.util.Utils.parseStringAttr;
import static abs.ra.util.Utils.safelyParseBooleanAttr;
import static abs.ra.util.Utils.safelyParseLongAttr;
import static abs.ra.util.Utils.safelyParseStringAttr;

@DatabaseTable(tableName = "DepartmentDTO", daoClass = DepartmentDBManager.class)
public class DepartmentDTO implements Comparable<DepartmentDTO>, Serializable {

    /**
     * The server's ID is the primary key and is never generated locally, so a later load with the
     * same ID updates the existing row instead of adding a new one.
     */
    @SerializedName("ID")
    @DatabaseField(dataType = DataType.LONG, generatedId = false, canBeNull = false, id = true)
    private long id;

    @SerializedName("CU")
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_CUSTOMER_ID, index = false, canBeNull = false)
    private long customerID;

    @SerializedName("NR")
    @DatabaseField(dataType = DataType.LONG, canBeNull = false)
    private long departmentNumber;

    @SerializedName("DE")
    @DatabaseField(dataType = DataType.STRING, columnName = COLUMN_DEPARTMENT_DESCRIPTION, width = 40, canBeNull = false)
    private String departmentDescription;

    @SerializedName("AC")
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = COLUMN_DEPARTMENT_ACTIVEYN, canBeNull = false)
    private boolean activeYn;

    @SerializedName("RD")
    @DatabaseField(dataType = DataType.STRING, columnName = COLUMN_SERVICE_DAYS, width = 7, canBeNull = false)
    private String serviceDays;

    /**
     * Every department must point to a device-data row. The column definition declares cascade
     * deletion with that row, and foreignAutoRefresh makes ORMLite load the parent whenever a
     * department is read.
     */
    @DatabaseField(columnName = COLUMN_MOBILEDEVICEDATA_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false, columnDefinition = "long references MobileDeviceDataDTO(id) on delete cascade")
    private MobileDeviceDataDTO mobileDeviceData;


    public static final String COLUMN_CUSTOMER_ID = "customer_id";
    public static final String COLUMN_DEPARTMENT_DESCRIPTION = "departmentDescription";
    public static final String COLUMN_DEPARTMENT_ACTIVEYN = "activeYn";
    public static final String COLUMN_SERVICE_DAYS = "serviceDays";
    public static final String COLUMN_MOBILEDEVICEDATA_ID = "mobileDeviceDataDto_id";


    /**
     * The value -1 marks an id that has not been assigned yet, and getDTOFromSoap overwrites it
     * from the ID attribute.
     */
    public DepartmentDTO() {
        this(-1);
    }

    public DepartmentDTO(long id) {
        super();
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDepartmentDescription() {
        return departmentDescription;
    }

    public void setDepartmentDescription(String departmentDescription) {
        this.departmentDescription = departmentDescription;
    }

    public boolean isActiveYn() {
        return activeYn;
    }

    public void setActiveYn(boolean activeYn) {
        this.activeYn = activeYn;
    }

    public String getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(String serviceDays) {
        this.serviceDays = serviceDays;
    }

    public MobileDeviceDataDTO getMobileDeviceData() {
        return mobileDeviceData;
    }

    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }

    public static void getDTOFromSoap(SoapObject soapObject, MobileDeviceDataDTO mdd) {
        SoapObject dpList = (SoapObject) soapObject.getProperty("departmentList");
        // Each child of departmentList is one department. Records are saved one by one inside the
        // loop, so a failure partway leaves the earlier ones already written.
        for (int i = 0; i < dpList.getPropertyCount(); i++) {
            SoapObject dp = (SoapObject) dpList.getProperty(i);
            DepartmentDTO departmentDTO = new DepartmentDTO();
            departmentDTO.setId(safelyParseLongAttr(dp, "ID"));
            departmentDTO.setCustomerID(safelyParseLongAttr(dp, "CU"));
            departmentDTO.setDepartmentNumber(safelyParseLongAttr(dp, "NR"));
            departmentDTO.setDepartmentDescription(safelyParseStringAttr(dp, "DE"));
            departmentDTO.setActiveYn(safelyParseBooleanAttr(dp, "AC"));
            departmentDTO.setServiceDays(parseStringAttr(dp, "RD"));
            // without own service days the department takes the customer's route days and is inactive
            if (isEmptyString(departmentDTO.getServiceDays())) {
                departmentDTO.setServiceDays(DatabaseHelper.getInstance().getCustomerDBManager().getCustomerRouteDays(departmentDTO.getCustomerID()));
                departmentDTO.setActiveYn(false);
            }
            // Every department from this response is attached to the same mdd, which fills the
            // non-null foreign-key column.
            departmentDTO.setMobileDeviceData(mdd);
            DatabaseHelper.getInstance().getDepartmentDBMgr().createOrUpdate(departmentDTO);
        }
    }

    @Override
    public String toString() {
        return getDepartmentDescription();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof DepartmentDTO)) {
            return false;
        }
        DepartmentDTO o1 = (DepartmentDTO) o;
        // Equality needs the id, number and description all to match, so two rows with the same id
        // but a changed description are not equal.
        return (o1.getId() == id) && (o1.getDepartmentNumber() == departmentNumber)
                && (o1.getDepartmentDescription().equals(getDepartmentDescription()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, departmentNumber, departmentDescription);
    }

    @Override
    public int compareTo(DepartmentDTO o) {
        // Orders ascending by department number only and compares numerically, so 3 sorts before
        // 12. Departments with the same number compare as 0 even when equals says they differ.
        return Long.valueOf(getDepartmentNumber()).compareTo(o.getDepartmentNumber());
    }

    public static void saveDepartmentList(MobileDeviceRestDataDTO data) {
        // Settled route ids go to inactivateAllRecords before anything is saved. Because the batch
        // write comes afterwards, departments in the payload end up with the activeYn they carry.
        // This step is skipped when no route is settled.
        List<Long> settledRoutes = DatabaseHelper.getInstance().getTransactionDBManager().getAllSettledRoutesIDList();
        if (!isEmptyList(settledRoutes)) {
            DatabaseHelper.getInstance().getDepartmentDBMgr().inactivateAllRecords(settledRoutes);
        }

        List<DepartmentDTO> departmentDTOS = data.getDepartmentList();
        if (!isEmptyList(departmentDTOS)) {
            RaLog.d(TAG, getLocalDateTime() + ": Start saving department list");
            departmentDTOS.forEach(d -> {
                // Links each department to the payload itself, which is passed where the
                // MobileDeviceDataDTO parent is expected.
                d.setMobileDeviceData(data);
                // Same fallback as the SOAP loader. For example, a department for customer 42 with
                // an empty RD gets customer 42's route days and activeYn false, overriding the AC
                // value it received.
                if (isEmptyString(d.getServiceDays())) {
                    d.setServiceDays(DatabaseHelper.getInstance().getCustomerDBManager().getCustomerRouteDays(d.getCustomerID()));
                    d.setActiveYn(false);
                }
            });
            // All departments are written in one batch call after the loop, not one by one as in
            // the SOAP path.
            DatabaseHelper.getInstance().getDepartmentDBMgr().createOrUpdateListOfRecordsInBatch(departmentDTOS);
            RaLog.d(TAG, getLocalDateTime() + ": End saving department list");
        }
    }
}
