package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.viewmodel.GladViewModel;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The work after a route's transactions went up to the back office.
 */
public final class UploadWorkerProcess {

	private static final String TAG = UploadWorkerProcess.class.getName();

	private UploadWorkerProcess() {
	}

	/**
	 * When the back office answers OK, the uploaded transactions and their stops are marked as
	 * exported; any other answer leaves them to be sent again. Either way the autosync is over and
	 * the caller goes back to its previous screen.
	 */
	public static void onSuccessfullyUpload(String response, boolean showProgressDialog, Context context,
			List<TransactionDTO> transactions, RouteDTO route, Activity callerActivity, boolean syncContacts,
			boolean isAutoUpload, GladViewModel gladViewModel) {
		if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(response)) {
			DatabaseHelper.getInstance().getTransactionDBManager().markAsExportedTransactionsAndStopsLinkedToRoute(transactions);
		} else {
			RaLog.e(TAG, "Upload of route " + (route != null ? route.getId() : -1) + " answered " + response);
		}
		RouteAssistantApp.setUploadWithAutosyncInProgress(false);
		if (gladViewModel != null) {
			gladViewModel.setReturnToPreviousScreen(true);
		}
		if (callerActivity != null) {
			callerActivity.finish();
		}
	}
}
