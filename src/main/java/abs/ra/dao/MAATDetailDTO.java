package abs.ra.dao;

import abs.ra.db.MAATDetailDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A line of a MAAT template: the field it fills (internalName) or the invoice line type it
 * applies to.
 */
@DatabaseTable(tableName = "MAATDetailDTO", daoClass = MAATDetailDBManager.class)
public class MAATDetailDTO implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(columnName = "maaTemplateHeader_id", foreign = true, foreignAutoRefresh = true)
    private MAATHeaderDTO maaTemplateHeader;

    @DatabaseField(dataType = DataType.STRING)
    private String internalName;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "invoicelinetype")
    private int invoiceLineType;

    public MAATDetailDTO() {
    }
}
