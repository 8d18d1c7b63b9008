/*
 * Holds app-wide state in static fields for the whole process. onCreate stores the application
 * context and initialises DatabaseHelper, and after that the static lookups can use
 * DatabaseHelper.getInstance(). Screens record their selections (route, stop, customer, contract
 * product, invoice, wearer and others) through the setters. getCurrentRoute, getCurrentStop and
 * getCurrentCustomer turn those IDs back into rows by querying the database on each call.
 * Configuration lookups are keyed by the current mobile device ID, so they use -1 until
 * setCurrentMobileDeviceID is called. The state lives only in memory and returns to the initial
 * values below each time the process starts.
 */
package abs.ra;

import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.DevicePreferences;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The Application: opens the database, holds the app state that the screens set (the current
 * route, stop, customer, contract, ...) and reads the settings from the database.
 */
public class RouteAssistantApp extends Application {

	private static final String TAG = RouteAssistantApp.class.getName();

	/**
	 * Set in onCreate; getContext returns null until then.
	 */
	private static Context context;

	/**
	 * Each ID starts at -1 and holds whatever a screen last set; no getter or setter checks the
	 * value.
	 */
	private static long currentRouteID = -1;
	private static long currentStopID = -1;
	private static long currentCustomerID = -1;
	private static long currentMobileDeviceID = -1;
	private static long currentSystemUserID = -1;
	private static String currentUserName;
	private static String currentPassword;
	/**
	 * Starts at -999 rather than the -1 of the other IDs, so a comparison with the unset value
	 * must use -999 here.
	 */
	private static long currentContractId = -999L;
	private static long currentContractProductId = -1;
	private static long currentCustomerProductId = -1;
	private static long currentConsumptionPointID = -1;
	private static long currentConsumpPointProductId = -1;
	private static long currentDeliveryPointID = -1;
	private static long currentInvoiceID = -1;
	private static long currentInvoiceLineID = -1;
	private static long currentWearerID = -1;
	private static long currentWearerInventoryID = -1;
	private static long currentUISItemId = -1;
	private static long sizeStarID = -1;
	/**
	 * Defaults to 0, and the two flags below default to false, until a screen sets them.
	 */
	private static int selectedContractProductIndex;
	private static boolean offCycleMode;
	private static boolean uploadWithAutosyncInProgress;
	/**
	 * setModules replaces its contents as a whole and hasModule reads it; being final, the same
	 * set instance lasts for the whole process.
	 */
	private static final Set<String> modules = new HashSet<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so getContext() is already set when the database is opened.
		context = getApplicationContext();
		// Every static database lookup in this class goes through DatabaseHelper.getInstance(), so
		// none of them may run before this line.
		DatabaseHelper.init(this);
	}

	public static Context getContext() {
		return context;
	}

	/** The configuration value of this device as a number, or -1 when there is none. */
	public static int getIntegerConfigurationValue(String propertyName) {
		// The setting is looked up for the device in currentMobileDeviceID, which is -1 until
		// setCurrentMobileDeviceID is called.
		ConfigurationDTO configuration = DatabaseHelper.getInstance().getConfigurationDbManager()
				.getConfigurationByPropertyNameForMobileDevice(currentMobileDeviceID, propertyName);
		try {
			// A missing row and a value that is not an integer both give -1, and parseInt also
			// throws NumberFormatException for a null value, so that case is caught and logged
			// too. For example "3" gives 3 and "3.5" gives -1, and a stored "-1" cannot be told
			// apart from a missing setting.
			return configuration == null ? -1 : Integer.parseInt(configuration.getPropertyValue());
		} catch (NumberFormatException e) {
			RaLog.e(TAG, e);
			return -1;
		}
	}

	/** Read anew at each call, so a changed setting applies at once; 2 when none is set. */
	public static int getNoOfAmountDecimals() {
		int decimals = getIntegerConfigurationValue("AMOUNTDECIMALS");
		// Any negative result, whether from a missing, unreadable or negative setting, falls back
		// to 2; 0 is kept, so "0" means whole amounts.
		return decimals < 0 ? 2 : decimals;
	}

	public static int getNoOfPriceDecimals() {
		// Follows the same rule for the PRICEDECIMALS setting: "4" gives 4, and a missing row
		// gives 2.
		int decimals = getIntegerConfigurationValue("PRICEDECIMALS");
		return decimals < 0 ? 2 : decimals;
	}

	public static DevicePreferences getDevicePreferences() {
		// Read from the database on each call, and both getWSDL_URL and getWSPath call it.
		return DatabaseHelper.getInstance().getDevicePreferencesDBManager().getDevicePreferences();
	}

	/** The SOAP service's address: the web-service URL and path of the device preferences. */
	public static String getWSDL_URL() {
		// The two values are joined with no separator, so any slash between the URL and the path
		// must be part of one of the stored values.
		return getDevicePreferences().getWsUrl() + getWSPath();
	}

	public static String getWSPath() {
		return getDevicePreferences().getWsPath();
	}

	public static String retrieveApplicationVersion(Context context) {
		try {
			// Returns the versionName from the package manager; when the package is not found, the
			// exception is logged and null is returned.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			RaLog.e(TAG, e);
			return null;
		}
	}

	public static MobileDeviceDataDTO getMobileDeviceData() {
		return DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData();
	}

	public static RouteDTO getCurrentRoute() {
		// The row is queried on each call by the ID last set, so setCurrentRouteID decides which
		// route this returns.
		return DatabaseHelper.getInstance().getRouteDbMgr().queryForId(currentRouteID);
	}

	public static StopDTO getCurrentStop() {
		// Works like getCurrentRoute, keyed by currentStopID.
		return DatabaseHelper.getInstance().getStopDbMgr().queryForId(currentStopID);
	}

	public static CustomerDTO getCurrentCustomer() {
		return DatabaseHelper.getInstance().getCustomerDBManager().queryForId(currentCustomerID);
	}

	public static boolean hasModule(String module) {
		// Does an exact, case-sensitive match against the names last passed to setModules, and
		// returns false for every name before the first call.
		return modules.contains(module);
	}

	public static void setModules(Set<String> activeModules) {
		// Clearing first makes each call replace the active modules instead of adding to them; the
		// names are copied, so later changes to the caller's set have no effect here.
		modules.clear();
		modules.addAll(activeModules);
	}

	public static long getCurrentRouteID() {
		return currentRouteID;
	}

	public static void setCurrentRouteID(long id) {
		currentRouteID = id;
	}

	public static long getCurrentStopID() {
		return currentStopID;
	}

	public static void setCurrentStopID(long id) {
		currentStopID = id;
	}

	public static long getCurrentCustomerID() {
		return currentCustomerID;
	}

	public static void setCurrentCustomerID(long id) {
		currentCustomerID = id;
	}

	public static long getCurrentMobileDeviceID() {
		return currentMobileDeviceID;
	}

	public static void setCurrentMobileDeviceID(long id) {
		currentMobileDeviceID = id;
	}

	public static long getCurrentSystemUserID() {
		return currentSystemUserID;
	}

	public static void setCurrentSystemUserID(long id) {
		currentSystemUserID = id;
	}

	public static String getCurrentUserName() {
		return currentUserName;
	}

	public static void setCurrentUserName(String userName) {
		currentUserName = userName;
	}

	public static String getCurrentPassword() {
		return currentPassword;
	}

	/**
	 * Kept in memory only, exactly as given.
	 */
	public static void setCurrentPassword(String password) {
		currentPassword = password;
	}

	public static long getCurrentContractId() {
		return currentContractId;
	}

	public static void setCurrentContract(long id) {
		currentContractId = id;
	}

	public static long getCurrentContractProductId() {
		return currentContractProductId;
	}

	public static void setCurrentContractProduct(long id) {
		currentContractProductId = id;
	}

	public static long getCurrentCustomerProductId() {
		return currentCustomerProductId;
	}

	public static void setCurrentCustomerProductId(long id) {
		currentCustomerProductId = id;
	}

	public static long getCurrentConsumptionPointID() {
		return currentConsumptionPointID;
	}

	public static void setCurrentConsumptionPointID(long id) {
		currentConsumptionPointID = id;
	}

	public static long getCurrentConsumpPointProductId() {
		return currentConsumpPointProductId;
	}

	public static void setCurrentConsumpPointProductId(long id) {
		currentConsumpPointProductId = id;
	}

	public static long getCurrentDeliveryPointID() {
		return currentDeliveryPointID;
	}

	public static void setCurrentDeliveryPointID(long id) {
		currentDeliveryPointID = id;
	}

	public static long getCurrentInvoiceID() {
		return currentInvoiceID;
	}

	public static void setCurrentInvoiceID(long id) {
		currentInvoiceID = id;
	}

	public static long getCurrentInvoiceLineID() {
		return currentInvoiceLineID;
	}

	public static void setCurrentInvoiceLineID(long id) {
		currentInvoiceLineID = id;
	}

	public static long getCurrentWearerID() {
		return currentWearerID;
	}

	public static void setCurrentWearerID(long id) {
		currentWearerID = id;
	}

	public static long getCurrentWearerInventoryID() {
		return currentWearerInventoryID;
	}

	public static void setCurrentWearerInventoryID(long id) {
		currentWearerInventoryID = id;
	}

	public static long getCurrentUISItemId() {
		return currentUISItemId;
	}

	public static void setCurrentUISItemId(long id) {
		currentUISItemId = id;
	}

	public static long getSizeStarID() {
		return sizeStarID;
	}

	public static void setSizeStarID(long id) {
		sizeStarID = id;
	}

	public static int getSelectedContractProductIndex() {
		return selectedContractProductIndex;
	}

	public static void setSelectedContractProductIndex(int index) {
		selectedContractProductIndex = index;
	}

	public static boolean isOffCycleMode() {
		return offCycleMode;
	}

	public static void setOffCycleMode(boolean mode) {
		offCycleMode = mode;
	}

	public static boolean isUploadWithAutosyncInProgress() {
		return uploadWithAutosyncInProgress;
	}

	/**
	 * Only stores the flag; nothing in this class acts on it.
	 */
	public static void setUploadWithAutosyncInProgress(boolean inProgress) {
		uploadWithAutosyncInProgress = inProgress;
	}
}
