/*
 * Sends a SOAP request that loads a material or carry unit as an extra unit and parses the reply,
 * running the call in the background through AbstractProgressableAsyncTask. createRequest builds
 * the request from the app version, the current credentials, the plant and device codes, the id
 * code and the reason id. performTaskInBackground posts it in a SOAP 1.2 envelope, retries once on
 * a dropped connection and turns a SOAP fault into an exception. onStartProgress and
 * onStopProgress show and dismiss the progress dialog when one exists.
 */
package abs.ra.webservices.soap;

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

public class LoadMatCarryUnitAsExtraUnitWebService extends AbstractProgressableAsyncTask<SoapObject, LoadMatCarryUnitAsExtraUnitResponse> {

    private static final String TAG = LoadMatCarryUnitAsExtraUnitWebService.class.getName();

    /**
     * The name passed to super becomes wsMethodName, which names both the request element and the
     * SOAP action appended to the namespace.
     */
    LoadMatCarryUnitAsExtraUnitWebService(Context ctx, boolean showProgressDialog) {
        super("loadMatCarryUnitAsExtraUnit", ctx, showProgressDialog);
    }

    /**
     * Creates a set proprieties request for a web service.
     * @param appVersion application version
     * @param idCode string carry unit id or material base unit id
     * @param reasonCodeID reason id
     * @return request SoapObject
     */
    public SoapObject createRequest(String appVersion, String idCode, long reasonCodeID){
        // Create request
        SoapObject request = new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);
        // Property which holds input parameters
        SoapObject inputParametersProperty = new SoapObject();

        // Every input goes as an attribute on one nested object, which is then added to the
        // request as the single property arg1.
        inputParametersProperty.addAttribute("AV", appVersion);
        inputParametersProperty.addAttribute("MU", RouteAssistantApp.getCurrentUserName());
        inputParametersProperty.addAttribute("PW", RouteAssistantApp.getCurrentPassword());
        inputParametersProperty.addAttribute("PC", RouteAssistantApp.getDevicePreferences().getPlantCode());
        inputParametersProperty.addAttribute("MC", RouteAssistantApp.getDevicePreferences().getPdaCode());

        inputParametersProperty.addAttribute("IDC", idCode);
        // reasonCodeID is added as a long, not converted to a string.
        inputParametersProperty.addAttribute("RCID", reasonCodeID);

        request.addProperty("arg1", inputParametersProperty);
        return request;
    }

    @Override
    protected LoadMatCarryUnitAsExtraUnitResponse performTaskInBackground(SoapObject request) throws Exception {

        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;
        // The timeout is 600000 ms, which is ten minutes. debug = true keeps responseDump filled
        // so it can be logged after the call.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(RouteAssistantApp.getWSDL_URL(), 600000);
        androidHttpTransport.debug = true;

        // First call
        RaLog.d(TAG, "Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeLong() );
        // Retries exactly once, and only for EOFException or SocketException; a second failure or
        // any other exception propagates out of the method.
        try {
            androidHttpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        } catch (EOFException | SocketException exception) {
            // Try to call again web service if transfer is unstable
            androidHttpTransport.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        }
        // Finish calling
        RaLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + ABSDateUtils.getLocalDateTimeLong() );
        // DEBUG
        RaLog.d(TAG, "HTTP RESPONSE:\n" + androidHttpTransport.responseDump);
        // DEBUG

        final Object response = envelope.bodyIn;
        // Stays null when the body is neither a SoapObject nor a SoapFault.
        LoadMatCarryUnitAsExtraUnitResponse loadMatCarryUnitAsExtraUnitResponse = null;

        if (envelope.bodyIn instanceof SoapObject) {
            final SoapObject responseBody = (SoapObject) response;
            RaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong() );

            loadMatCarryUnitAsExtraUnitResponse = parseSOAPResponse(responseBody);

            RaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong() );

        } else if (envelope.bodyIn instanceof SoapFault) {
            final SoapFault soapFault = (SoapFault) response;
            // The fault is rethrown as a plain Exception carrying only its message, so the caller
            // gets a failure instead of a null result.
            throw new Exception(soapFault.getMessage());
        }

        return loadMatCarryUnitAsExtraUnitResponse;
    }

    /**
     * Parse response
     * @param responseFromServer SoapObject
     * @return LoadMatCarryUnitAsExtraUnitResponse
     */
    private LoadMatCarryUnitAsExtraUnitResponse parseSOAPResponse(SoapObject responseFromServer){

        LoadMatCarryUnitAsExtraUnitResponse loadMatCarryUnitAsExtraUnitResponse = null;

        // Returns null rather than an empty object when the reply lacks the
        // loadMatCarryUnitAsExtraUnit property.
        if (responseFromServer.hasProperty("loadMatCarryUnitAsExtraUnit")) {
            loadMatCarryUnitAsExtraUnitResponse = LoadMatCarryUnitAsExtraUnitResponse.getDTOFromSoap(responseFromServer,
                    "loadMatCarryUnitAsExtraUnit");
        }
        return loadMatCarryUnitAsExtraUnitResponse;
    }

    @Override
    public void onStartProgress() {
        // The dialog can be null, so both progress hooks check it before use.
        if(materialProgressDialog != null) {
            materialProgressDialog.show();
        }
    }

    @Override
    public void onStopProgress() {
        if(materialProgressDialog != null) {
            // Any exception from dismiss is logged and swallowed, so stopping the progress display
            // never throws.
            try {
                materialProgressDialog.dismiss();
            }catch (Exception ex) {
                RaLog.e(TAG, ex);
            }
        }
    }
}
