/*
 * Tells the SOAP service which downloaded routes to mark as exported and returns the service's
 * reply as text. createRequest sends app version, device, user, password and plant as arg1 to
 * arg5, then a repeated arg6 element for each route. performTaskInBackground posts the request as
 * a SOAP 1.2 envelope, retries once on a dropped connection and turns a SOAP fault into an
 * exception. The reply is the string form of the markRoutesAsExportedToPDAResponse property, or
 * empty when that property is absent.
 */
package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDownloadedDTO;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;
import java.util.ListIterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MarkRoutesAsExportedWebService extends AbstractProgressableAsyncTask<SoapObject, String>{
	private static final String TAG = "MarkRoutesAsExportedWebService";
	
	public MarkRoutesAsExportedWebService(Context source) {
		super("markRoutesAsExportedToPDA", source);
	}
	
	public SoapObject createRequest(String appVersion, String deviceID, String userID, String password, String plantID, List<RouteDownloadedDTO> listRouteDownloadedDTO) throws Exception {
		
		SoapObject request = new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);
		//arg1
		request.addProperty("arg1", appVersion);
		//arg2
		request.addProperty("arg2", deviceID);
		//arg3
		request.addProperty("arg3", userID);
		//arg4
		request.addProperty("arg4", password);
		//arg5
		request.addProperty("arg5", plantID);
		//arg6
		ListIterator<RouteDownloadedDTO> it = listRouteDownloadedDTO.listIterator();
		// Null entries are skipped, but a route with a null ID still adds an arg6 element with no
		// rID. Example: routes with IDs 5, null and 7 give three arg6 elements, the middle one
		// empty; an empty list gives none.
		while (it.hasNext()) {
			RouteDownloadedDTO routeDownloaded = it.next();
			if (routeDownloaded != null) {
				SoapObject arg6 = new SoapObject();
				if (routeDownloaded.getRouteID() != null)
					arg6.addAttribute("rID", routeDownloaded.getRouteID());
				request.addProperty("arg6", arg6);
			}
		}
		return request;	
	}

	@Override
	protected String performTaskInBackground(SoapObject object)
			throws Exception {
		
		String retObj = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER12);
		envelope.setOutputSoapObject(object);
		envelope.implicitTypes = true;

		// Timeout is 600000 ms, ten minutes; debug is on so that responseDump holds the reply for
		// logging.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(RouteAssistantApp.getWSDL_URL(), 600000);
		androidHttpTransport.debug = true;
		

		 RaLog.d(TAG, "Start TIME of web service CALL: "+
		 ABSDateUtils.getLocalDateTimeLong());
		try {				
		  // An EOFException or SocketException triggers one identical retry; an exception from the
		  // retry propagates out of the task.
		  androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);
		}catch(EOFException e)
		{
			//on issue with not enough data came back, just redo this call again
			androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);

		} catch (SocketException e) {
			// on issue with not enough data came back, just redo this call
			// again
			androidHttpTransport.call("http://absws4mobile.webservices.absgroup/"
					+ wsMethodName, envelope);
		}

		RaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: "+
		ABSDateUtils.getLocalDateTimeLong());

		 // the request dump carries the user's password, so only the response is logged
		 RaLog.d(TAG, "HTTP RESPONSE:\n"+ androidHttpTransport.responseDump);

		// A fault is rethrown as an Exception; a body that is neither object nor fault returns
		// null, which differs from the empty string returned when the property is merely missing.
		if (envelope.bodyIn instanceof SoapObject) 
		{
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			 RaLog.d(TAG, "Start TIME of parsing + saving DATA in DB"
			 +ABSDateUtils.getLocalDateTimeLong());				
			retObj = parseSOAPResponse(bodyIn);
			 RaLog.d(TAG, "End TIME of parsing + saving DATA in DB"+
			 ABSDateUtils.getLocalDateTimeLong());

		}else if (envelope.bodyIn instanceof SoapFault) 
		{
			SoapFault bodyIn = (SoapFault) envelope.bodyIn;
			throw new Exception (bodyIn.getMessage());
		}
		return retObj;
	}
	
	/**
	 * Starts from an empty string, so a reply without the expected property gives "" rather than
	 * null.
	 */
	private String parseSOAPResponse(SoapObject body) throws Exception{
		String result = "";
		if (body.hasProperty("markRoutesAsExportedToPDAResponse")) {
			result = body.getProperty("markRoutesAsExportedToPDAResponse").toString();
		}
		return result;
	}

	@Override
	public void onStartProgress() {
		if (progressDialog!= null)
			progressDialog.show();		
	}

	@Override
	public void onStopProgress() {
		// A failing dismiss is caught and logged together with the dialog's context instead of
		// propagating.
		if (progressDialog != null) 
		{
			try
			{
				progressDialog.dismiss();
			}catch (Exception e) {
				RaLog.e(TAG, "Error on onStartProgress"+ e.getMessage()+ ((progressDialog.getContext() != null) ? progressDialog.getContext().toString() : "Context NULL"));
			}
		}		
		
	}
	
}
