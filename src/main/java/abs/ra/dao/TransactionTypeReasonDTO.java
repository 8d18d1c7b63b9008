package abs.ra.dao;

import abs.ra.db.TransactionTypeReasonDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links a reason code to a transaction type for a mobile device, in the order (sequenceNumber)
 * the reasons are offered. The reason code link is what AdjustmentReasonDBManager joins on.
 */
@DatabaseTable(tableName = "TransactionTypeReasonDTO", daoClass = TransactionTypeReasonDBManager.class)
public class TransactionTypeReasonDTO implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "transactionType_ID")
    private long transactionTypeID;

    @DatabaseField(columnName = "reasonCode_id", foreign = true, foreignAutoRefresh = true)
    private ReasonCodeDTO reasonCode;

    @DatabaseField(columnName = "mobileDeviceDataDTO_ID", foreign = true, foreignAutoRefresh = true)
    private MobileDeviceDataDTO mobileDeviceData;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "sequenceNumber")
    private int sequenceNumber;
}
