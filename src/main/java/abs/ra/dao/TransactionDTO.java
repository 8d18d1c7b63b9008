/*
 * Holds one device transaction that ORMLite maps to the TransactionDTO table and that Gson turns
 * into the REST upload body. The route, stop, invoice, invoice line, wearer and wearer inventory
 * each appear twice: as a foreign row object that ORMLite refills on read and as a plain
 * back-office id column that travels in the JSON. A caller fills the type, the ids and whichever
 * generic slots that type uses, creates the row, and only later, before upload, sets the Temp
 * fields from the linked rows' local ids and the images' Base64 text. The getters and setters only
 * copy values and check nothing against the type.
 */
package abs.ra.dao;

import abs.ra.db.TransactionDBManager;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One event recorded on the device (a scan, an adjustment, a stop or route event...), typed by
 * {@code type} and carrying its values in the generic long/string/double/longDate columns, whose
 * meaning depends on the type. Status: -1 from the server, 0 in progress, 1 ready to upload,
 * 2 exported.
 * <p>
 * The REST upload sends this object with Gson under the same short names as the SOAP upload's
 * attributes. The linked rows and the images are transient for Gson (ORMLite still stores them):
 * the upload sends them flat, through the {@code ...Temp} fields, which are no columns.
 */
@DatabaseTable(tableName = "TransactionDTO", daoClass = TransactionDBManager.class)
public class TransactionDTO implements Serializable {

    /**
     * Null until ORMLite creates the row, after which it holds the database-generated key; sent as
     * tID, it is the device's local key, separate from the back-office ids below.
     */
    @SerializedName("tID")
    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    /**
     * Boxed, so a transaction created without a type stores NULL rather than 0; which generic
     * slots mean what is decided by this value alone.
     */
    @SerializedName("type")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer type;

    /**
     * A primitive int, so a new object starts at 0, the in-progress value, and the server (-1),
     * ready (1) and exported (2) values only appear when set.
     */
    @SerializedName("status")
    @DatabaseField(dataType = DataType.INTEGER)
    private int status;

    /**
     * Only the linked row's id is stored in mobileDeviceDataDto_id; foreignAutoRefresh makes
     * ORMLite fill the whole object when a transaction is read, and transient keeps it out of Gson
     * and out of Java serialization, so a serialized copy comes back with this field null.
     */
    @DatabaseField(columnName = "mobileDeviceDataDto_id", foreign = true, foreignAutoRefresh = true)
    private transient MobileDeviceDataDTO mobileDeviceData;

    /**
     * Same pattern as mobileDeviceData; this local link and the back-office routeID below have
     * separate setters, and this class does not derive one from the other.
     */
    @DatabaseField(columnName = "routeDto_id", foreign = true, foreignAutoRefresh = true)
    private transient RouteDTO routeDto;

    /** The back office's route id (RouteDTO.originalRouteID). */
    @SerializedName("rID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "route_id")
    private Long routeID;

    /**
     * Stores the local StopDTO.id, while stopID below carries the back-office id; the two are
     * different keys and need not match.
     */
    @DatabaseField(columnName = "stopDto_id", foreign = true, foreignAutoRefresh = true)
    private transient StopDTO stopDto;

    /** The back office's stop id (StopDTO.originalID). */
    @SerializedName("sID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "stop_id")
    private Long stopID;

    /**
     * Sent as cID; this class has no setter for it, so its value comes from a stored row or from
     * JSON that Gson reads into the object.
     */
    @SerializedName("cID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "customerID")
    private Long customerID;

    @SerializedName("suID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long systemUserID;

    /**
     * Both timestamps are boxed, so NULL in the column means not set, and this class fills neither
     * one by itself.
     */
    @SerializedName("cs")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "creationTimestamp")
    private Long creationTimestamp;

    @SerializedName("et")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "exportedTimestamp")
    private Long exportedTimestamp;

    /**
     * The local invoice link; invoiceID below is what the JSON carries.
     */
    @DatabaseField(columnName = "invoiceDto_id", foreign = true, foreignAutoRefresh = true)
    private transient InvoiceDTO invoiceDTO;

    /** The back office's invoice id (InvoiceDTO.originalID), or a statement id for type 750. */
    @SerializedName("ivID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "invoice_id")
    private Long invoiceID;

    @DatabaseField(columnName = "invoiceLineDto_id", foreign = true, foreignAutoRefresh = true)
    private transient InvoiceLineDTO invoiceLineDTO;

    /** The back office's invoice line id (InvoiceLineDTO.originalID). */
    @SerializedName("ilID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "invoiceline_id")
    private Long invoiceLineID;

    /**
     * Unlike the route, stop, invoice and wearer links, the reason code has no plain id column;
     * the JSON carries a reason code id only through reasonCodeIDTemp (rcID).
     */
    @DatabaseField(columnName = "reasonCodeDto_id", foreign = true, foreignAutoRefresh = true)
    private transient ReasonCodeDTO reasonCodeDTO;

    /**
     * Like wearerID and the wearer inventory pair, this has a getter but no setter here, so its
     * value comes from a stored row.
     */
    @DatabaseField(columnName = "wearerDto_id", foreign = true, foreignAutoRefresh = true)
    private transient WearerDTO wearerDto;

    @SerializedName("wID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "wearerID")
    private Long wearerID;

    @DatabaseField(columnName = "wearerinvDto_id", foreign = true, foreignAutoRefresh = true)
    private transient WearerInventoryDTO wearerInvDto;

    @SerializedName("wiID")
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "wearerInvID")
    private Long wearerInvID;

    @DatabaseField(columnName = "customerProduct_id", foreign = true, foreignAutoRefresh = true)
    private transient CustomerProductDTO customerProduct;

    @DatabaseField(columnName = "consumpPointProdDto_id", foreign = true, foreignAutoRefresh = true)
    private transient ConsumpPointProdDTO consumpPointProdDto;

    /**
     * Five nullable long slots for dates whose meaning depends on the type; only the first two
     * have setters here, and the rest come from stored rows.
     */
    @SerializedName("ld1") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "longDate1") private Long longDate1;
    @SerializedName("ld2") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "longDate2") private Long longDate2;
    @SerializedName("ld3") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "longDate3") private Long longDate3;
    @SerializedName("ld4") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "longDate4") private Long longDate4;
    @SerializedName("ld5") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "longDate5") private Long longDate5;

    /**
     * Ten free-text slots sent as s1 to s10 and stored in string1 to string10; with no dataType
     * given, ORMLite takes the column type from the String field.
     */
    @SerializedName("s1") @DatabaseField(columnName = "string1") private String string1;
    @SerializedName("s2") @DatabaseField(columnName = "string2") private String string2;
    @SerializedName("s3") @DatabaseField(columnName = "string3") private String string3;
    @SerializedName("s4") @DatabaseField(columnName = "string4") private String string4;
    @SerializedName("s5") @DatabaseField(columnName = "string5") private String string5;
    @SerializedName("s6") @DatabaseField(columnName = "string6") private String string6;
    @SerializedName("s7") @DatabaseField(columnName = "string7") private String string7;
    @SerializedName("s8") @DatabaseField(columnName = "string8") private String string8;
    @SerializedName("s9") @DatabaseField(columnName = "string9") private String string9;
    @SerializedName("s10") @DatabaseField(columnName = "string10") private String string10;

    /**
     * Sixteen nullable long slots whose meaning depends on the type; being boxed, a slot the type
     * leaves unused stays NULL rather than 0, which keeps it apart from a real zero.
     */
    @SerializedName("l1") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long1") private Long long1;
    @SerializedName("l2") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long2") private Long long2;
    @SerializedName("l3") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long3") private Long long3;
    @SerializedName("l4") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long4") private Long long4;
    @SerializedName("l5") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long5") private Long long5;
    @SerializedName("l6") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long6") private Long long6;
    @SerializedName("l7") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long7") private Long long7;
    @SerializedName("l8") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long8") private Long long8;
    @SerializedName("l9") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long9") private Long long9;
    @SerializedName("l10") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long10") private Long long10;
    @SerializedName("l11") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long11") private Long long11;
    @SerializedName("l12") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long12") private Long long12;
    @SerializedName("l13") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long13") private Long long13;
    @SerializedName("l14") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long14") private Long long14;
    @SerializedName("l15") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long15") private Long long15;
    @SerializedName("l16") @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "long16") private Long long16;

    /**
     * Eighteen nullable double slots; as with the longs, null marks an unused slot, and a caller
     * must check before unboxing, e.g. double d = t.getDouble6() throws NullPointerException when
     * the slot was never set.
     */
    @SerializedName("d1") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double1") private Double double1;
    @SerializedName("d2") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double2") private Double double2;
    @SerializedName("d3") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double3") private Double double3;
    @SerializedName("d4") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double4") private Double double4;
    @SerializedName("d5") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double5") private Double double5;
    @SerializedName("d6") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double6") private Double double6;
    @SerializedName("d7") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double7") private Double double7;
    @SerializedName("d8") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double8") private Double double8;
    @SerializedName("d9") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double9") private Double double9;
    @SerializedName("d10") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double10") private Double double10;
    @SerializedName("d11") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double11") private Double double11;
    @SerializedName("d12") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double12") private Double double12;
    @SerializedName("d13") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double13") private Double double13;
    @SerializedName("d14") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double14") private Double double14;
    @SerializedName("d15") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double15") private Double double15;
    @SerializedName("d16") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double16") private Double double16;
    @SerializedName("d17") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double17") private Double double17;
    @SerializedName("d18") @DatabaseField(dataType = DataType.DOUBLE_OBJ, columnName = "double18") private Double double18;

    /**
     * Raw image bytes stored as a BLOB; the JSON carries them only as text in imageSignatureTemp
     * (is), so an upload without that field set sends no signature.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private transient byte[] imageSignature;

    /**
     * Stored the same way as imageSignature and sent only through image1Temp (i1).
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private transient byte[] image1;

    // Set just before the REST upload: the ids of the linked rows and the Base64 images (no columns).
    @SerializedName("mID")
    private Long mobileUserDtoIDTemp;
    @SerializedName("rdID")
    private Long routeDtoIDTemp;
    @SerializedName("sdID")
    private Long stopDtoIDTemp;
    @SerializedName("ivdID")
    private Long invoiceDtoIDTemp;
    @SerializedName("ildID")
    private Long invoiceLineDtoIDTemp;
    @SerializedName("rcID")
    private Long reasonCodeIDTemp;
    /**
     * Holds the whole image as Base64 text, which is about four characters for every three bytes,
     * e.g. a 30,000-byte signature becomes a 40,000-character string in the upload body.
     */
    @SerializedName("is")
    private String imageSignatureTemp;
    @SerializedName("i1")
    private String image1Temp;

    public TransactionDTO() {
    }

    /**
     * Null for an object that has not yet been created in the table.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the boxed value, so comparing it with an int using == unboxes it and throws when the
     * type is null.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * For a row read through ORMLite this is the refreshed full object; for one built in memory it
     * is whatever was set, possibly null.
     */
    public MobileDeviceDataDTO getMobileDeviceData() {
        return mobileDeviceData;
    }

    public void setMobileDeviceData(MobileDeviceDataDTO mobileDeviceData) {
        this.mobileDeviceData = mobileDeviceData;
    }

    public RouteDTO getRouteDto() {
        return routeDto;
    }

    public void setRouteDto(RouteDTO routeDto) {
        this.routeDto = routeDto;
    }

    public Long getRouteID() {
        return routeID;
    }

    public void setRouteID(Long routeID) {
        this.routeID = routeID;
    }

    public StopDTO getStopDto() {
        return stopDto;
    }

    public void setStopDto(StopDTO stopDto) {
        this.stopDto = stopDto;
    }

    public Long getStopID() {
        return stopID;
    }

    public void setStopID(Long stopID) {
        this.stopID = stopID;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public Long getSystemUserID() {
        return systemUserID;
    }

    public void setSystemUserID(Long systemUserID) {
        this.systemUserID = systemUserID;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public Long getExportedTimestamp() {
        return exportedTimestamp;
    }

    public void setExportedTimestamp(Long exportedTimestamp) {
        this.exportedTimestamp = exportedTimestamp;
    }

    public InvoiceDTO getInvoiceDTO() {
        return invoiceDTO;
    }

    public void setInvoiceDTO(InvoiceDTO invoiceDTO) {
        this.invoiceDTO = invoiceDTO;
    }

    public Long getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(Long invoiceID) {
        this.invoiceID = invoiceID;
    }

    public InvoiceLineDTO getInvoiceLineDTO() {
        return invoiceLineDTO;
    }

    public void setInvoiceLineDTO(InvoiceLineDTO invoiceLineDTO) {
        this.invoiceLineDTO = invoiceLineDTO;
    }

    public Long getInvoiceLineID() {
        return invoiceLineID;
    }

    public void setInvoiceLineID(Long invoiceLineID) {
        this.invoiceLineID = invoiceLineID;
    }

    public ReasonCodeDTO getReasonCodeDTO() {
        return reasonCodeDTO;
    }

    public void setReasonCodeDTO(ReasonCodeDTO reasonCodeDTO) {
        this.reasonCodeDTO = reasonCodeDTO;
    }

    public WearerDTO getWearerDto() {
        return wearerDto;
    }

    public Long getWearerID() {
        return wearerID;
    }

    public WearerInventoryDTO getWearerInvDto() {
        return wearerInvDto;
    }

    public Long getWearerInvID() {
        return wearerInvID;
    }

    /**
     * The longDate, string, long and double accessors only copy the field; which slot a given type
     * uses is decided by the callers.
     */
    public Long getLongDate1() { return longDate1; }
    public void setLongDate1(Long longDate1) { this.longDate1 = longDate1; }
    public Long getLongDate2() { return longDate2; }
    public void setLongDate2(Long longDate2) { this.longDate2 = longDate2; }
    public Long getLongDate3() { return longDate3; }
    public Long getLongDate4() { return longDate4; }
    public Long getLongDate5() { return longDate5; }

    public String getString1() { return string1; }
    public void setString1(String string1) { this.string1 = string1; }
    public String getString2() { return string2; }
    public void setString2(String string2) { this.string2 = string2; }
    public String getString3() { return string3; }
    public String getString4() { return string4; }
    public String getString5() { return string5; }
    public String getString6() { return string6; }
    public String getString7() { return string7; }
    public String getString8() { return string8; }
    public String getString9() { return string9; }
    public String getString10() { return string10; }

    public Long getLong1() { return long1; }
    public void setLong1(Long long1) { this.long1 = long1; }
    public Long getLong2() { return long2; }
    public void setLong2(Long long2) { this.long2 = long2; }
    public Long getLong3() { return long3; }
    public Long getLong4() { return long4; }
    public Long getLong5() { return long5; }
    public Long getLong6() { return long6; }
    public Long getLong7() { return long7; }
    public Long getLong8() { return long8; }
    public Long getLong9() { return long9; }
    public Long getLong10() { return long10; }
    public Long getLong11() { return long11; }
    public Long getLong12() { return long12; }
    public Long getLong13() { return long13; }
    public Long getLong14() { return long14; }
    public Long getLong15() { return long15; }
    public Long getLong16() { return long16; }

    public Double getDouble1() { return double1; }
    public void setDouble1(Double double1) { this.double1 = double1; }
    public Double getDouble2() { return double2; }
    public Double getDouble3() { return double3; }
    public Double getDouble4() { return double4; }
    public Double getDouble5() { return double5; }
    public Double getDouble6() { return double6; }
    public void setDouble6(Double double6) { this.double6 = double6; }
    public Double getDouble7() { return double7; }
    public void setDouble7(Double double7) { this.double7 = double7; }
    public Double getDouble8() { return double8; }
    public Double getDouble9() { return double9; }
    public Double getDouble10() { return double10; }
    public Double getDouble11() { return double11; }
    public Double getDouble12() { return double12; }
    public Double getDouble13() { return double13; }
    public Double getDouble14() { return double14; }
    public Double getDouble15() { return double15; }
    public Double getDouble16() { return double16; }
    public Double getDouble17() { return double17; }
    public Double getDouble18() { return double18; }

    /**
     * Returns the stored array itself, so changing its bytes changes this object's image.
     */
    public byte[] getImageSignature() {
        return imageSignature;
    }

    public byte[] getImage1() {
        return image1;
    }

    /**
     * The Temp fields have no getters; their values reach the upload through Gson, which reads
     * fields directly.
     */
    public void setMobileUserDtoIDTemp(Long mobileUserDtoIDTemp) {
        this.mobileUserDtoIDTemp = mobileUserDtoIDTemp;
    }

    public void setRouteDtoIDTemp(Long routeDtoIDTemp) {
        this.routeDtoIDTemp = routeDtoIDTemp;
    }

    public void setStopDtoIDTemp(Long stopDtoIDTemp) {
        this.stopDtoIDTemp = stopDtoIDTemp;
    }

    public void setInvoiceDtoIDTemp(Long invoiceDtoIDTemp) {
        this.invoiceDtoIDTemp = invoiceDtoIDTemp;
    }

    public void setInvoiceLineDtoIDTemp(Long invoiceLineDtoIDTemp) {
        this.invoiceLineDtoIDTemp = invoiceLineDtoIDTemp;
    }

    public void setReasonCodeIDTemp(Long reasonCodeIDTemp) {
        this.reasonCodeIDTemp = reasonCodeIDTemp;
    }

    /**
     * Expects the Base64 text of imageSignature; nothing here encodes or checks it, so it must be
     * set after the image bytes are final.
     */
    public void setImageSignatureTemp(String imageSignatureTemp) {
        this.imageSignatureTemp = imageSignatureTemp;
    }

    public void setImage1Temp(String image1Temp) {
        this.image1Temp = image1Temp;
    }
}
