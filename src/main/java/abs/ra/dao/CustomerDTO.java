/*
 * An ORMLite row for a customer, keyed by an id it is given rather than one the database
 * generates. It holds identity fields, a payment method code, balance figures split into aging
 * buckets plus open credit, and details of the last payment. It also holds route days, a minimum
 * delivery frequency and whether non-contract products are allowed. Every accessor reads or writes
 * its field directly, with no computation or checks.
 */
package abs.ra.dao;

import abs.ra.db.CustomerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A customer of the route, with its balance figures. The id comes from the server.
 */
@DatabaseTable(tableName = "CustomerDTO", daoClass = CustomerDBManager.class)
public class CustomerDTO implements Serializable {

	/**
	 * id = true with canBeNull = false: the id is required and comes from the caller, either
	 * through setId or the one-argument constructor.
	 */
	@DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false)
	private long id;

	@DatabaseField(dataType = DataType.LONG)
	private long customerNumber;

	@DatabaseField(dataType = DataType.STRING)
	private String customerName;

	/**
	 * An integer code; this class does not define its values.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int paymentMethod;

	/**
	 * The balance figures are binary doubles, so sums of them can carry small rounding errors; 0.1
	 * + 0.2 is not exactly 0.3.
	 */
	@DatabaseField(dataType = DataType.DOUBLE)
	private double agingCurrent;

	@DatabaseField(dataType = DataType.DOUBLE)
	private double aging30;

	@DatabaseField(dataType = DataType.DOUBLE)
	private double aging60;

	@DatabaseField(dataType = DataType.DOUBLE)
	private double aging90;

	@DatabaseField(dataType = DataType.DOUBLE)
	private double aging120;

	/**
	 * Stored as a double like the aging buckets.
	 */
	@DatabaseField(dataType = DataType.DOUBLE)
	private double openCredit;

	/**
	 * The last payment amount is stored as text, unlike the double balance figures, so callers
	 * must parse it before doing arithmetic.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String lastPaymentAmount;

	/**
	 * A long that stays 0 when no date was set.
	 */
	@DatabaseField(dataType = DataType.LONG)
	private long lastPaymentDate;

	@DatabaseField(dataType = DataType.STRING)
	private String lastPaymentNumber;

	/**
	 * width = 7 sets the declared column width to seven characters.
	 */
	@DatabaseField(dataType = DataType.STRING, width = 7)
	private String routeDays;

	/**
	 * An int column, 0 when never set.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int minDeliveryFrequency;

	/**
	 * A boolean column, false unless set.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean allowNonContractProducts;

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows.
	 */
	public CustomerDTO() {
	}

	/**
	 * Sets only the id; the other fields keep their Java defaults.
	 */
	public CustomerDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public double getAgingCurrent() {
		return agingCurrent;
	}

	public void setAgingCurrent(double agingCurrent) {
		this.agingCurrent = agingCurrent;
	}

	public double getAging30() {
		return aging30;
	}

	public void setAging30(double aging30) {
		this.aging30 = aging30;
	}

	public double getAging60() {
		return aging60;
	}

	public void setAging60(double aging60) {
		this.aging60 = aging60;
	}

	public double getAging90() {
		return aging90;
	}

	public void setAging90(double aging90) {
		this.aging90 = aging90;
	}

	public double getAging120() {
		return aging120;
	}

	public void setAging120(double aging120) {
		this.aging120 = aging120;
	}

	public double getOpenCredit() {
		return openCredit;
	}

	public void setOpenCredit(double openCredit) {
		this.openCredit = openCredit;
	}

	public String getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public void setLastPaymentAmount(String lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public long getLastPaymentDate() {
		return lastPaymentDate;
	}

	public void setLastPaymentDate(long lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

	public String getLastPaymentNumber() {
		return lastPaymentNumber;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public String getRouteDays() {
		return routeDays;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	public int getMinDeliveryFrequency() {
		return minDeliveryFrequency;
	}

	public void setMinDeliveryFrequency(int minDeliveryFrequency) {
		this.minDeliveryFrequency = minDeliveryFrequency;
	}

	public boolean isAllowNonContractProducts() {
		return allowNonContractProducts;
	}

	public void setAllowNonContractProducts(boolean allowNonContractProducts) {
		this.allowNonContractProducts = allowNonContractProducts;
	}
}
