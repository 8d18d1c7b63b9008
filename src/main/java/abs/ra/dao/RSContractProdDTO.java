package abs.ra.dao;

import abs.ra.db.RSContractProdDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product of a contract: product, size and finishing method, how it is delivered and billed
 * (the screen ids of DeliveryScreenDefinitionEnum and BillingScreenDefinitionEnum) and its prices,
 * which are null where the contract sets none. Equal by id, so a reloaded list still finds it.
 */
@DatabaseTable(tableName = "RSContractProdDTO", daoClass = RSContractProdDBManager.class)
public class RSContractProdDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "contract_id", foreign = true, foreignAutoRefresh = true)
    private RSContractDTO contractDTO;

    @DatabaseField(columnName = "product_id", foreign = true, foreignAutoRefresh = true)
    private ProductDTO productDTO;

    @DatabaseField(columnName = "sizeDefinition_id", foreign = true, foreignAutoRefresh = true)
    private SizeDTO sizeDTO;

    @DatabaseField(columnName = "finishingMethod_id", foreign = true, foreignAutoRefresh = true)
    private FinishingMethodDTO finishingMethodDTO;

    @DatabaseField(dataType = DataType.LONG)
    private long billingScreenId;

    @DatabaseField(dataType = DataType.LONG)
    private long deliveryScreenId;

    /** For the inventory based billing methods: 1 the contract inventory, 2 the counted one. */
    @DatabaseField(dataType = DataType.INTEGER)
    private int inventoryBillingType;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double rentPrice;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double washPrice;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double salesPrice;

    public RSContractProdDTO() {
    }

    public long getId() {
        return id;
    }

    public RSContractDTO getContractDTO() {
        return contractDTO;
    }

    public ProductDTO getProductDTO() {
        return productDTO;
    }

    public SizeDTO getSizeDTO() {
        return sizeDTO;
    }

    public FinishingMethodDTO getFinishingMethodDTO() {
        return finishingMethodDTO;
    }

    public long getBillingScreenId() {
        return billingScreenId;
    }

    public long getDeliveryScreenId() {
        return deliveryScreenId;
    }

    public int getInventoryBillingType() {
        return inventoryBillingType;
    }

    public Double getRentPrice() {
        return rentPrice;
    }

    public Double getWashPrice() {
        return washPrice;
    }

    public Double getSalesPrice() {
        return salesPrice;
    }

    /**
     * The one-line text of the product in lists and search: code, description and size, plus the
     * finishing method when there is one, e.g. "1001 Jacket blue - L - Folded".
     */
    public String getContractProductMinInfo() {
        StringBuilder info = new StringBuilder();
        if (productDTO != null) {
            info.append(productDTO.getProductCode()).append(' ').append(productDTO.getProductDescription());
        }
        if (sizeDTO != null && sizeDTO.getSizeDescription() != null) {
            info.append(" - ").append(sizeDTO.getSizeDescription());
        }
        if (finishingMethodDTO != null && finishingMethodDTO.getFinishingMethodDescription() != null
                && !"-".equals(finishingMethodDTO.getFinishingMethodDescription())) {
            info.append(" - ").append(finishingMethodDTO.getFinishingMethodDescription());
        }
        return info.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((RSContractProdDTO) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
