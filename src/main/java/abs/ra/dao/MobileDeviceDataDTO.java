package abs.ra.dao;

import abs.ra.RouteAssistantApp;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.MobileDeviceDataDBManager;
import abs.ra.webservice.AbstractProgressableAsyncTask;
import abs.ra.webservices.ErrorCodesEnum;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

import static abs.ra.util.Utils.safelyParseLongAttr;
import static abs.ra.util.Utils.safelyParseStringAttr;

/**
 * The device's own record as the back office sends it (id from the server). The error code of the
 * download answer is carried along but not stored.
 */
@DatabaseTable(tableName = "MobileDeviceDataDTO", daoClass = MobileDeviceDataDBManager.class)
public class MobileDeviceDataDTO implements Serializable {

    public static final String TAG = MobileDeviceDataDTO.class.getName();

    @SerializedName("ID")
    @DatabaseField(dataType = DataType.LONG, generatedId = false, canBeNull = false, id = true)
    private long id;

    @SerializedName("MC")
    @DatabaseField(dataType = DataType.STRING)
    private String mobileDeviceCode;

    @SerializedName("PC")
    @DatabaseField(dataType = DataType.STRING)
    private String plantCode;

    @SerializedName("SV")
    @DatabaseField(dataType = DataType.STRING)
    private String abssoluteVersion;

    @SerializedName("EC")
    private String errorCode;

    public MobileDeviceDataDTO() {
        this(-1);
    }

    public MobileDeviceDataDTO(long id) {
        super();
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobileDeviceCode() {
        return mobileDeviceCode;
    }

    public void setMobileDeviceCode(String mobileDeviceCode) {
        this.mobileDeviceCode = mobileDeviceCode;
    }

    public String getPlantCode() {
        return plantCode;
    }

    public void setPlantCode(String plantCode) {
        this.plantCode = plantCode;
    }

    public String getAbssoluteVersion() {
        return abssoluteVersion;
    }

    public void setAbssoluteVersion(String abssoluteVersion) {
        this.abssoluteVersion = abssoluteVersion;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads the download answer (element responseName of the response): on an error code only the
     * code comes back and nothing is stored; otherwise the device's record is stored, the device and
     * system user become the app's current ones, and the department, smart-barcode history and
     * emblem-template lists are stored with it. The caller runs this in one DB transaction.
     */
    public static MobileDeviceDataDTO getDTOFromSoap(SoapObject response, String responseName, Context context,
            AbstractProgressableAsyncTask task) {
        SoapObject soap = (SoapObject) response.getProperty(responseName);
        String errorCode = safelyParseStringAttr(soap, "EC");
        if (!ErrorCodesEnum.CODE_OK.getErrorCode().equals(errorCode)) {
            MobileDeviceDataDTO error = new MobileDeviceDataDTO();
            error.setErrorCode(errorCode);
            return error;
        }
        MobileDeviceDataDTO mdd = new MobileDeviceDataDTO(safelyParseLongAttr(soap, "ID"));
        mdd.setErrorCode(errorCode);
        mdd.setMobileDeviceCode(safelyParseStringAttr(soap, "MC"));
        mdd.setPlantCode(safelyParseStringAttr(soap, "PC"));
        mdd.setAbssoluteVersion(safelyParseStringAttr(soap, "SV"));
        DatabaseHelper.getInstance().getMobileDeviceDataDbManager().createOrUpdate(mdd);
        RouteAssistantApp.setCurrentMobileDeviceID(mdd.getId());
        RouteAssistantApp.setCurrentSystemUserID(safelyParseLongAttr(soap, "SU"));

        DepartmentDTO.getDTOFromSoap(soap, mdd);
        CustomerSBCHistoryDTO.getDTOFromSoap(soap);
        EmblemTemplateDTO.getDTOFromSoap(soap, mdd);
        return mdd;
    }
}
