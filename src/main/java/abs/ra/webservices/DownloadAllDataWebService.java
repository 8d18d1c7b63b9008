/*
 * Downloads a device's full data set from the SOAP service and stores it locally. createRequest
 * puts app version, device, user, password and plant into five positional arguments.
 * performTaskInBackground posts them as a SOAP 1.2 envelope, updates the progress message before
 * sending and again before saving, and hands a normal body to parseSOAPResponse. Parsing and the
 * follow-up relinking of wearer inventory run inside one database transaction, and the result
 * leaves that transaction through the mobileDeviceDataDTO field.
 */
package abs.ra.webservices;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadAllDataWebService extends
		AbstractProgressableAsyncTask<SoapObject, MobileDeviceDataDTO> {
	private static final String TAG = "DownloadAllDataWebService";

	/**
	 * May be null; both status-message updates check it before reading string resources, but it is
	 * passed to getDTOFromSoap as is.
	 */
	final private Context sourceActivity;
	/**
	 * Written by the transaction Callable and read back after the transaction returns, because
	 * that Callable is typed Void and cannot return the DTO itself.
	 */
	private MobileDeviceDataDTO mobileDeviceDataDTO;
	/**
	 * Holds this task so the anonymous Callable in parseSOAPResponse can pass it on; inside that
	 * Callable, this would mean the Callable.
	 */
	final private AbstractProgressableAsyncTask thisTaskInstance;

	public DownloadAllDataWebService(Context source) {
		super("downloadAllData", source);
		sourceActivity = source;
		requesterContext = source;
		thisTaskInstance = this;
	}

	public SoapObject createRequest(String appVersion, String deviceID,
			String userID, String password, String plantID) throws Exception {
		// Values go out under the positional names arg1 to arg5, so swapping two parameters here
		// sends each under the other's argument name.
		SoapObject request = new SoapObject(
				"http://absws4mobile.webservices.absgroup/", wsMethodName);
		// arg1
		request.addProperty("arg1", appVersion);
		// arg2
		request.addProperty("arg2", deviceID);
		// arg3
		request.addProperty("arg3", userID);
		// arg4
		request.addProperty("arg4", password);
		// arg5
		request.addProperty("arg5", plantID);
		return request;
	}

	@Override
	protected MobileDeviceDataDTO performTaskInBackground(SoapObject request)
			throws Exception {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.setOutputSoapObject(request);
		envelope.implicitTypes = true;

		// Timeout is 600000 ms, ten minutes; debug is switched on so that responseDump is filled
		// for the response log below.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				RouteAssistantApp.getWSDL_URL(), 600000);
		androidHttpTransport.debug = true;
		RaLog.d(TAG,
				"Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeUTC());
		try {
			if (sourceActivity != null)
				setMessage(sourceActivity.getResources().getString(R.string.msgDownloadingData));
			// An EOFException or SocketException here triggers exactly one identical second call
			// with the same envelope; any exception from that second call leaves the task.
			androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);
		} catch (EOFException e) {
			// on issue with not enough data came back, just redo this call
			// again
			androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);

		} catch (SocketException e) {
			// on issue with not enough data came back, just redo this call
			// again
			androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);
		}

		RaLog.d(TAG,
				"END TIME of web service CALL - TRANSFER TIME: "
						+ ABSDateUtils.getLocalDateTimeUTC());

		// the request dump carries the user's password, so only the response is logged
		RaLog.d(TAG,
				"HTTP RESPONSE:\n" + androidHttpTransport.responseDump);

		MobileDeviceDataDTO retObj = null;
		// Three outcomes: a SoapObject body is parsed and saved, a SoapFault is rethrown as a
		// plain Exception with the fault message, and any other body, such as null, falls through
		// so the task returns null.
		if (envelope.bodyIn instanceof SoapObject) {
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;

			 RaLog.d(TAG,
			 "Start TIME of parsing + saving DATA in DB"
			 + ABSDateUtils.getLocalDateTimeUTC());

			 if (sourceActivity != null) {
                 setMessage(sourceActivity.getResources().getString(R.string.msgSavingData));
			 }

			 retObj = parseSOAPResponse(bodyIn);

			
			 RaLog.d(TAG,"End TIME of parsing + saving DATA in DB"+ ABSDateUtils.getLocalDateTimeUTC());

		} else if (envelope.bodyIn instanceof SoapFault) {
			SoapFault bodyIn = (SoapFault) envelope.bodyIn;
			throw new Exception(bodyIn.getMessage());
		}

		return retObj;
	}

	private MobileDeviceDataDTO parseSOAPResponse(final SoapObject response)
			throws Exception {
		
		// ORMLite commits only if the Callable completes; an exception from getDTOFromSoap or the
		// relinking rolls back the whole transaction and propagates out of this method.
		TransactionManager.callInTransaction(DatabaseHelper
                .getInstance().getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                    	
                    	mobileDeviceDataDTO = MobileDeviceDataDTO
                				.getDTOFromSoap(response,
                						"downloadAllDataResponse", sourceActivity,
                						thisTaskInstance);
      	
                    	// The constant's code is the receiver of equals, so a null error code just
                    	// skips the relinking; the relinking runs only on CODE_OK and inside the
                    	// same transaction as getDTOFromSoap.
                    	if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(mobileDeviceDataDTO.getErrorCode())) {
                    		DatabaseHelper
                            	.getInstance().getWearerInventoryDBMgr()
                            	.postProcessUpdateLinkWearerInvAndInvLines();                    		
                    	}
                    	
                    	return null;
                    }
		});
		
		
		return mobileDeviceDataDTO;
	}

	@Override
	public void onStartProgress() {
		if (progressDialog != null)
			progressDialog.show();
	}

	@Override
	public void onStopProgress() {
		// A failing dismiss is caught and logged with the dialog's context, so it does not
		// propagate out of this callback.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				RaLog.e(TAG, "Error on onStartProgress"
						+ e.getMessage() + ((progressDialog.getContext() != null) ? progressDialog
						.getContext().toString() : "Context NULL"));
			}
		}
	}
}
