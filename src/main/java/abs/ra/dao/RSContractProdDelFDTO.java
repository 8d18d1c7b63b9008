/*
 * Maps one delivery-frequency price row for OrmLite through RSContractProdDelFDBManager; it has no
 * setters, so its values come in only through the ORM.
 */
package abs.ra.dao;

import abs.ra.db.RSContractProdDelFDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The rent price of a contract product for a delivery frequency (in the units of
 * DeliveryFrequencyDTO.getDescription).
 */
@DatabaseTable(tableName = "RSContractProdDelFDTO", daoClass = RSContractProdDelFDBManager.class)
public class RSContractProdDelFDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    /**
     * This foreign field does not auto-refresh, so after a load only the contract product's id is
     * filled.
     */
    @DatabaseField(columnName = "contractProd_id", foreign = true)
    private RSContractProdDTO contractProd;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliveryFrequency;

    /**
     * The price is a primitive double, so a missing price reads as 0, unlike the nullable prices
     * of RSContractProdDTO.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double rentPrice;

    public RSContractProdDelFDTO() {
    }

    public int getDeliveryFrequency() {
        return deliveryFrequency;
    }

    public double getRentPrice() {
        return rentPrice;
    }
}
