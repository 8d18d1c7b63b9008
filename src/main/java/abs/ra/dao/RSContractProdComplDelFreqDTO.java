package abs.ra.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A delivery frequency a contract product is limited to (when it has any). Only the columns that
 * the in-build SQL reads (DeliveryFrequencyDBManager, RSContractProdDelFDBManager); its own
 * manager is out of the build.
 */
@DatabaseTable(tableName = "RSContractProdComplDelFreqDTO")
public class RSContractProdComplDelFreqDTO implements Serializable {

    @DatabaseField(dataType = DataType.LONG, id = true)
    private long id;

    @DatabaseField(columnName = "contractProd_id", foreign = true)
    private RSContractProdDTO contractProd;

    @DatabaseField(dataType = DataType.INTEGER)
    private int deliveryFrequency;
}
