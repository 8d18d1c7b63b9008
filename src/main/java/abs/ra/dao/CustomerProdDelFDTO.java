package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A delivery frequency a customer product has (see RSContractProdDelFDTO). Only the columns that
 * the in-build SQL reads (CustomerProductDBManager, RSContractProdDelFDBManager); its own manager
 * is out of the build.
 */
@DatabaseTable(tableName = "CustomerProdDelFDTO")
public class CustomerProdDelFDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "customerProduct_id", foreign = true)
    private CustomerProductDTO customerProduct;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliveryFrequency;
}
