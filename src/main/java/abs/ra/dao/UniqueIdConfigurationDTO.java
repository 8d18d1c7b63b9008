/*
 * Holds one ID-code range rule as an ORMLite row of the UniqueIdConfigurationDTO table, read and
 * written through UniqueIdConfigurationDBManager. Each column has a plain getter and setter, and
 * the class checks nothing, so a length, format and range that do not agree are stored as given.
 */
package abs.ra.dao;

import abs.ra.db.UniqueIdConfigurationDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A range rule for the ID codes of a package type: the code's length, its format (1 digits,
 * 2 hexadecimal, 3 any text, 4 a single value) and the range from minRange to maxRange.
 */
@DatabaseTable(tableName = "UniqueIdConfigurationDTO", daoClass = UniqueIdConfigurationDBManager.class)
public class UniqueIdConfigurationDTO implements Serializable {

    /**
     * A rule built with id 0 gets a generated id on insert; allowGeneratedIdInsert lets a rule
     * whose id was set through setId keep that id instead.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.INTEGER)
    private int packageType;

    @DatabaseField(dataType = DataType.INTEGER)
    private int idcodeformat;

    @DatabaseField(dataType = DataType.INTEGER)
    private int length;

    /**
     * Text, not a number, so a bound can hold codes of every format, hexadecimal and free text
     * included.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String minRange;

    @DatabaseField(dataType = DataType.STRING)
    private String maxRange;

    public UniqueIdConfigurationDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getIdcodeformat() {
        return idcodeformat;
    }

    public void setIdcodeformat(int idcodeformat) {
        this.idcodeformat = idcodeformat;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getMinRange() {
        return minRange;
    }

    public void setMinRange(String minRange) {
        this.minRange = minRange;
    }

    public String getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(String maxRange) {
        this.maxRange = maxRange;
    }
}
