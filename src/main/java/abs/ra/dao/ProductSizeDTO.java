package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A size a product comes in, and the size's place in the product's size order. Only the columns
 * that SizeDBManager's and WearerDBManager's SQL reads.
 */
@DatabaseTable(tableName = "ProductSizeDTO")
public class ProductSizeDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "productDto_id", foreign = true)
    private ProductDTO productDto;

    @DatabaseField(columnName = "sizeDto_id", foreign = true)
    private SizeDTO sizeDto;

    @DatabaseField(dataType = DataType.INTEGER)
    private int sizeSequence;
}
