package abs.ra.dao.rest;

import abs.ra.dao.CustomerSBCHistoryDTO;
import abs.ra.dao.DepartmentDTO;
import abs.ra.dao.EmblemTemplateDTO;
import abs.ra.dao.MobileDeviceDataDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The download answer in its REST (JSON) form: the device's record with the lists that come with
 * it, under the names the SOAP answer gives them.
 */
public class MobileDeviceRestDataDTO extends MobileDeviceDataDTO {

    @SerializedName("departmentList")
    private List<DepartmentDTO> departmentList;

    @SerializedName("custSBCHistList")
    private List<CustomerSBCHistoryDTO> customerSBCHistoryList;

    @SerializedName("emblemTemplateList")
    private List<EmblemTemplateDTO> emblemTemplateList;

    public List<DepartmentDTO> getDepartmentList() {
        return departmentList;
    }

    public List<CustomerSBCHistoryDTO> getCustomerSBCHistoryList() {
        return customerSBCHistoryList;
    }

    public List<EmblemTemplateDTO> getEmblemTemplateList() {
        return emblemTemplateList;
    }
}
