/*
 * Checks that the SOAP web service can be reached. createRequest builds an empty request named by
 * the inherited wsMethodName, and performTaskInBackground sends it in a SOAP 1.2 envelope and
 * turns the reply into a response code string. The progress hooks show and dismiss the inherited
 * progressDialog only when it is not null.
 */
package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TestConnectionWebService extends AbstractProgressableAsyncTask<SoapObject, String> {

	private static final String TAG = "TestConnectionWebService";

	public TestConnectionWebService(Context ctx) {
		super("testConnection", ctx);
	}

	@Override
	public SoapObject createRequest() {
		// The request carries no properties; only the namespace and the method name identify the
		// operation.
		SoapObject request = new SoapObject(
				"http://absws4mobile.webservices.absgroup/", wsMethodName);
		return request;
	}

	@Override
	protected String performTaskInBackground(SoapObject params) throws Exception {
		// generate SOAP 1.2 envelope

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envelope.setOutputSoapObject(params);

		// The timeout is 10000 ms, ten seconds; debug on keeps requestDump and responseDump filled
		// for the logs below.
		HttpTransportSE httpTransport = new HttpTransportSE(
				RouteAssistantApp.getWSDL_URL(), 10000);
		httpTransport.debug = true;

		// send request to the web service, retrying once on a dropped connection
		try {
			httpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
		} catch (EOFException | SocketException e) {
			httpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
		}

		RaLog.d(TAG, "HTTP REQUEST:\n" + httpTransport.requestDump);
		RaLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump);

		String result = null;

		// A fault body becomes a plain Exception carrying the fault message, and any other body
		// type leaves result null.
		if (envelope.bodyIn instanceof SoapObject) {
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;

			result = parseSOAPResponse(bodyIn);

		} else if (envelope.bodyIn instanceof SoapFault) {
			SoapFault fault = (SoapFault) envelope.bodyIn;
			throw new Exception(fault.getMessage());

		}

		return result;
	}

	private String parseSOAPResponse(SoapObject so) throws Exception {
		// Starts from the OK code, so a reply without a testConnectionResponse property still
		// counts as success.
		String responseCode = ErrorCodesEnum.CODE_OK.getErrorCode();
		String responseTag = "testConnectionResponse";

		if (so.hasProperty(responseTag)) {
			// the WS returned its own response code
			responseCode = so.getPrimitivePropertySafelyAsString(responseTag);
		}

		return responseCode;

	}

	@Override
	public void onStartProgress() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void onStopProgress() {
		if (progressDialog != null) {
			try {
				// A failure in dismiss is logged with the dialog's context, or Context NULL, and
				// is not rethrown.
				progressDialog.dismiss();
			} catch (Exception e) {
				RaLog.e(TAG,
						"Error on onStartProgress" + e.getMessage()
								+ (progressDialog.getContext() != null ? progressDialog.getContext().toString()
										: "Context NULL"));
			}
		}
	}

}
