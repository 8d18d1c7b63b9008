/*
 * Builds an upload request from stored transactions and sends it through a Retrofit REST call,
 * working with UploadWorkerRestTask through the UploadRequest callbacks. onCreateRequest fills
 * uploadRequestDTO and onFinishRequest sends it, so the first must run before the second or the
 * call goes out with a null request. A successful reply is passed to
 * UploadWorkerProcess.onSuccessfullyUpload along with the values given to the constructor. Either
 * kind of failure clears the autosync-in-progress flag and, when a view model is present, asks it
 * to return to the previous screen.
 */
package abs.ra.webservices.rest;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.rest.UploadRequestDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.util.Utils;
import abs.ra.viewmodel.GladViewModel;
import abs.ra.webservices.UploadWorkerProcess;

import android.content.Context;

import java.util.List;

import retrofit2.Call;

public class UploaderWorkerRestProcess implements UploadWorkerRestTask.UploadRequest {

	private final Context context;
	private final boolean showProgressDialog;
	private String progressMessage;
	private final RouteDTO currentRoute;
	private final List<TransactionDTO> transactionsListToUpload;
	/**
	 * Set only by createUploadRequestDTO, so it stays null until onCreateRequest has run.
	 */
	private UploadRequestDTO uploadRequestDTO;
	private boolean syncContacts, isAutoUpload;
	private GladViewModel gladViewModel;

	public UploaderWorkerRestProcess(Context context, RouteDTO currentRoute, List<TransactionDTO> transactionsListToUpload,
									 boolean showProgressDialog, String progressMessage, boolean syncContacts,
									 boolean isAutoUpload, GladViewModel gladViewModel) {
		this.context = context;
		this.currentRoute = currentRoute;
		this.transactionsListToUpload = transactionsListToUpload;
		this.showProgressDialog = showProgressDialog;
		this.progressMessage = progressMessage;
		this.syncContacts = syncContacts;
		this.isAutoUpload = isAutoUpload;
		this.gladViewModel = gladViewModel;
	}

	/**
	 * Passes this object to the task as its UploadRequest callback; the network call itself is
	 * started only from onFinishRequest.
	 */
	public void callUploadTransactionsRestWebService() {
		new UploadWorkerRestTask(context, showProgressDialog, this).execute();
	}

	@Override
	public void onCreateRequest() {
		createUploadRequestDTO();
	}

	@Override
	public void onFinishRequest() {
		callUploadTransactionsWebService();
	}

	/**
	 * Posts uploadRequestDTO to the path from RouteAssistantApp.getWSPath() and handles the reply
	 * asynchronously through enqueue.
	 */
	private void callUploadTransactionsWebService() {
		final Call<String> call = RetrofitClient.getApiRestService().
				uploadRouteData(RouteAssistantApp.getWSPath(), uploadRequestDTO);
		call.enqueue(new AbsRetrofitCallback<String>(context, progressMessage, showProgressDialog) {

			@Override
			public void onSuccessResponse(String stringResponse) {
				// Hands on transactionsListToUpload from the constructor, not the list read from
				// the database in createUploadRequestDTO, so the two lists may differ.
				UploadWorkerProcess.onSuccessfullyUpload(stringResponse, showProgressDialog, context,
						transactionsListToUpload, currentRoute, null, syncContacts, isAutoUpload, gladViewModel);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Clears the autosync flag only after the base class has handled the failure; the
				// view model is optional, hence the null check.
				super.onFailure(call, t);
				RouteAssistantApp.setUploadWithAutosyncInProgress(false);
				if(gladViewModel != null){
					gladViewModel.setReturnToPreviousScreen(true);
				}
			}

			@Override
			public void onHttpFailureResponse() {
				// An HTTP error reply resets the same state as a transport failure, but without
				// calling the base class.
				RouteAssistantApp.setUploadWithAutosyncInProgress(false);
				if(gladViewModel != null){
					gladViewModel.setReturnToPreviousScreen(true);
				}
			}
		});
	}

	private void createUploadRequestDTO() {
		uploadRequestDTO = new UploadRequestDTO();
		uploadRequestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(context));
		uploadRequestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
		uploadRequestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());

		List<TransactionDTO> transactionDTOList = null;
		// -1 stands for no route: a null currentRoute, or a route whose id is -1, falls to the
		// ready-to-export query. For example, a route with id 42 leads to
		// getAllTransactionsForRoute(42, ALL_TYPES, 1).
		long currentRouteID = -1;
		if (currentRoute != null) {
			currentRouteID = currentRoute.getId();
		}
		if (currentRouteID != -1) {
			transactionDTOList = DatabaseHelper.getInstance().getTransactionDBManager()
					.getAllTransactionsForRoute(currentRouteID, TransactionDBManager.ALL_TYPES, 1);
		} else {
			transactionDTOList = DatabaseHelper.getInstance().getTransactionDBManager().getAllTransForRoutesReadyToExport();
		}
		// Copies each linked object's id into its Temp field and Base64-encodes the signature and
		// the first image, so the request carries flat values; null links and empty byte arrays
		// leave their Temp fields unset.
		if ( ! Utils.isEmptyList(transactionDTOList)) {
			for (TransactionDTO transactionDTO : transactionDTOList) {
				if (transactionDTO.getMobileDeviceData() != null) {
					transactionDTO.setMobileUserDtoIDTemp(transactionDTO.getMobileDeviceData().getId());
				}
				if (transactionDTO.getRouteDto() != null) {
					transactionDTO.setRouteDtoIDTemp(transactionDTO.getRouteDto().getId());
				}
				if (transactionDTO.getStopDto() != null) {
					transactionDTO.setStopDtoIDTemp(transactionDTO.getStopDto().getId());
				}
				if (transactionDTO.getInvoiceDTO() != null) {
					transactionDTO.setInvoiceDtoIDTemp(transactionDTO.getInvoiceDTO().getId());
				}
				if (transactionDTO.getInvoiceLineDTO() != null) {
					transactionDTO.setInvoiceLineDtoIDTemp(transactionDTO.getInvoiceLineDTO().getId());
				}
				if (transactionDTO.getReasonCodeDTO() != null) {
					// The reason code uses getReasonCodeID, whereas the other links use getId.
					transactionDTO.setReasonCodeIDTemp(transactionDTO.getReasonCodeDTO().getReasonCodeID());
				}
				if (transactionDTO.getImageSignature() != null && transactionDTO.getImageSignature().length > 0) {
					transactionDTO.setImageSignatureTemp(Utils.encodeBase64(transactionDTO.getImageSignature()));
				}
				if (transactionDTO.getImage1() != null && transactionDTO.getImage1().length > 0) {
					transactionDTO.setImage1Temp(Utils.encodeBase64(transactionDTO.getImage1()));
				}
			}
		}
		// Set even when the query returned null or an empty list.
		uploadRequestDTO.setTransList(transactionDTOList);
	}

}
