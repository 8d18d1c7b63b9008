/*
 * Carries the REST upload's body, each field written by Gson under its SerializedName. Only
 * setters exist, so the sender fills all four before serializing; an unset field stays null and
 * Gson's default settings leave it out.
 */
package abs.ra.dao.rest;

import abs.ra.dao.TransactionDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of the REST upload: who sends (app version, plant, device) and the transactions.
 */
public class UploadRequestDTO {

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("plantCode")
    private String plantCode;

    @SerializedName("mobileDeviceCode")
    private String mobileDeviceCode;

    /**
     * The Java name is transList, but the JSON key is transactions.
     */
    @SerializedName("transactions")
    private List<TransactionDTO> transList;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlantCode(String plantCode) {
        this.plantCode = plantCode;
    }

    public void setMobileDeviceCode(String mobileDeviceCode) {
        this.mobileDeviceCode = mobileDeviceCode;
    }

    public void setTransList(List<TransactionDTO> transList) {
        this.transList = transList;
    }
}
