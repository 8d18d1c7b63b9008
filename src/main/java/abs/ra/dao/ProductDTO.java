/*
 * Maps the product table through OrmLite, with ProductDBManager as its DAO; code and description
 * have accessors, while the merchandise type and sort group are columns only.
 */
package abs.ra.dao;

import abs.ra.db.ProductDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product of the back office (id from the server). typeOfMerchandise 2 marks garments;
 * productSortGroup groups the garments that share a locker scan.
 */
@DatabaseTable(tableName = "ProductDTO", daoClass = ProductDBManager.class)
public class ProductDTO implements Serializable {

    /**
     * The id is given, never generated, so saving two products with one id makes the second
     * overwrite the first in createOrUpdate.
     */
    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(dataType = DataType.STRING)
    private String productCode;

    @DatabaseField(dataType = DataType.STRING)
    private String productDescription;

    /**
     * This field and productSortGroup have no accessors here, so OrmLite fills them on load and
     * only SQL reads them.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int typeOfMerchandise;

    @DatabaseField(dataType = DataType.INTEGER)
    private int productSortGroup;

    public ProductDTO() {
    }

    /**
     * Sets only the key; code and description stay null and the ints stay 0 until they are set.
     */
    public ProductDTO(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }
}
