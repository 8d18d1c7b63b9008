/*
 * Checks that several manager queries bind their arguments to the right placeholders and return
 * whole results. The database comes from the shared DatabaseHelper instance under Robolectric.
 * Each test seeds rows with raw SQL through sql, calls manager methods, and reads the outcome back
 * with column or with the managers' own getters. Some tests first set static current ids or modes
 * on RouteAssistantApp, because the queries read them, and the off-cycle flag is reset in a
 * finally block.
 */
package abs.ra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.DeliveryFrequencyDTO;
import abs.ra.dao.DevicePreferences;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerInventoryDTO;

import com.j256.ormlite.dao.DaoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the managers' queries bind each value to its placeholder and give whole results on plain rows. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerQueriesTest {

	/**
	 * Every helper and every test goes through this one instance, so rows seeded by sql are what
	 * the manager calls see.
	 */
	private final DatabaseHelper db = DatabaseHelper.getInstance();

	/**
	 * Runs one statement with ? placeholders. Each value is bound as its toString text and null
	 * stays null, so (1, 1, 5001) binds "1", "1", "5001".
	 */
	private void sql(String statement, Object... values) throws Exception {
		String[] arguments = new String[values.length];
		for (int i = 0; i < values.length; i++) arguments[i] = values[i] == null ? null : values[i].toString();
		// The stop manager's executeRaw runs the statement on the shared connection, whatever
		// table it names.
		db.getStopDbMgr().executeRaw(statement, arguments);
	}

	/** The first column of each row, as text. */
	private List<String> column(String query) throws Exception {
		List<String> values = new ArrayList<>();
		// Raw results are string arrays, so values are compared as text, e.g. "5003" rather than
		// 5003.
		for (String[] row : db.getStopDbMgr().queryRaw(query).getResults()) values.add(row[0]);
		return values;
	}

	/**
	 * Seeds customers 5001 to 5003 on routes 1 to 3, with one active row each per table, then
	 * deactivates by routes 1 and 2. If only the first id of the list were bound, 5002 would stay
	 * active and the assertion that only 5003 is left would fail.
	 */
	@Test
	public void inListsMatchEveryIdOfTheList() throws Exception {
		// customers 5001, 5002 and 5003 have a stop on routes 1, 2 and 3; each has a row in each table
		String[][] tables = { { "DepartmentDTO", "customer_id", "activeYn", ", departmentNumber, departmentDescription, serviceDays, mobileDeviceDataDto_id", ", 1, 'D', '1010100', 1" },
				{ "DeliveryPointDTO", "customer_id", "ActiveYN", "", "" },
				{ "EmblemTemplateDTO", "customerID", "activeYN", ", templateCode, templateDescription, mobileDeviceDataDto_id", ", 'E', 'E', 1" },
				{ "LockerDTO", "customerID", "activeYN", "", "" }, { "WearerDTO", "customerID", "activeYN", "", "" },
				{ "WearerFunctionDTO", "customer_id", "activeYN", "", "" }, { "WearerInventoryDTO", "customerID", "activeYN", "", "" },
				{ "CustomerProductDTO", "customer_id", "activeYn", "", "" }, { "ContactPersonDTO", "customer_id", "active_YN", "", "" } };
		for (int i = 1; i <= 3; i++) {
			sql("insert into StopDTO (id, routeDto_id, customerID) values (?, ?, ?)", i, i, 5000 + i);
			// Garment i gets wearerInventoryID 10 + i, so 11, 12 and 13, all with tobereturned
			// 'N'.
			sql("insert into GarmentIDDTO (id, wearerInventoryID, tobereturned) values (?, ?, 'N')", i, 10 + i);
			for (String[] t : tables) {
				// Each entry holds the table, the customer column, the active column, extra
				// columns and their values. For DepartmentDTO with i = 1 this gives values (?, ?,
				// 1, 1, 'D', '1010100', 1), bound to 1 and 5001.
				sql("insert into " + t[0] + " (id, " + t[1] + ", " + t[2] + t[3] + ") values (?, ?, 1" + t[4] + ")", i, 5000 + i);
			}
		}
		// Two routes, so each IN list holds more than one value.
		List<Long> routes = List.of(1L, 2L);
		db.getDepartmentDBMgr().inactivateAllRecords(routes);
		db.getDeliveryPointDBManager().inactivateAllRecords(routes);
		db.getEmblemTemplateDBMgr().inactivateAllRecords(routes);
		db.getLockerDBMgr().inactivateAllRecords(routes);
		db.getWearerDBMgr().inactivateAllRecords(routes);
		db.getWearerFunctionDBMgr().inactivateAllRecords(routes);
		db.getWearerInventoryDBMgr().inactivateAllRecords(routes);
		db.getCustProdDBMgr().inactivateAllRecords(routes);
		// Contact persons take a list of customer ids instead of routes, so 5001 and 5002 are
		// given directly.
		db.getContactPersonDbMgr().inactivateAllRecordsForCustomersDownloaded(List.of(5001L, 5002L));
		// Garments 11 and 12 are set to 'Y', which leaves only 13 at 'N'.
		db.getGarmentIDDBMgr().updateGarmentIDDTOToBeReturned(List.of(11L, 12L), "Y");

		for (String[] t : tables) {
			// The table name is the assertion message, so a failure names the table whose query
			// went wrong.
			assertEquals(t[0], List.of("5003"), column("select " + t[1] + " from " + t[0] + " where " + t[2] + " = 1"));
		}
		assertEquals(List.of("13"), column("select wearerInventoryID from GarmentIDDTO where tobereturned = 'N'"));

		// The test expects the customer products of routes 1 and 2 to be deleted, leaving only
		// customer 5003's row.
		db.getCustProdDBMgr().deleteOldCustomerProducts(routes, false);
		assertEquals(List.of("5003"), column("select customer_id from CustomerProductDTO"));
	}

	/**
	 * Each block seeds rows for one query that is built from optional filters. It expects exactly
	 * the seeded rows in a set order, which shows each value reached its own placeholder.
	 */
	@Test
	public void optionalFiltersBindTheirValuesInPlaceholderOrder() throws Exception {
		// Device 3 and customer 7 match the seeded mobileDeviceDataDTO_ID and customer rows below.
		RouteAssistantApp.setCurrentMobileDeviceID(3);
		RouteAssistantApp.setCurrentCustomerID(7);
		// reason codes: none of the four category flags filters them
		for (int i = 1; i <= 2; i++) {
			sql("insert into ReasonCodeDTO (id, reasonCodeID) values (?, ?)", i, i);
			// sequenceNumber is 3 - i, so reason code 1 gets 2 and code 2 gets 1. The expected [2,
			// 1] therefore shows the results are ordered by sequence.
			sql("insert into TransactionTypeReasonDTO (id, transactionType_ID, reasonCode_id, mobileDeviceDataDTO_ID, sequenceNumber)"
					+ " values (?, 600, ?, 3, ?)", i, i, 3 - i);
		}
		// All four category arguments are null, and type 600 matches both seeded links.
		assertEquals(List.of(2L, 1L), db.getAdjustmentReasonDBManager().getAllReasonCodeForAdjust(null, null, null, null, 600)
				.stream().map(ReasonCodeDTO::getReasonCodeID).collect(Collectors.toList()));

		// delivery frequencies from the consumption-point screen, of contract product 5
		for (int delf : new int[] { 1, 2, 4, 8 }) sql("insert into DeliveryFrequencyDTO (id, delf) values (?, ?)", delf, delf);
		// Contract product 5 has frequencies 2 and 4, and product 6 has 8. Only 2 and 4 are
		// expected, so the 5 must reach the contract-product filter.
		sql("insert into RSContractProdComplDelFreqDTO (id, contractProd_id, deliveryFrequency) values (1, 5, 2), (2, 5, 4), (3, 6, 8)");
		// DaoManager returns the DAO configured for the DTO class, here used as a
		// DeliveryFrequencyDBManager.
		DeliveryFrequencyDBManager frequencies = DaoManager.createDao(db.getConnectionSource(), DeliveryFrequencyDTO.class);
		assertEquals(List.of(2, 4), frequencies.getDeliveryFrequency(1, true, 1, 5).stream()
				.map(DeliveryFrequencyDTO::getDelf).collect(Collectors.toList()));

		// remaining contract frequencies of customer product 9 for a customer without route service
		sql("insert into CustomerDTO (id, minDeliveryFrequency) values (7, 1)");
		// Contract 20 has routeServiceContract 0 and is linked to customer 7 on the next row.
		sql("insert into RSContractDTO (id, routeServiceContract) values (20, 0)");
		sql("insert into RSCPerCustomerDTO (id, customer_id, contract_id) values (1, 7, 20)");
		sql("insert into RSContractProdDTO (id, contract_id, product_id, sizeDefinition_id, finishingMethod_id) values (201, 20, 1, 1, 1)");
		// Contract product 201 offers frequencies 2 and 4 for product, size and finishing method
		// 1.
		sql("insert into RSContractProdDelFDTO (id, contractProd_id, deliveryFrequency, rentPrice) values (1, 201, 2, 1.5), (2, 201, 4, 1.2)");
		sql("insert into CustomerProductDTO (id, plpc_id, customer_id, productDto_id, sizeDto_id, finishingMethodDto_id) values (9, 90, 7, 1, 1, 1)");
		// Customer product 9 already has frequency 4, so of the contract's 2 and 4 only 2 is
		// expected to remain.
		sql("insert into CustomerProdDelFDTO (id, customerProduct_id, deliveryFrequency) values (1, 9, 4)");
		sql("insert into ProductDTO (id) values (1)");
		sql("insert into SizeDTO (id) values (1)");
		sql("insert into FinishingMethodDTO (id) values (1)");
		// The customer product is loaded through the manager and then passed to both of the next
		// queries.
		CustomerProductDTO customerProduct = db.getCustProdDBMgr().queryForId(9L);
		assertEquals(List.of(2), db.getContractProdDelFDBManager().getRemainingContractProdDelF(customerProduct, false).stream()
				.map(f -> f.getDeliveryFrequency()).collect(Collectors.toList()));

		// the customer's unique items of the product, off cycle
		sql("insert into UISItemDTO (id, customerId, prodId, plpcId) values (31, 7, 1, -1)");
		// Off-cycle mode is static app state; the finally below turns it off even when the
		// assertion fails, so later tests start without it.
		RouteAssistantApp.setOffCycleMode(true);
		try {
			assertEquals(List.of(31L), db.getUISItemDBManager().getQuantityIDsForCustomerProduct(-1, 7, customerProduct));
		} finally {
			RouteAssistantApp.setOffCycleMode(false);
		}

		// the remaining service transactions are the current customer's of type 851
		sql("insert into TransactionDTO (id, type, customerID, long14, long16) values (1, 851, 7, 41, 16)");
		// Transaction 2 differs in type, customer and long16, so only transaction 1 is expected.
		sql("insert into TransactionDTO (id, type, customerID, long15, long16) values (2, 500, 8, 42, 17)");
		assertEquals(List.of(1L), db.getTransactionDBManager().getAllRemainingServiceTransactions(List.of(16L)).stream()
				.map(TransactionDTO::getId).collect(Collectors.toList()));
	}

	/**
	 * Each call runs on tables with no matching rows, and the test expects a fixed value, an empty
	 * list or null from it.
	 */
	@Test
	public void missingRowsGivePlainAnswers() throws Exception {
		// No transaction exists for service "X-404", yet "1" is expected.
		assertEquals("1", db.getTransactionDBManager().getLastStatusForService("X-404"));
		assertTrue(db.getGarmentIDDBMgr().getIdCodesForDifferentWearers(7, 5, 5).isEmpty());
		db.getDevicePreferencesDBManager().createOrUpdate(new DevicePreferences("PDA01", "P01", "http://localhost/", "ws"));
		assertTrue(db.getProductDbMgr().getProductsToPick(7, -1).isEmpty());
		// no customer product of the product, then one converted to a plpc id no customer product has
		assertNull(db.getCustProdDBMgr().getProductCodeConverted(7, 1));
		assertNull(db.getCustProdDBMgr().getProductConverted(7, 1));
		// Customer product 9 converts to 99, and no customer product has plpc id 99, so both
		// lookups still give null.
		sql("insert into CustomerProductDTO (id, plpc_id, customer_id, productDto_id, productConvertedId) values (9, 90, 7, 1, 99)");
		assertNull(db.getCustProdDBMgr().getProductCodeConverted(7, 1));
		assertNull(db.getCustProdDBMgr().getProductConverted(7, 1));
	}

	/**
	 * Each block checks that a join or grouping neither counts a row twice nor gives it another
	 * row's key.
	 */
	@Test
	public void eachRowCountsOnceAndKeepsItsOwnKey() throws Exception {
		// an invoice line credited in full by two transactions
		RouteAssistantApp.setCurrentInvoiceID(31);
		sql("insert into InvoiceLineDTO (id, invoice_id, lineType, extend, prebilledAmt) values (41, 31, 1, 1, 10)");
		sql("insert into TransactionDTO (id, type, invoiceLineDto_id, double1) values (1, 701, 41, -6), (2, 702, 41, -4)");
		assertFalse(db.getInvoiceLineDbMgr().existsLinesNotCredited());

		// customer 1 with plpc 23 and customer 12 with plpc 3
		sql("insert into CustomerProductDTO (id, plpc_id, customer_id) values (1, 23, 1), (2, 3, 12)");
		// Customer 1 with plpc 23 and customer 12 with plpc 3 give the same digits when written
		// side by side; a size of 2 shows each row keeps its own key.
		assertEquals(2, db.getCustProdDBMgr().getCustomerProductHashMap().size());

		// garments of another account's customer 8 scanned at customer 7: a header, then two garment rows
		RouteAssistantApp.setCurrentCustomerID(7);
		sql("insert into CustomerDTO (id, customerNumber, customerName) values (8, 800, 'Other account')");
		sql("insert into ProductDTO (id, productCode) values (1, 'P1'), (2, 'P2')");
		sql("insert into SizeDTO (id, sizeDescription) values (1, 'L')");
		// Inventories 11 and 12 belong to customer 8, with products 1 and 2, both in size 1.
		sql("insert into WearerInventoryDTO (id, wearerInventoryID, customerID, productDTOID, sizeDTOID) values (1, 11, 8, 1, 1), (2, 12, 8, 2, 1)");
		sql("insert into TransactionDTO (id, type, customerID, wearerInvID) values (3, 803, 7, 11), (4, 803, 7, 12)");
		List<WearerInventoryDTO> rows = db.getWearerInventoryDBMgr().getListOfScannedGarmentsForSoilForOtherCustomers();
		// One header row plus one row per scanned garment gives 3.
		assertEquals(3, rows.size());
		// The header carries wearerInventoryID -1; the garment rows are expected to carry 0 there,
		// not 11 and 12.
		assertEquals(-1, rows.get(0).getWearerInventoryID());
		assertEquals(0, rows.get(1).getWearerInventoryID());
		assertEquals(0, rows.get(2).getWearerInventoryID());
		// No wearer row was seeded, so the garment row has no wearer.
		assertNull(rows.get(2).getWearerDTO());
	}

	@Test
	public void inventoriesExpireAndAreCancelledByTheirOwnRows() throws Exception {
		// an inventory that expired without a transaction of its own
		sql("insert into WearerDTO (id, dateInactive) values (1, 4102444800000)");
		// Inventory 1 of wearer 1 has dateInactive 1, and no transaction refers to it yet.
		sql("insert into WearerInventoryDTO (id, wearerDto_id, dateInactive) values (1, 1, 1), (2, 1, 4102444800000)");
		assertTrue(db.getWearerInventoryDBMgr().isWearerInventoryInactiveOrHasATransactionDefined(1));

		// cancelling the stop's type 302 transaction removes the inventory it added, not the current one
		RouteAssistantApp.setCurrentWearerInventoryID(2);
		// A status 1 transaction of type 302 at stop 5, pointing at inventory 1.
		sql("insert into TransactionDTO (id, type, status, stopDto_id, wearerinvDto_id) values (1, 302, 1, 5, 1)");
		db.getTransactionDBManager().deleteAllTransactionsForStopExceptServerOrigin(5);
		assertEquals(List.of("2"), column("select id from WearerInventoryDTO"));
	}
}
