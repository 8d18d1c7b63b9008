/*
 * Uploads locally stored transactions to the SOAP web service. createRequest puts five identifying
 * arguments into a request and appends one nested object for each qualifying transaction read
 * through the database helper; the SoapObject it returns is the params that
 * performTaskInBackground sends in a SOAP 1.2 envelope with a ten-minute timeout. The reply is
 * reduced to the text of its uploadRouteDataResponse property, and a SOAP fault becomes an
 * exception. The progress hooks show and dismiss the inherited progressDialog only when it is not
 * null.
 */
package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;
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

public class UploadRouteDataWebService extends AbstractProgressableAsyncTask<SoapObject, String> {

	private static final String TAG = "UploadRouteDataWebService";

	public UploadRouteDataWebService(Context ctx, boolean showDialog) {
		super("uploadRouteData", ctx, showDialog);
	}

	/**
	 * The arguments are positional, arg1 to arg5 in this order, so swapping two of them changes
	 * what the service receives; any exception from the database lookup propagates out of this
	 * method.
	 */
	public SoapObject createRequest(String systemUserID, String customerID, String routeID, String stopID,
			String appVersion, long routeDtoId) throws Exception {
		// Uses the same namespace string that performTaskInBackground uses as the prefix of the
		// SOAP action.
		SoapObject request = new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);
		request.addProperty("arg1", systemUserID);
		request.addProperty("arg2", customerID);
		request.addProperty("arg3", routeID);
		request.addProperty("arg4", stopID);
		request.addProperty("arg5", appVersion);

		// 1. Load the transactions of the given route, or all ready to export when no route is given
		// 2. Send all those with a type > 0
		List<TransactionDTO> transactions = routeDtoId != -1
				? DatabaseHelper.getInstance().getTransactionDBManager().getAllTransactionsForRoute(routeDtoId, TransactionDBManager.ALL_TYPES,
						1)
				: DatabaseHelper.getInstance().getTransactionDBManager().getAllTransForRoutesReadyToExport();

		ListIterator<TransactionDTO> it = transactions.listIterator();

		// Each qualifying transaction is added as another property named arg6, so the request
		// holds one arg6 per transaction in list order; when none qualifies, no arg6 is sent at
		// all.
		while (it.hasNext()) {
			TransactionDTO transactionDTO = it.next();

			// Null entries and transactions whose type is null, zero or negative are skipped; e.g.
			// rows with types -1, 0 and 2 yield a single element, for the type 2 row.
			if (transactionDTO == null || transactionDTO.getType() == null || transactionDTO.getType().intValue() <= 0) {
				continue;
			}
			// Each attribute is written only when its source value is not null, so absent fields
			// are left out of the element rather than sent empty; e.g. a row with id 42, type 3
			// and nothing else becomes an element with just tID=42 and type=3.
			SoapObject transactionTO = new SoapObject();
			if (transactionDTO.getId() != null) {
				transactionTO.addAttribute("tID", transactionDTO.getId());
			}
			if (transactionDTO.getMobileDeviceData() != null) {
				transactionTO.addAttribute("mID", transactionDTO.getMobileDeviceData().getId());
			}
			// Linked objects contribute their own id (rdID, sdID, ivdID, ildID) beside the plain
			// ID fields (rID, sID, ivID, ilID), so both forms can appear for one transaction.
			if (transactionDTO.getRouteDto() != null) {
				transactionTO.addAttribute("rdID", transactionDTO.getRouteDto().getId());
			}
			if (transactionDTO.getRouteID() != null) {
				transactionTO.addAttribute("rID", transactionDTO.getRouteID());
			}
			if (transactionDTO.getStopDto() != null) {
				transactionTO.addAttribute("sdID", transactionDTO.getStopDto().getId());
			}
			if (transactionDTO.getStopID() != null) {
				transactionTO.addAttribute("sID", transactionDTO.getStopID());
			}
			if (transactionDTO.getCustomerID() != null) {
				transactionTO.addAttribute("cID", transactionDTO.getCustomerID());
			}
			if (transactionDTO.getType() != null) {
				transactionTO.addAttribute("type", transactionDTO.getType());
			}
			if (transactionDTO.getCreationTimestamp() != null) {
				transactionTO.addAttribute("cs", transactionDTO.getCreationTimestamp());
			}
			if (transactionDTO.getSystemUserID() != null) {
				transactionTO.addAttribute("suID", transactionDTO.getSystemUserID());
			}
			if (transactionDTO.getExportedTimestamp() != null) {
				transactionTO.addAttribute("et", transactionDTO.getExportedTimestamp());
			}
			if (transactionDTO.getInvoiceDTO() != null) {
				transactionTO.addAttribute("ivdID", transactionDTO.getInvoiceDTO().getId());
			}
			if (transactionDTO.getInvoiceID() != null) {
				transactionTO.addAttribute("ivID", transactionDTO.getInvoiceID());
			}
			if (transactionDTO.getInvoiceLineDTO() != null) {
				transactionTO.addAttribute("ildID", transactionDTO.getInvoiceLineDTO().getId());
			}
			if (transactionDTO.getInvoiceLineID() != null) {
				transactionTO.addAttribute("ilID", transactionDTO.getInvoiceLineID());
			}
			// Unlike the other linked objects, the reason code is read with getReasonCodeID rather
			// than getId.
			if (transactionDTO.getReasonCodeDTO() != null) {
				transactionTO.addAttribute("rcID", transactionDTO.getReasonCodeDTO().getReasonCodeID());
			}
			if (transactionDTO.getWearerID() != null) {
				transactionTO.addAttribute("wID", transactionDTO.getWearerID());
			}
			if (transactionDTO.getWearerInvID() != null) {
				transactionTO.addAttribute("wiID", transactionDTO.getWearerInvID());
			}
			if (transactionDTO.getLongDate1() != null) {
				transactionTO.addAttribute("ld1", transactionDTO.getLongDate1());
			}
			if (transactionDTO.getLongDate2() != null) {
				transactionTO.addAttribute("ld2", transactionDTO.getLongDate2());
			}
			if (transactionDTO.getLongDate3() != null) {
				transactionTO.addAttribute("ld3", transactionDTO.getLongDate3());
			}
			if (transactionDTO.getLongDate4() != null) {
				transactionTO.addAttribute("ld4", transactionDTO.getLongDate4());
			}
			if (transactionDTO.getLongDate5() != null) {
				transactionTO.addAttribute("ld5", transactionDTO.getLongDate5());
			}
			if (transactionDTO.getString1() != null) {
				// The ten string fields go through addAttributeIfValue instead of addAttribute, as
				// do the encoded images below.
				transactionTO.addAttributeIfValue("s1", transactionDTO.getString1());
			}
			if (transactionDTO.getString2() != null) {
				transactionTO.addAttributeIfValue("s2", transactionDTO.getString2());
			}
			if (transactionDTO.getString3() != null) {
				transactionTO.addAttributeIfValue("s3", transactionDTO.getString3());
			}
			if (transactionDTO.getString4() != null) {
				transactionTO.addAttributeIfValue("s4", transactionDTO.getString4());
			}
			if (transactionDTO.getString5() != null) {
				transactionTO.addAttributeIfValue("s5", transactionDTO.getString5());
			}
			if (transactionDTO.getString6() != null) {
				transactionTO.addAttributeIfValue("s6", transactionDTO.getString6());
			}
			if (transactionDTO.getString7() != null) {
				transactionTO.addAttributeIfValue("s7", transactionDTO.getString7());
			}
			if (transactionDTO.getString8() != null) {
				transactionTO.addAttributeIfValue("s8", transactionDTO.getString8());
			}
			if (transactionDTO.getString9() != null) {
				transactionTO.addAttributeIfValue("s9", transactionDTO.getString9());
			}
			if (transactionDTO.getString10() != null) {
				transactionTO.addAttributeIfValue("s10", transactionDTO.getString10());
			}
			if (transactionDTO.getLong1() != null) {
				transactionTO.addAttribute("l1", transactionDTO.getLong1());
			}
			if (transactionDTO.getLong2() != null) {
				transactionTO.addAttribute("l2", transactionDTO.getLong2());
			}
			if (transactionDTO.getLong3() != null) {
				transactionTO.addAttribute("l3", transactionDTO.getLong3());
			}
			if (transactionDTO.getLong4() != null) {
				transactionTO.addAttribute("l4", transactionDTO.getLong4());
			}
			if (transactionDTO.getLong5() != null) {
				transactionTO.addAttribute("l5", transactionDTO.getLong5());
			}
			if (transactionDTO.getLong6() != null) {
				transactionTO.addAttribute("l6", transactionDTO.getLong6());
			}
			if (transactionDTO.getLong7() != null) {
				transactionTO.addAttribute("l7", transactionDTO.getLong7());
			}
			if (transactionDTO.getLong8() != null) {
				transactionTO.addAttribute("l8", transactionDTO.getLong8());
			}
			if (transactionDTO.getLong9() != null) {
				transactionTO.addAttribute("l9", transactionDTO.getLong9());
			}
			if (transactionDTO.getLong10() != null) {
				transactionTO.addAttribute("l10", transactionDTO.getLong10());
			}
			if (transactionDTO.getLong11() != null) {
				transactionTO.addAttribute("l11", transactionDTO.getLong11());
			}
			if (transactionDTO.getLong12() != null) {
				transactionTO.addAttribute("l12", transactionDTO.getLong12());
			}
			if (transactionDTO.getLong13() != null) {
				transactionTO.addAttribute("l13", transactionDTO.getLong13());
			}
			if (transactionDTO.getLong14() != null) {
				transactionTO.addAttribute("l14", transactionDTO.getLong14());
			}
			if (transactionDTO.getLong15() != null) {
				transactionTO.addAttribute("l15", transactionDTO.getLong15());
			}
			if (transactionDTO.getLong16() != null) {
				transactionTO.addAttribute("l16", transactionDTO.getLong16());
			}
			if (transactionDTO.getDouble1() != null) {
				transactionTO.addAttribute("d1", transactionDTO.getDouble1());
			}
			if (transactionDTO.getDouble2() != null) {
				transactionTO.addAttribute("d2", transactionDTO.getDouble2());
			}
			if (transactionDTO.getDouble3() != null) {
				transactionTO.addAttribute("d3", transactionDTO.getDouble3());
			}
			if (transactionDTO.getDouble4() != null) {
				transactionTO.addAttribute("d4", transactionDTO.getDouble4());
			}
			if (transactionDTO.getDouble5() != null) {
				transactionTO.addAttribute("d5", transactionDTO.getDouble5());
			}
			if (transactionDTO.getDouble6() != null) {
				transactionTO.addAttribute("d6", transactionDTO.getDouble6());
			}
			if (transactionDTO.getDouble7() != null) {
				transactionTO.addAttribute("d7", transactionDTO.getDouble7());
			}
			if (transactionDTO.getDouble8() != null) {
				transactionTO.addAttribute("d8", transactionDTO.getDouble8());
			}
			if (transactionDTO.getDouble9() != null) {
				transactionTO.addAttribute("d9", transactionDTO.getDouble9());
			}
			if (transactionDTO.getDouble10() != null) {
				transactionTO.addAttribute("d10", transactionDTO.getDouble10());
			}
			if (transactionDTO.getDouble11() != null) {
				transactionTO.addAttribute("d11", transactionDTO.getDouble11());
			}
			if (transactionDTO.getDouble12() != null) {
				transactionTO.addAttribute("d12", transactionDTO.getDouble12());
			}
			if (transactionDTO.getDouble13() != null) {
				transactionTO.addAttribute("d13", transactionDTO.getDouble13());
			}
			if (transactionDTO.getDouble14() != null) {
				transactionTO.addAttribute("d14", transactionDTO.getDouble14());
			}
			if (transactionDTO.getDouble15() != null) {
				transactionTO.addAttribute("d15", transactionDTO.getDouble15());
			}
			if (transactionDTO.getDouble16() != null) {
				transactionTO.addAttribute("d16", transactionDTO.getDouble16());
			}
			if (transactionDTO.getDouble17() != null) {
				transactionTO.addAttribute("d17", transactionDTO.getDouble17());
			}
			if (transactionDTO.getDouble18() != null) {
				transactionTO.addAttribute("d18", transactionDTO.getDouble18());
			}
			// Byte arrays are sent only when they are not null and not empty, as Base64 text from
			// Utils.encodeBase64; an empty array is left out just like a null one.
			if (transactionDTO.getImageSignature() != null && transactionDTO.getImageSignature().length > 0) {
				transactionTO.addAttributeIfValue("is", Utils.encodeBase64(transactionDTO.getImageSignature()));
			}
			if (transactionDTO.getImage1() != null && transactionDTO.getImage1().length > 0) {
				transactionTO.addAttributeIfValue("i1", Utils.encodeBase64(transactionDTO.getImage1()));
			}
			// The element is added only after all its attributes are set, under the same property
			// name on every pass.
			request.addProperty("arg6", transactionTO);
		}

		return request;
	}

	@Override
	protected String performTaskInBackground(SoapObject params) throws Exception {
		// generate SOAP 1.2 envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		envelope.setOutputSoapObject(params);
		// With implicitTypes true, ksoap2 leaves the xsi:type attributes off the serialized
		// values.
		envelope.implicitTypes = true;
		// 600 * 1000 = 600000 ms; debug on fills requestDump and responseDump, which are logged
		// after the call and hold the Base64 image text when images are attached.
		HttpTransportSE httpTransport = new HttpTransportSE(RouteAssistantApp.getWSDL_URL(), 600 * 1000);
		httpTransport.debug = true;

		// send request to the web service, retrying once on a dropped connection
		RaLog.d(TAG, "Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeLong());
		// A dropped connection seen as EOFException or SocketException gets exactly one more call
		// with the same envelope; a second failure, or any other exception, leaves this method.
		try {
			httpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
		} catch (EOFException | SocketException e) {
			httpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
		}

		// When a retry happens, the start and end timestamps span both attempts.
		RaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + ABSDateUtils.getLocalDateTimeLong());

		RaLog.d(TAG, "HTTP REQUEST:\n" + httpTransport.requestDump);
		RaLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump);

		String result = null;

		// If bodyIn is neither a SoapObject nor a SoapFault, the method returns null.
		if (envelope.bodyIn instanceof SoapObject) {
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			RaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong());
			result = parseSOAPResponse(bodyIn);
			RaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong());

		} else if (envelope.bodyIn instanceof SoapFault) {
			SoapFault fault = (SoapFault) envelope.bodyIn;
			throw new Exception(fault.getMessage());
		}

		return result;
	}

	private String parseSOAPResponse(SoapObject so) throws Exception {
		String responseTag = "uploadRouteDataResponse";
		// Returns the property's toString text when the tag is present, otherwise an empty string,
		// so a missing response tag is not treated as an error here.
		return so.hasProperty(responseTag) ? so.getProperty(responseTag).toString() : "";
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
				// A failure in dismiss is logged with the dialog's context description, or Context
				// NULL, and is not rethrown.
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
