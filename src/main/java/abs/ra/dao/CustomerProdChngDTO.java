package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A number of changes a customer product has (see RSContractProdChngDTO). Only the columns that
 * RSContractProdChngDBManager's SQL reads; its own manager is out of the build.
 */
@DatabaseTable(tableName = "CustomerProdChngDTO")
public class CustomerProdChngDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "customerProduct_id", foreign = true)
    private CustomerProductDTO customerProduct;

    @DatabaseField(dataType = DataType.INTEGER)
    private int changes;
}
