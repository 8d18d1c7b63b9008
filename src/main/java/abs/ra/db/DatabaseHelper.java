/*
 * Opens the app's SQLite database through ORMLite and hands out one DAO per table. init builds the
 * single helper, after which getInstance returns it; the Android open helper calls onCreate to
 * make every table in TABLES and onUpgrade when DATABASE_VERSION is raised. Each getter passes a
 * DTO class to manager, which asks DaoManager for the DAO named by that DTO's daoClass and casts
 * it to the getter's type. dropAndCreateWearerRelatedTables empties the four wearer tables on
 * demand.
 */
package abs.ra.db;

import abs.ra.dao.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: one table per DTO, and one DB manager per table, reached through the
 * getters below. RouteAssistantApp opens it at start; getInstance() then serves everyone.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String TAG = DatabaseHelper.class.getName();

	private static final String DATABASE_NAME = "routeassistant.db";
	/**
	 * onUpgrade runs when this is raised above the version stored in an existing database file,
	 * and it drops every table, so raising it erases all data on the device.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The order only sets the order in which tables are created and dropped; a DTO left out gets
	 * no table on a new database, so its manager's queries throw SQLException.
	 */
	private static final Class<?>[] TABLES = {
			ConfigurationDTO.class,
			ConsumpPointProdDTO.class,
			ConsumptionPointDTO.class,
			ContactDTO.class,
			ContactFollowUpNoteDTO.class,
			ContactPersonDTO.class,
			ContactPersonFunctionDTO.class,
			ContainerDTO.class,
			ContainerTypeDTO.class,
			CustomerDTO.class,
			CustomerProdChngDTO.class,
			CustomerProdDelFDTO.class,
			CustomerProductDTO.class,
			CustomerSBCHistoryDTO.class,
			DeliveryFrequencyDTO.class,
			DeliveryPickUpDTO.class,
			DeliveryPointDTO.class,
			DeliveryPointImageDTO.class,
			DepartmentDTO.class,
			DevicePreferences.class,
			EmblemTemplateDTO.class,
			FinishingMethodDTO.class,
			GarmentIDDTO.class,
			InactiveWearerDTO.class,
			InvoiceDTO.class,
			InvoiceLineDTO.class,
			LockerDTO.class,
			MAATDetailDTO.class,
			MAATHeaderDTO.class,
			MobileDeviceDataDTO.class,
			OrderPriorityDTO.class,
			ProductDTO.class,
			ProductSizeDTO.class,
			RSCPerCustomerDTO.class,
			RSContractDTO.class,
			RSContractProdChngDTO.class,
			RSContractProdComplDelFreqDTO.class,
			RSContractProdDTO.class,
			RSContractProdDelFDTO.class,
			ReasonCodeDTO.class,
			RouteDTO.class,
			SizeDTO.class,
			StopActionOrderDTO.class,
			StopDTO.class,
			StopDataDTO.class,
			TransactionDTO.class,
			TransactionTypeReasonDTO.class,
			TransportItemDTO.class,
			TruckDTO.class,
			TruckStockDTO.class,
			UISItemDTO.class,
			UniqueIdConfigurationDTO.class,
			WearerDTO.class,
			WearerFunctionDTO.class,
			WearerInventoryDTO.class,
	};

	/** Dropped and created anew when a route's data is cleared. */
	private static final Class<?>[] WEARER_TABLES = {
			WearerDTO.class, WearerInventoryDTO.class, GarmentIDDTO.class, InactiveWearerDTO.class };

	/**
	 * Null until init runs, so getInstance called earlier returns null.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Opens the database; the Application calls it once, when the app starts. */
	public static synchronized void init(Context context) {
		// Calling init again replaces the instance with a new helper; anyone holding the old one
		// keeps using it.
		instance = new DatabaseHelper(context);
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// createTableIfNotExists leaves a table already present alone, so running this
				// again adds only the missing tables.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// The helper callbacks cannot throw SQLException, so it is wrapped; a failing table
			// stops the loop and leaves the later tables uncreated.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// With ignoreErrors true, a table that is missing or fails to drop is skipped
				// instead of stopping the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Recreates every table empty; no data is carried across versions, whatever oldVersion and
		// newVersion are.
		onCreate(database, connectionSource);
	}

	/**
	 * Drops and recreates the four wearer tables one after the other, losing their rows; nothing
	 * wraps them in a transaction, so an error midway leaves the earlier tables already emptied
	 * and throws IllegalStateException.
	 */
	public void dropAndCreateWearerRelatedTables() {
		try {
			for (Class<?> table : WEARER_TABLES) {
				TableUtils.dropTable(getConnectionSource(), table, true);
				// createTable, not createTableIfNotExists, is enough because the drop just before
				// removed the table; if that drop was skipped on an error, this create fails and
				// throws.
				TableUtils.createTable(getConnectionSource(), table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The table's DB manager (its DTO's daoClass); ORMLite keeps one per table. */
	@SuppressWarnings("unchecked")
	private <D> D manager(Class<?> dtoClass) {
		try {
			// DaoManager caches DAOs per connection source and DTO class, so repeated getter calls
			// get the same object, built from the class named by the DTO's daoClass. The cast is
			// unchecked, so a getter whose type differs from that daoClass compiles but throws
			// ClassCastException when called.
			return (D) DaoManager.createDao(getConnectionSource(), dtoClass);
		} catch (SQLException e) {
			// Wrapped like the table callbacks, so callers of the getters need not catch
			// SQLException.
			throw new IllegalStateException(e);
		}
	}

	public AdjustmentReasonDBManager getAdjustmentReasonDBManager() {
		// Served by whatever daoClass ReasonCodeDTO declares; the cast to
		// AdjustmentReasonDBManager holds only when that is the class named there.
		return manager(ReasonCodeDTO.class);
	}

	public ConfigurationDBManager getConfigurationDbManager() {
		return manager(ConfigurationDTO.class);
	}

	public ConsumpPointProdDBManager getConsumpPointProdDBManager() {
		return manager(ConsumpPointProdDTO.class);
	}

	public ConsumptionPointDBManager getConsumptionPointDBManager() {
		return manager(ConsumptionPointDTO.class);
	}

	public ContactDBManager getContactDBManager() {
		return manager(ContactDTO.class);
	}

	public ContactFollowUpNoteDBManager getContactFollowUpNoteDBManager() {
		return manager(ContactFollowUpNoteDTO.class);
	}

	public ContactPersonDBManager getContactPersonDbMgr() {
		return manager(ContactPersonDTO.class);
	}

	public ContactPersonFunctionDBManager getContactPersonFunctionDBMgr() {
		return manager(ContactPersonFunctionDTO.class);
	}

	public ContainerDBManager getContainerDBManager() {
		return manager(ContainerDTO.class);
	}

	public ContainerTypeDBManager getContainerTypeDBManager() {
		return manager(ContainerTypeDTO.class);
	}

	public RSContractDBManager getContractDBManager() {
		return manager(RSContractDTO.class);
	}

	public RSContractProdChngDBManager getContractProdChngDBManager() {
		return manager(RSContractProdChngDTO.class);
	}

	public RSContractProdDBManager getContractProdDBManager() {
		return manager(RSContractProdDTO.class);
	}

	public RSContractProdDelFDBManager getContractProdDelFDBManager() {
		return manager(RSContractProdDelFDTO.class);
	}

	public CustomerProductDBManager getCustProdDBMgr() {
		return manager(CustomerProductDTO.class);
	}

	public CustomerDBManager getCustomerDBManager() {
		return manager(CustomerDTO.class);
	}

	public CustomerSBCHistoryDBManager getCustomerSBCHistoryDBManager() {
		return manager(CustomerSBCHistoryDTO.class);
	}

	public DeliveryPointDBManager getDeliveryPointDBManager() {
		return manager(DeliveryPointDTO.class);
	}

	public DeliveryPointImageDBManager getDeliveryPointImageDBManager() {
		return manager(DeliveryPointImageDTO.class);
	}

	public DepartmentDBManager getDepartmentDBMgr() {
		return manager(DepartmentDTO.class);
	}

	public DevicePreferencesDBManager getDevicePreferencesDBManager() {
		return manager(DevicePreferences.class);
	}

	public EmblemTemplateDBManager getEmblemTemplateDBMgr() {
		return manager(EmblemTemplateDTO.class);
	}

	public FinishingMethodDBManager getFinishingMethodDBMgr() {
		return manager(FinishingMethodDTO.class);
	}

	public GarmentIDDBManager getGarmentIDDBMgr() {
		return manager(GarmentIDDTO.class);
	}

	public InactiveWearerDBManager getInactiveWearerDBManager() {
		return manager(InactiveWearerDTO.class);
	}

	public InvoiceDBManager getInvoiceDbMgr() {
		return manager(InvoiceDTO.class);
	}

	public InvoiceLineDBManager getInvoiceLineDbMgr() {
		return manager(InvoiceLineDTO.class);
	}

	public LockerDBManager getLockerDBMgr() {
		return manager(LockerDTO.class);
	}

	public MAATDetailDBManager getMAATDetailDBManager() {
		return manager(MAATDetailDTO.class);
	}

	public MAATHeaderDBManager getMAATHeaderDBManager() {
		return manager(MAATHeaderDTO.class);
	}

	public MobileDeviceDataDBManager getMobileDeviceDataDbManager() {
		return manager(MobileDeviceDataDTO.class);
	}

	/**
	 * Same for OrderPriorityDTO: the getter's type must be the daoClass that DTO declares.
	 */
	public OrderPriorityManager getOrderPriorityManager() {
		return manager(OrderPriorityDTO.class);
	}

	public ProductDBManager getProductDbMgr() {
		return manager(ProductDTO.class);
	}

	public RouteDBManager getRouteDbMgr() {
		return manager(RouteDTO.class);
	}

	public SizeDBManager getSizeDBMgr() {
		return manager(SizeDTO.class);
	}

	public StopActionOrderDBManager getStopActionOrderDBManager() {
		return manager(StopActionOrderDTO.class);
	}

	public StopDataDBManager getStopDataDbMgr() {
		return manager(StopDataDTO.class);
	}

	public StopDBManager getStopDbMgr() {
		return manager(StopDTO.class);
	}

	public TransactionTypeReasonDBManager getTransTypeReasonDBMgr() {
		return manager(TransactionTypeReasonDTO.class);
	}

	public TransactionDBManager getTransactionDBManager() {
		return manager(TransactionDTO.class);
	}

	public TransportItemsDBManager getTransportItemsDBManager() {
		return manager(TransportItemDTO.class);
	}

	public TruckDBManager getTruckDBManager() {
		// TruckDTO's annotation names TruckDBManager, so this cast matches; the same pairing must
		// hold for every getter.
		return manager(TruckDTO.class);
	}

	public TruckStockDBManager getTruckStockDBManager() {
		return manager(TruckStockDTO.class);
	}

	public UISItemDBManager getUISItemDBManager() {
		return manager(UISItemDTO.class);
	}

	public UniqueIdConfigurationDBManager getUniqueIdConfigDBManager() {
		// UniqueIdConfigurationDTO names UniqueIdConfigurationDBManager as its daoClass, matching
		// this getter.
		return manager(UniqueIdConfigurationDTO.class);
	}

	public WearerDBManager getWearerDBMgr() {
		return manager(WearerDTO.class);
	}

	public WearerFunctionDBManager getWearerFunctionDBMgr() {
		return manager(WearerFunctionDTO.class);
	}

	public WearerInventoryDBManager getWearerInventoryDBMgr() {
		// This table is among those dropAndCreateWearerRelatedTables erases, so a manager kept
		// across that call then works on a freshly emptied table.
		return manager(WearerInventoryDTO.class);
	}
}
