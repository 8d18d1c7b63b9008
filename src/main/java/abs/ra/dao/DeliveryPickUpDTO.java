package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A quantity of a product (size, finishing method) to deliver or pick up at a stop. Only the
 * columns that WearerInventoryDBManager's SQL reads; its own manager is out of the build.
 */
@DatabaseTable(tableName = "DeliveryPickUpDTO")
public class DeliveryPickUpDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    /** The back office's stop id (StopDTO.originalID). */
    @DatabaseField(dataType = DataType.LONG, columnName = "stop_id")
    private long stopId;

    @DatabaseField(columnName = "product_id", foreign = true)
    private ProductDTO product;

    @DatabaseField(columnName = "size_id", foreign = true)
    private SizeDTO size;

    @DatabaseField(columnName = "finMethod_id", foreign = true)
    private FinishingMethodDTO finMethod;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliverPickUpType;

    @DatabaseField(dataType = DataType.INTEGER)
    private int toDeliverQty;
}
