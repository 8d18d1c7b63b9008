package abs.ra.dao;

import abs.ra.db.TruckStockDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A product carried on the truck: the id is the product's id, as the stock-list filter joins
 * TRUCKSTOCKDTO.ID to the product.
 */
@DatabaseTable(tableName = "TruckStockDTO", daoClass = TruckStockDBManager.class)
public class TruckStockDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    public TruckStockDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
