/*
 * Calls the loadMatCarryUnitAsExtraUnit SOAP operation for one container and route and parses its
 * answer. createRequest wraps every value in a single arg1 object: app version, the current user's
 * name and password from RouteAssistantApp, plant and PDA codes from device preferences, the
 * container ID and the route ID. performTaskInBackground posts it as a SOAP 1.2 envelope, retries
 * once on a dropped connection and returns the parsed response. A SOAP fault becomes an exception,
 * and a body without the expected property yields null.
 */
package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.LoadMatCarryUnitAsExtraUnitResponse;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoadMatCarryUnitAsExtraUnitWebService
    extends AbstractProgressableAsyncTask<SoapObject, LoadMatCarryUnitAsExtraUnitResponse> {

    private static final String TAG = LoadMatCarryUnitAsExtraUnitWebService.class.getName();

    /**
     * Package-private, so only classes in abs.ra.webservices can create this task; the dialog flag
     * goes to the superclass, and the progress callbacks below tolerate a null progressDialog.
     */
    LoadMatCarryUnitAsExtraUnitWebService(Context source, boolean bShowProgressDialog) {
        super("loadMatCarryUnitAsExtraUnit", source, bShowProgressDialog);
    }

    public SoapObject createRequest(String appVersion, String containerID, long routeID) {
        SoapObject request =
            new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);

        // arg1
        SoapObject arg1Object = new SoapObject();
        // Each value is an XML attribute of the one arg1 element rather than a separate argument,
        // so the service reads them by these short attribute names.
        arg1Object.addAttribute("AV", appVersion);
        arg1Object.addAttribute("MU",
            RouteAssistantApp.getCurrentUserName());
        arg1Object.addAttribute("PW",
            RouteAssistantApp.getCurrentPassword());
        arg1Object.addAttribute("PC",
            RouteAssistantApp.getDevicePreferences().getPlantCode());
        arg1Object.addAttribute("MC",
            RouteAssistantApp.getDevicePreferences().getPdaCode());
        arg1Object.addAttribute("IDC", containerID);
        arg1Object.addAttribute("RCID", routeID);

        request.addProperty("arg1", arg1Object);

        return request;
    }

    @Override
    protected LoadMatCarryUnitAsExtraUnitResponse performTaskInBackground(SoapObject request)
        throws Exception {
        SoapSerializationEnvelope envelope =
            new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        // Timeout is 600000 ms, ten minutes; debug is switched on so that responseDump is filled
        // for the response log.
        HttpTransportSE androidHttpTransport =
            new HttpTransportSE(RouteAssistantApp.getWSDL_URL(),
                600000);

        androidHttpTransport.debug = true;

        RaLog.d(TAG, "Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeLong());
        try {
            // An EOFException or SocketException triggers exactly one identical second call; a
            // failure of that second call propagates out of the task.
            androidHttpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        } catch (EOFException e) {
            //on issue with not enough data came back, just redo this call again
            androidHttpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);

        } catch (SocketException e) {
            //on issue with not enough data came back, just redo this call again
            androidHttpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        }

        RaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + ABSDateUtils.getLocalDateTimeLong());

        // the request dump carries the user's password, so only the response is logged
        RaLog.d(TAG, "HTTP RESPONSE:\n" + androidHttpTransport.responseDump);

        LoadMatCarryUnitAsExtraUnitResponse response = null;
        // A SoapObject body is parsed, a SoapFault is rethrown as a plain Exception carrying its
        // message, and any other body leaves the result null.
        if (envelope.bodyIn instanceof SoapObject) {
            SoapObject bodyIn = (SoapObject) envelope.bodyIn;

            RaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong());
            response = parseSOAPResponse(bodyIn);
            RaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong());
        } else if (envelope.bodyIn instanceof SoapFault) {
            SoapFault bodyIn = (SoapFault) envelope.bodyIn;
            throw new Exception(bodyIn.getMessage());
        }
        return response;
    }

    /**
     * The property looked up carries the operation name itself; when the body lacks it this
     * returns null, so callers get null even on a non-fault reply.
     */
    private LoadMatCarryUnitAsExtraUnitResponse parseSOAPResponse(SoapObject body) {
        LoadMatCarryUnitAsExtraUnitResponse dto = null;
        if (body.hasProperty("loadMatCarryUnitAsExtraUnit")) {
            dto = LoadMatCarryUnitAsExtraUnitResponse.getDTOFromSoap(body, "loadMatCarryUnitAsExtraUnit");
        }
        return dto;
    }

    @Override
    public void onStartProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void onStopProgress() {
        // A failing dismiss is logged, not thrown, so stopping progress never ends the task with
        // an error.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                RaLog.e(TAG, e);
            }
        }
    }
}
