/*
 * Maps an image of a delivery point to an ORMLite table managed by DeliveryPointImageDBManager,
 * and keeps the picture bytes in the row itself. DeliveryPointImagesSynchronizeResponse fills
 * these objects from the server's answer. It leaves image null when the answer carried no bytes,
 * then hands the images to the manager grouped by route.
 */
package abs.ra.dao;

import abs.ra.db.DeliveryPointImageDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An image of a delivery point. The row id is local; deliveryPointImage_id is the server's image
 * id, -1 for an image made on the device that the server has not numbered yet.
 */
@DatabaseTable(tableName = "DeliveryPointImageDTO", daoClass = DeliveryPointImageDBManager.class)
public class DeliveryPointImageDTO implements Serializable {

    /**
     * The local key is generated on insert. allowGeneratedIdInsert also lets a row be inserted
     * with its id already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG, columnName = "deliveryPointImage_id")
    private long deliveryPointImageId = -1;

    /**
     * Foreign key holding the delivery point's server id. foreignAutoRefresh loads the whole point
     * whenever an image is read, which costs an extra query per row.
     */
    @DatabaseField(columnName = "deliveryPoint_id", foreign = true, foreignAutoRefresh = true)
    private DeliveryPointDTO deliveryPoint;

    /**
     * Stored under the column deliveryPointImageName, which queries must use instead of the field
     * name.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "deliveryPointImageName")
    private String imageName;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    /**
     * Null when the sync answer's IM attribute was empty, so readers must check it before using
     * the bytes.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    /**
     * Links to a MobileDeviceDataDTO row, also loaded on read. Parsing the sync answer never sets
     * it.
     */
    @DatabaseField(columnName = "mobileDeviceDataDto_id", foreign = true, foreignAutoRefresh = true)
    private MobileDeviceDataDTO mobileDeviceData;

    public DeliveryPointImageDTO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeliveryPointImageId() {
        return deliveryPointImageId;
    }

    public void setDeliveryPointImageId(long deliveryPointImageId) {
        this.deliveryPointImageId = deliveryPointImageId;
    }

    public DeliveryPointDTO getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(DeliveryPointDTO deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public MobileDeviceDataDTO getMobileDeviceData() {
        return mobileDeviceData;
    }

    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }
}
