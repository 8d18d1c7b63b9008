/*
 * Credits invoice lines by writing an adjustment transaction for each line and then having
 * InvoiceLineAdjustmentProcess recalculate the invoice. The constructor loads the current invoice,
 * stop and route once, and every credited line reuses them. For each line, saving the transaction,
 * recalculating the invoice and updating the auto replacement line all run inside one ORMLite
 * database transaction. The currentTransaction field carries the credited line's transaction into
 * the auto replacement step, so that step must run after the field is set.
 */
package abs.ra.helpers;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.InvoiceLineAdjustmentProcess;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.misc.TransactionManager;

import java.util.List;
import java.util.concurrent.Callable;

/** This class processes credit adjustment of invoice lines */

public class CreditInvoiceLineProcess {
  /**
   * Combined with calledFromClass to build the log tag when a credit fails.
   */
  public static final String TAG = CreditInvoiceLineProcess.class.getName();
  // adjustment reason
  private ReasonCodeDTO adjustReason;
  private String calledFromClass;
  /**
   * Set anew for each line in creditInvoiceLine and read by recalculateAutoReplacementLine, so it
   * only holds the line currently being credited.
   */
  private TransactionDTO currentTransaction;

  // invoice
  private InvoiceDTO currentInvoice;
  private RouteDTO currentRoute;

  // stop
  private StopDTO currentStop;

  /**
   * Looks the invoice, stop and route up from the app's current IDs, so it must be built after
   * those IDs are set.
   */
  public CreditInvoiceLineProcess(ReasonCodeDTO adjustReason, String calledFromClass) {
    this.adjustReason = adjustReason;
    this.currentInvoice = DatabaseHelper.getInstance().getInvoiceDbMgr().queryForId(RouteAssistantApp.getCurrentInvoiceID());
    this.currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());
    this.currentRoute = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());
    this.calledFromClass = calledFromClass;
  }

  /**
   * Lines are credited one at a time; a failure on one line is logged and does not stop the rest.
   */
  public void creditInvoiceLines(List<InvoiceLineDTO> invoiceLineDTOList) {
    for (InvoiceLineDTO currentInvoiceLineDTO : invoiceLineDTOList) {
      creditInvoiceLine(currentInvoiceLineDTO);
    }
  }

  private void creditInvoiceLine(final InvoiceLineDTO currentInvoiceLineDTO) {

    // Fetches any existing transaction of type 701 or 702 for this line, so a line credited again
    // updates its transaction instead of adding a second one.
    currentTransaction = DatabaseHelper.getInstance().getTransactionDBManager().getInvoiceLineTransactionByTypes(currentInvoiceLineDTO.getInvoice().getId(),
        currentInvoiceLineDTO.getId(), 701, 702);

    // The line is skipped only when its existing transaction is type 702 and has a non-null
    // double2; a missing transaction always proceeds.
    if ((currentTransaction != null && currentTransaction.getType() != 702) || currentTransaction == null || currentTransaction.getDouble2() == null) {
      // The old net amount, or 0 for a new transaction, is passed to recalculateInvoice as the
      // amount being replaced.
      double preAdjustTransactionLineNetAmt = currentTransaction != null ? currentTransaction.getDouble1() : 0;
      if (currentTransaction == null) {
        currentTransaction = createNewTransaction();
        currentTransaction.setInvoiceLineDTO(currentInvoiceLineDTO);
        currentTransaction.setInvoiceLineID(currentInvoiceLineDTO.getOriginalID());
      }
      currentTransaction.setReasonCodeDTO(adjustReason);
      currentTransaction.setLong1(0L);
      // Negates the prebilled amount, e.g. 12.50 becomes -12.50; zero stays 0.0 rather than
      // becoming -0.0.
      currentTransaction.setDouble1(currentInvoiceLineDTO.getPrebilledAmt() != 0 ? -currentInvoiceLineDTO.getPrebilledAmt() : 0.0);
      if (RouteAssistantApp.hasModule("VERTEXTAX")) {
        currentTransaction.setDouble6(0.0);
        currentTransaction.setDouble7(currentInvoiceLineDTO.getTotalTax());
      }
      currentTransaction.setLong2(0L);
      currentTransaction.setMobileDeviceData(DatabaseHelper.getInstance().getMobileDeviceDataDbManager().queryForId(RouteAssistantApp.getCurrentMobileDeviceID()));
      currentTransaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
      // The sign picks the type: -12.50 gives 701, while a negative prebilled amount such as -5
      // gives +5 and so 702.
      currentTransaction.setType(currentTransaction.getDouble1() > 0 ? 702 : 701);
      // Only a status of -1 is reset to 0; any other existing status is kept.
      if (currentTransaction.getStatus() == -1) {
        currentTransaction.setStatus(0);
      }

      try {
        // If anything inside throws, ORMLite rolls back the saved transaction along with the
        // recalculation.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), (Callable<Void>) () -> {
          DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(currentTransaction);
          // Returning here still commits the saved transaction.
          if (currentTransaction != null && currentTransaction.getInvoiceLineDTO().getLineType() == 8) { // lines of type 8 skip the invoice recalculation
            return null;
          }
          InvoiceLineAdjustmentProcess invoiceLineAdjustmentProcess = new InvoiceLineAdjustmentProcess();
          invoiceLineAdjustmentProcess.setValues(currentInvoice, currentInvoiceLineDTO, currentRoute, currentStop);
          invoiceLineAdjustmentProcess.recalculateInvoice(currentTransaction, preAdjustTransactionLineNetAmt, false);
          recalculateAutoReplacementLine(invoiceLineAdjustmentProcess,currentInvoiceLineDTO);
          return null;
        });
      } catch (Exception e) {
        // The error is logged and swallowed, so callers get no signal that this line failed.
        RaLog.e(TAG + "," + calledFromClass, "", e);
      }
    }
  }

  // Recalculates the auto replacement line amount after a line has been credited
  private void recalculateAutoReplacementLine(InvoiceLineAdjustmentProcess invoiceLineAdjustmentProcess, InvoiceLineDTO currentInvoiceLineDTO) {
    // Only for invoices of a type other than 2 and lines with source method 4
    if (currentInvoice.getInvoiceType() != 2 && currentInvoiceLineDTO.getSrcMethod() == 4) {
      // Nothing is done when the invoice has no auto replacement line.
      InvoiceLineDTO autoReplacementLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().getAutoReplacementInvoiceLine();
      if (autoReplacementLine != null) {
        TransactionDTO autoReplTransaction = DatabaseHelper.getInstance().getTransactionDBManager()
            .getInvoiceLineTransactionByTypes(RouteAssistantApp.getCurrentInvoiceID(), autoReplacementLine.getId(), 701,
                702);
        if (autoReplTransaction == null) {
          autoReplTransaction = createNewTransaction();
          autoReplTransaction.setInvoiceLineDTO(autoReplacementLine);
          autoReplTransaction.setInvoiceLineID(autoReplacementLine.getOriginalID());
        }
        // long1 was set to 0 earlier, so this is prebilledQty times srcPercentage / 100; e.g. 7 at
        // 50 gives 3.5 before Utils.roundUpAutoReplQty.
        long autoReplQty = Utils.roundUpAutoReplQty(((currentInvoiceLineDTO.getPrebilledQty() + this.currentTransaction.getLong1()) * currentInvoiceLineDTO.getSrcPercentage()) / 100.0);
        // Prices only the change from the replacement line's prebilled quantity: a new quantity of
        // 4 against 6 prebilled at 2.00 gives -4.00, so type 701.
        double autoReplLineNetAmt = Utils.round((double) (autoReplQty - autoReplacementLine.getPrebilledQty()) * autoReplacementLine.getPrice(), RouteAssistantApp.getNoOfAmountDecimals());

        autoReplTransaction.setLong1(autoReplQty - autoReplacementLine.getPrebilledQty());
        autoReplTransaction.setDouble1(autoReplLineNetAmt);

        if (RouteAssistantApp.hasModule("VERTEXTAX")) {
          // Tax is taken on the replacement line's full amount, meaning the change plus its
          // prebilled amount, times its tax percentage.
          autoReplTransaction
              .setDouble6(Utils.round((((double) (autoReplQty - autoReplacementLine.getPrebilledQty()) * autoReplacementLine.getPrice()) + autoReplacementLine.getPrebilledAmt()) *
                  autoReplacementLine.getTaxPercentage(), RouteAssistantApp.getNoOfAmountDecimals()));
          autoReplTransaction.setDouble7(autoReplacementLine.getTotalTax());
        }
        autoReplTransaction.setReasonCodeDTO(adjustReason);
        autoReplTransaction.setMobileDeviceData(DatabaseHelper.getInstance().getMobileDeviceDataDbManager().queryForId(RouteAssistantApp.getCurrentMobileDeviceID()));
        autoReplTransaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
        autoReplTransaction.setType(autoReplTransaction.getDouble1() > 0 ? 702 : 701);
        if (autoReplTransaction.getStatus() == -1) {
          autoReplTransaction.setStatus(0);
        }

        // Runs inside the caller's database transaction, so it commits or rolls back together with
        // the credited line.
        DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(autoReplTransaction);
        invoiceLineAdjustmentProcess.setValues(currentInvoice, currentInvoiceLineDTO, currentRoute, currentStop);
        // The true flag separates this auto replacement recalculation from the credited line's own
        // call.
        invoiceLineAdjustmentProcess.recalculateInvoice(autoReplTransaction, autoReplLineNetAmt, true);
      }
    }
  }

  /**
   * Links route, stop and invoice both as objects and by their original IDs; the device set here
   * is later replaced by the current device lookup.
   */
  private TransactionDTO createNewTransaction() {
    TransactionDTO newTransaction = new TransactionDTO();
    newTransaction.setRouteDto(currentRoute);
    newTransaction.setRouteID(currentRoute.getOriginalRouteID());
    newTransaction.setStopDto(currentStop);
    newTransaction.setStopID(currentStop.getOriginalID());
    newTransaction.setStatus(0);
    newTransaction.setInvoiceDTO(currentInvoice);
    newTransaction.setInvoiceID(currentInvoice.getOriginalID());
    newTransaction.setMobileDeviceData(currentRoute.getMobileDeviceData());
    newTransaction.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
    newTransaction.setLongDate1(ABSDateUtils.fromLocalDateTimeToLong(ABSDateUtils.getLocalDateTime()));
    return newTransaction;
  }
}
