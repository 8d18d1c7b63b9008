/*
 * Checks CreditInvoiceLineProcess on lines of one invoice, whose device, user, route, stop and
 * invoice the @Before method stores and makes current. Each test stores lines with line and
 * credits them with reason DMG. It then reads back the line's transaction by types 701 and 706,
 * the line's adjAmt, and the invoice's recalculated total tax and adjustment amount. Expected
 * totals start from 21.00 tax, less each credited amount times the line's tax rate, rounded to two
 * decimals.
 */
package abs.ra.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Amounts with 2 decimals (no AMOUNTDECIMALS configured), no VERTEXTAX module, all lines extended. */
@RunWith(RobolectricTestRunner.class)
public class CreditInvoiceLineProcessTest {

	private RouteDTO route;
	private StopDTO stop;
	private InvoiceDTO invoice;
	private ReasonCodeDTO reason;

	private static DatabaseHelper db() { return DatabaseHelper.getInstance(); }

	@Before
	public void storeCurrentRouteStopAndInvoice() {
		// With the module set emptied, no module's branch is taken, VERTEXTAX included.
		RouteAssistantApp.setModules(Collections.emptySet());
		RouteAssistantApp.setCurrentMobileDeviceID(9);
		RouteAssistantApp.setCurrentSystemUserID(11);
		MobileDeviceDataDTO device = new MobileDeviceDataDTO(9);
		db().getMobileDeviceDataDbManager().createOrUpdate(device);
		route = new RouteDTO();
		// The route, stop and invoice carry original ids 500, 600 and 700, which the transaction
		// is expected to copy.
		route.setOriginalRouteID(500);
		db().getRouteDbMgr().createOrUpdate(route);
		stop = new StopDTO();
		stop.setOriginalID(600);
		stop.setRouteDto(route);
		db().getStopDbMgr().createOrUpdate(stop);
		invoice = new InvoiceDTO();
		invoice.setOriginalID(700);
		invoice.setStopDto(stop);
		invoice.setTotalTax(21.00);
		db().getInvoiceDbMgr().createOrUpdate(invoice);
		reason = new ReasonCodeDTO();
		reason.setCode("DMG");
		db().getAdjustmentReasonDBManager().createOrUpdate(reason);
		// The current ids are set only after each row is saved and its id is generated.
		RouteAssistantApp.setCurrentRouteID(route.getId());
		RouteAssistantApp.setCurrentStopID(stop.getId());
		RouteAssistantApp.setCurrentInvoiceID(invoice.getId());
	}

	/**
	 * Every line belongs to the stored invoice and is extended.
	 */
	private InvoiceLineDTO line(long originalID, int lineNumber, int lineType, double prebilledAmt, double taxPercentage) {
		InvoiceLineDTO line = new InvoiceLineDTO();
		line.setOriginalID(originalID);
		line.setInvoice(invoice);
		line.setLineNumber(lineNumber);
		line.setLineType(lineType);
		line.setPrebilledAmt(prebilledAmt);
		line.setTaxPercentage(taxPercentage);
		line.setExtend(true);
		db().getInvoiceLineDbMgr().createOrUpdate(line);
		return line;
	}

	private void credit(InvoiceLineDTO... lines) {
		new CreditInvoiceLineProcess(reason, "CreditInvoiceLineProcessTest").creditInvoiceLines(Arrays.asList(lines));
	}

	private TransactionDTO transactionOf(InvoiceLineDTO line) {
		return db().getTransactionDBManager().getInvoiceLineTransactionByTypes(invoice.getId(), line.getId(), 701, 706);
	}

	private String reasonCodeOf(TransactionDTO transaction) throws Exception {
		// Reads the reason's code by joining on the transaction's reasonCodeDto_id.
		return db().getTransactionDBManager().queryRaw("select r.code from TransactionDTO t join ReasonCodeDTO r"
				+ " on r.id = t.reasonCodeDto_id where t.id = ?", String.valueOf(transaction.getId())).getFirstResult()[0];
	}

	/** A new credit transaction of the line (type 701, linked to line, invoice, route, stop and reason) and the line's adjAmt. */
	private void assertNewCredit(InvoiceLineDTO line, double amount, long quantity, double lineAdjAmt) throws Exception {
		TransactionDTO transaction = transactionOf(line);
		assertEquals(Integer.valueOf(701), transaction.getType());
		assertEquals(Double.valueOf(amount), transaction.getDouble1());
		assertEquals(Long.valueOf(quantity), transaction.getLong1());
		assertEquals(0, transaction.getStatus());
		assertEquals(line.getId(), transaction.getInvoiceLineDTO().getId());
		assertEquals(invoice.getId(), transaction.getInvoiceDTO().getId());
		assertEquals(route.getId(), transaction.getRouteDto().getId());
		assertEquals(stop.getId(), transaction.getStopDto().getId());
		// the original (server) ids of line, invoice, route and stop, the user and the device
		assertEquals(Arrays.asList(line.getOriginalID(), 700L, 500L, 600L, 11L, 9L), Arrays.asList(transaction.getInvoiceLineID(),
				transaction.getInvoiceID(), transaction.getRouteID(), transaction.getStopID(), transaction.getSystemUserID(),
				transaction.getMobileDeviceData().getId()));
		assertEquals("DMG", reasonCodeOf(transaction));
		assertEquals(lineAdjAmt, adjAmtOf(line), 1e-9);
	}

	private void assertInvoice(double totalTax, double adjustmentAmount) {
		InvoiceDTO stored = db().getInvoiceDbMgr().queryForId(invoice.getId());
		assertEquals(totalTax, stored.getTotalTax(), 1e-9);
		assertEquals(adjustmentAmount, stored.getAdjustmentAmount(), 1e-9);
	}

	private double adjAmtOf(InvoiceLineDTO line) {
		return db().getInvoiceLineDbMgr().queryForId(line.getId()).getAdjAmt();
	}

	@Test
	public void creditsEachLineAndRecalculatesTheInvoice() throws Exception {
		// Line a is 12.50 at rate 0.21. Line b is 0, so it gets a zero credit and moves nothing.
		InvoiceLineDTO a = line(31, 1, 1, 12.50, 0.21);
		InvoiceLineDTO b = line(32, 2, 1, 0, 0.21);

		credit(a, b);
		assertNewCredit(a, -12.50, 0, -12.50);
		assertNewCredit(b, 0.0, 0, 0.0);
		// 21.00 - 12.50 x 0.21 = 18.375 -> 18.38; b moves nothing; -12.50 + 0.00 adjusted in all
		assertInvoice(18.38, -12.50);
	}

	@Test
	public void leavesA702WithDouble2AloneAndCreditsA702WithoutFromItsAmount() throws Exception {
		InvoiceLineDTO kept = line(33, 1, 1, 12.50, 0.20);
		InvoiceLineDTO reused = line(34, 2, 1, 12.50, 0.20);
		// reused already has adjAmt 3.00, which the recalculation takes back: (-12.50 - 3.00) x
		// 0.20 = -3.10 off the tax.
		reused.setAdjAmt(3.00);
		db().getInvoiceLineDbMgr().createOrUpdate(reused);
		// kept's 702 has double2 1.5 and is expected to stay unchanged. reused's 702 has none and
		// is expected to become the 701 credit in the same row.
		stored702(kept, 2.00, "1.5");
		TransactionDTO reusedTransaction = stored702(reused, 3.00, null);

		credit(kept, reused);
		TransactionDTO afterKept = transactionOf(kept);
		assertEquals(Arrays.asList(702, 2.00, 1.5, -1), Arrays.asList(afterKept.getType(), afterKept.getDouble1(),
				afterKept.getDouble2(), afterKept.getStatus()));
		assertNull(afterKept.getReasonCodeDTO());
		assertEquals(0.0, adjAmtOf(kept), 1e-9);
		TransactionDTO afterReused = transactionOf(reused);
		assertEquals(Arrays.asList(reusedTransaction.getId(), 701, -12.50, 0L, 0), Arrays.asList(afterReused.getId(),
				afterReused.getType(), afterReused.getDouble1(), afterReused.getLong1(), afterReused.getStatus()));
		assertEquals("DMG", reasonCodeOf(afterReused));
		// Only the two stored 702 rows exist, so the process added no row.
		assertEquals(2, db().getTransactionDBManager().queryForAll().size()); // no new rows
		assertEquals(-12.50, adjAmtOf(reused), 1e-9);
		// 21.00 + (-12.50 - 3.00) x 0.20 = 17.90; adjustments 2.00 (kept) - 12.50
		assertInvoice(17.90, -10.50);
	}

	/** A type-702 transaction of the line with status -1; double2 (no setter) set in the table when given. */
	private TransactionDTO stored702(InvoiceLineDTO line, double amount, String double2) throws Exception {
		TransactionDTO transaction = new TransactionDTO();
		transaction.setType(702);
		transaction.setStatus(-1);
		transaction.setDouble1(amount);
		transaction.setInvoiceDTO(invoice);
		transaction.setInvoiceLineDTO(line);
		db().getTransactionDBManager().createOrUpdate(transaction);
		// double2 has no setter, so it is written by raw update, bound as text together with the
		// id.
		if (double2 != null) {
			db().getTransactionDBManager().updateRaw("update TransactionDTO set double2 = ? where id = ?", double2,
					String.valueOf(transaction.getId()));
		}
		return transaction;
	}

	@Test
	public void aLineOfType8GetsItsTransactionWithoutRecalculation() throws Exception {
		// The type 8 line gets a credit of -6.00, but its adjAmt stays 0 and the invoice keeps
		// 21.00 tax and 0 adjustment.
		InvoiceLineDTO type8 = line(35, 1, 8, 6.00, 0.21);

		credit(type8);
		assertNewCredit(type8, -6.00, 0, 0.0);
		assertInvoice(21.00, 0.0);
	}

	@Test
	public void creditingASourceMethod4LineAdjustsItsAutoReplacementLine() throws Exception {
		InvoiceLineDTO a = line(36, 3, 1, 12.50, 0.21);
		// Source method 4 with 10 prebilled at 25 percent sets the replacement line's new
		// quantity.
		a.setSrcMethod(4);
		a.setPrebilledQty(10);
		a.setSrcPercentage(25);
		db().getInvoiceLineDbMgr().createOrUpdate(a);
		// A replacement line of type 8 with 5 pieces at price 2.00.
		InvoiceLineDTO replacement = line(37, 4, 8, 10.00, 0.21);
		replacement.setPrebilledQty(5);
		replacement.setPrice(2.00);
		db().getInvoiceLineDbMgr().createOrUpdate(replacement);
		// The credited line is the current invoice line during the call.
		RouteAssistantApp.setCurrentInvoiceLineID(a.getId());

		credit(a);
		assertNewCredit(a, -12.50, 0, -12.50);
		// new quantity ceil(10 x 25 / 100) = 3 against 5 prebilled: -2 pieces at 2.00
		assertNewCredit(replacement, -4.00, -2, -4.00);
		// 21.00 - 12.50 x 0.21 = 18.375 -> 18.38, then 18.38 - 4.00 x 0.21 = 17.54
		assertInvoice(17.54, -16.50);
	}
}
