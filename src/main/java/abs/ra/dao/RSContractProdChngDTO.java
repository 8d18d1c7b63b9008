package abs.ra.dao;

import abs.ra.db.RSContractProdChngDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The rent price of a contract product for a number of changes (garment sets) per week; -1 changes
 * stands for all.
 */
@DatabaseTable(tableName = "RSContractProdChngDTO", daoClass = RSContractProdChngDBManager.class)
public class RSContractProdChngDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "contractProd_id", foreign = true)
    private RSContractProdDTO contractProd;

    @DatabaseField(dataType = DataType.INTEGER)
    private int changes;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double rentPrice;

    public RSContractProdChngDTO() {
    }

    public int getChanges() {
        return changes;
    }

    public double getRentPrice() {
        return rentPrice;
    }
}
