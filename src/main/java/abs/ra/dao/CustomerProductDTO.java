/*
 * An ORMLite row for one product under a customer's contract. The product, size, finishing method
 * and emblem template are foreign fields with auto refresh, so each row read loads four related
 * rows. The prices are nullable Double columns. The delivery frequency id has no column and is
 * filled only while a product list is read. The customer id has no setter, so only rows read from
 * the database carry a real value.
 */
package abs.ra.dao;

import abs.ra.db.CustomerProductDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product a customer has under contract (a price list product per customer, "plpc"). Rows the
 * driver adds on the device get a generated id and plpc id -1; downloaded rows keep their ids.
 * A product is current while dateActive <= today <= dateInactive and activeYn is set.
 */
@DatabaseTable(tableName = "CustomerProductDTO", daoClass = CustomerProductDBManager.class)
public class CustomerProductDTO implements Serializable {

    /**
     * With allowGeneratedIdInsert, creating with id 0 lets the database assign the id, while a
     * nonzero id is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    /**
     * A plain long with no foreign link.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "plpc_id")
    private long plpcID;

    /**
     * There is no setter, so an object built in code keeps 0 until it is read back from a row.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "customer_id")
    private long customerID;

    /**
     * Each of these four links stores only the related row's id. Auto refresh loads the whole
     * related row on read.
     */
    @DatabaseField(columnName = "productDto_id", foreign = true, foreignAutoRefresh = true)
    private ProductDTO productDTO;

    @DatabaseField(columnName = "sizeDto_id", foreign = true, foreignAutoRefresh = true)
    private SizeDTO sizeDTO;

    @DatabaseField(columnName = "finishingMethodDto_id", foreign = true, foreignAutoRefresh = true)
    private FinishingMethodDTO finMethodDTO;

    @DatabaseField(columnName = "emblemTemplateDto_id", foreign = true, foreignAutoRefresh = true)
    private EmblemTemplateDTO emblemTemplateDTO;

    /**
     * Together with the two dates, this flag decides whether the product is current.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "activeYn")
    private boolean activeYn;

    @DatabaseField(dataType = DataType.LONG)
    private long dateActive;

    @DatabaseField(dataType = DataType.LONG)
    private long dateInactive;

    @DatabaseField(dataType = DataType.STRING)
    private String customDescription;

    @DatabaseField(dataType = DataType.STRING)
    private String customCode;

    /**
     * Screen ids are plain ints with setters only.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int billingScreenId;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliveryScreenId;

    /** Prices are null when the contract has none. */
    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double washPrice;

    /**
     * DOUBLE_OBJ keeps a missing price as null, distinct from 0.0. Unboxing a null price into a
     * double throws NullPointerException.
     */
    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double rentPrice;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double salesPrice;

    @DatabaseField(dataType = DataType.DOUBLE_OBJ)
    private Double replacementPrice;

    /** The plpc id of the product this one was converted to; 0 when not converted. */
    @DatabaseField(dataType = DataType.LONG)
    private long productConvertedId;

    /**
     * Boolean columns, false unless set.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean merchandiseBuyoutCharge;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean shouldEnableIncreaseDecreaseBtn;

    /** Not stored: the customer's delivery frequency row read with the product list. */
    private long deliveryFrequencyId;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public CustomerProductDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlpcID() {
        return plpcID;
    }

    public void setPlpcID(long plpcID) {
        this.plpcID = plpcID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public ProductDTO getProductDTO() {
        return productDTO;
    }

    public void setProductDTO(ProductDTO productDTO) {
        this.productDTO = productDTO;
    }

    public SizeDTO getSizeDTO() {
        return sizeDTO;
    }

    public void setSizeDTO(SizeDTO sizeDTO) {
        this.sizeDTO = sizeDTO;
    }

    public FinishingMethodDTO getFinMethodDTO() {
        return finMethodDTO;
    }

    public void setFinMethodDTO(FinishingMethodDTO finMethodDTO) {
        this.finMethodDTO = finMethodDTO;
    }

    public void setBillingScreenId(int billingScreenId) {
        this.billingScreenId = billingScreenId;
    }

    public void setDeliveryScreenId(int deliveryScreenId) {
        this.deliveryScreenId = deliveryScreenId;
    }

    /**
     * Passing null records that the contract has no wash price.
     */
    public void setWashPrice(Double washPrice) {
        this.washPrice = washPrice;
    }

    public void setRentPrice(Double rentPrice) {
        this.rentPrice = rentPrice;
    }

    public void setSalesPrice(Double salesPrice) {
        this.salesPrice = salesPrice;
    }

    public void setReplacementPrice(Double replacementPrice) {
        this.replacementPrice = replacementPrice;
    }

    public long getProductConvertedId() {
        return productConvertedId;
    }

    /**
     * The value has no column, so saving or reloading the product drops it.
     */
    public void setDeliveryFrequencyId(long deliveryFrequencyId) {
        this.deliveryFrequencyId = deliveryFrequencyId;
    }
}
