/*
 * Maps one customer emblem template both to a local ORMLite table and to server data keyed by ID,
 * CU, CO, DE and AC. getDTOFromSoap builds templates from a SOAP emblemTemplateList and writes
 * each one as it goes. saveEmblemTemplateList takes a deserialized REST payload, inactivates rows
 * for settled routes first, then writes the list in one batch. Unlike departments, templates get
 * no fallback and keep the active flag they were sent with. Identity is the id alone.
 */
package abs.ra.dao;

import abs.ra.RaLog;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.EmblemTemplateDBManager;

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
import static abs.ra.util.Utils.safelyParseBooleanAttr;
import static abs.ra.util.Utils.safelyParseLongAttr;
import static abs.ra.util.Utils.safelyParseStringAttr;

@DatabaseTable(tableName = "EmblemTemplateDTO", daoClass = EmblemTemplateDBManager.class)
public class EmblemTemplateDTO implements Serializable {

    /**
     * The server ID is the primary key and is not generated locally, so reloading the same ID
     * updates the row instead of duplicating it.
     */
    @SerializedName("ID")
    @DatabaseField(dataType = DataType.LONG, generatedId = false, columnName = COLUMN_ID, canBeNull = false, id = true)
    private long id;

    @SerializedName("CU")
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_CUSTOMER_ID, index = false, canBeNull = false)
    private long customerID;

    @SerializedName("CO")
    @DatabaseField(dataType = DataType.STRING, columnName = COLUMN_TEMPLATECODE, width = 6, canBeNull = false)
    private String templateCode;

    @SerializedName("DE")
    @DatabaseField(dataType = DataType.STRING, width = 30, canBeNull = false)
    private String templateDescription;

    @SerializedName("AC")
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = COLUMN_ACTIVEYN, canBeNull = false)
    private boolean activeYN;

    /**
     * Each template must reference a device-data row. The column definition declares cascade
     * deletion with that row, and foreignAutoRefresh loads the parent whenever a template is read.
     */
    @DatabaseField(columnName = COLUMN_MOBILEDEVICEDATA_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false, columnDefinition = "long references MobileDeviceDataDTO(id) on delete cascade")
    private MobileDeviceDataDTO mobileDeviceData;


    /**
     * These constants are the same column names the annotations above use, so changing one renames
     * the column for every query that refers to it.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CUSTOMER_ID = "customerID";
    public static final String COLUMN_TEMPLATECODE = "templateCode";
    public static final String COLUMN_MOBILEDEVICEDATA_ID = "mobileDeviceDataDto_id";
    public static final String COLUMN_ACTIVEYN = "activeYN";

    /**
     * The value -1 stands for an id not yet assigned, and getDTOFromSoap replaces it from the ID
     * attribute.
     */
    public EmblemTemplateDTO() {
        this(-1);
    }

    public EmblemTemplateDTO(long id) {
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

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public void setTemplateDescription(String templateDescription) {
        this.templateDescription = templateDescription;
    }

    public boolean isActiveYN() {
        return activeYN;
    }

    public void setActiveYN(boolean activeYN) {
        this.activeYN = activeYN;
    }

    public MobileDeviceDataDTO getMobileDeviceData() {
        return mobileDeviceData;
    }

    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }

    public static void getDTOFromSoap(SoapObject soapObject, MobileDeviceDataDTO mdd) {
        SoapObject templateList = (SoapObject) soapObject.getProperty("emblemTemplateList");
        // Each child of emblemTemplateList is one template, stored with its own createOrUpdate, so
        // an exception partway leaves the earlier templates already saved.
        for (int i = 0; i < templateList.getPropertyCount(); i++) {
            SoapObject template = (SoapObject) templateList.getProperty(i);
            EmblemTemplateDTO emblemTemplateDTO = new EmblemTemplateDTO();
            emblemTemplateDTO.setId(safelyParseLongAttr(template, "ID"));
            emblemTemplateDTO.setCustomerID(safelyParseLongAttr(template, "CU"));
            emblemTemplateDTO.setTemplateCode(safelyParseStringAttr(template, "CO"));
            emblemTemplateDTO.setTemplateDescription(safelyParseStringAttr(template, "DE"));
            emblemTemplateDTO.setActiveYN(safelyParseBooleanAttr(template, "AC"));
            // Attaches mdd to fill the required foreign-key column before the write.
            emblemTemplateDTO.setMobileDeviceData(mdd);

            DatabaseHelper.getInstance().getEmblemTemplateDBMgr().createOrUpdate(emblemTemplateDTO);
        }
    }

    @Override
    public String toString() {
        // Returns the description for text rendering, which is null if it was never set.
        return getTemplateDescription();
    }

    public static void saveEmblemTemplateList(MobileDeviceRestDataDTO data) {
        // This runs before the batch, so templates present in the payload are written after the
        // inactivation and keep the activeYN they received. It is skipped when no route is
        // settled.
        List<Long> settledRoutes = DatabaseHelper.getInstance().getTransactionDBManager().getAllSettledRoutesIDList();
        if (!isEmptyList(settledRoutes)) {
            DatabaseHelper.getInstance().getEmblemTemplateDBMgr().inactivateAllRecords(settledRoutes);
        }

        List<EmblemTemplateDTO> emblemTemplateDTOS = data.getEmblemTemplateList();
        if (!isEmptyList(emblemTemplateDTOS)) {
            RaLog.d(TAG, getLocalDateTime() + ": Start saving emblem template list");
            // Links every template to the payload, which is passed as the device-data parent, then
            // writes them all in a single batch.
            emblemTemplateDTOS.forEach(e -> e.setMobileDeviceData(data));
            DatabaseHelper.getInstance().getEmblemTemplateDBMgr().createOrUpdateListOfRecordsInBatch(emblemTemplateDTOS);
            RaLog.d(TAG, getLocalDateTime() + ": End saving emblem template list");
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass, unlike DepartmentDTO's instanceof check, treats a subclass
        // instance as unequal even when it has the same id.
        if (o == null || getClass() != o.getClass()) return false;
        EmblemTemplateDTO that = (EmblemTemplateDTO) o;
        // Only the id decides equality, matching hashCode below, so templates that share an id are
        // equal even if their code or description differs.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
