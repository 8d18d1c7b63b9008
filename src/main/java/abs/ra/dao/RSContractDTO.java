package abs.ra.dao;

import abs.ra.db.RSContractDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A contract (price list) of the back office. A route service contract is open to every customer
 * of the route; the other contracts reach a customer through RSCPerCustomerDTO. The editable flags
 * tell which parts of a customer product the driver may change under this contract.
 */
@DatabaseTable(tableName = "RSContractDTO", daoClass = RSContractDBManager.class)
public class RSContractDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String code;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean routeServiceContract;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean billingEditable;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean logisticsEditable;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean insuranceEditable;

    public RSContractDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRouteServiceContract() {
        return routeServiceContract;
    }

    public void setRouteServiceContract(boolean routeServiceContract) {
        this.routeServiceContract = routeServiceContract;
    }

    public boolean isBillingEditable() {
        return billingEditable;
    }

    public boolean isLogisticsEditable() {
        return logisticsEditable;
    }

    public boolean isInsuranceEditable() {
        return insuranceEditable;
    }
}
