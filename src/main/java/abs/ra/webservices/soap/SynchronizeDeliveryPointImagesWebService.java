/*
 * Sends delivery point image ids to a SOAP service for synchronization and parses the reply,
 * running in the background through AbstractProgressableAsyncTask. createRequest reads the image
 * ids to sync from the local database and adds route codes, either for a single route or for every
 * route of the current mobile device. performTaskInBackground posts the request in a SOAP 1.2
 * envelope, retries once on a dropped connection and throws on a SOAP fault. The progress hooks
 * show the dialog only while the requesting activity is not finishing, and they log any error from
 * dismissing it.
 */
package abs.ra.webservices.soap;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DeliveryPointImagesSynchronizeResponse;
import abs.ra.dao.RouteDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.app.Activity;
import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SynchronizeDeliveryPointImagesWebService extends AbstractProgressableAsyncTask<SoapObject, DeliveryPointImagesSynchronizeResponse>{

    private static final String TAG = SynchronizeDeliveryPointImagesWebService.class.getName();

    SynchronizeDeliveryPointImagesWebService(Context ctx, boolean showProgressDialog) {
        super("synchronizeDeliveryPointImages", ctx, showProgressDialog);
    }

    /**
     * A routeId of -1 selects all routes of the current mobile device. The same routeId also goes
     * to the image id query, so that query receives -1 as well.
     */
    public SoapObject createRequest(String appVersion, long routeId) {

        final SoapObject request = new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);
        // Read before the request is built; an empty list still produces an empty DIL element.
        final List<Long> deliveryPointImageIDsForSync = DatabaseHelper.getInstance().getDeliveryPointImageDBManager()
                .getCurrentDeliveryPointImageIDsForSync(routeId);

        // Property which holds input parameters
        SoapObject inputParametersProperty = new SoapObject();

        inputParametersProperty.addAttribute("AV", appVersion);
        inputParametersProperty.addAttribute("MU", RouteAssistantApp.getCurrentUserName());
        inputParametersProperty.addAttribute("PW", RouteAssistantApp.getCurrentPassword());

        inputParametersProperty.addAttribute("PC", RouteAssistantApp.getDevicePreferences().getPlantCode());
        inputParametersProperty.addAttribute("MC", RouteAssistantApp.getDevicePreferences().getPdaCode());

        SoapObject routeListSoap = new SoapObject();
        // With all routes, each route adds its original route id as one RC entry: routes whose
        // originals are 10 and 11 give RC=10 and RC=11. With a single route, routeId itself is
        // sent, not an original id.
        if(routeId == -1) {// for all routes
            List<RouteDTO> routeList = DatabaseHelper.getInstance().getRouteDbMgr()
                    .getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID());
            for (RouteDTO route : routeList) {
                long originalRouteID = route.getOriginalRouteID();
                routeListSoap.addProperty("RC", originalRouteID);
            }
        }else{
            routeListSoap.addProperty("RC", routeId);
        }
        // RCL and DIL are nested objects added as properties, while the scalar values above are
        // added as attributes.
        inputParametersProperty.addProperty("RCL", routeListSoap);

        SoapObject delPointImageIDList = new SoapObject();
        for(Long deliveryPointImageID : deliveryPointImageIDsForSync){
            delPointImageIDList.addProperty("DI", deliveryPointImageID);
        }
        inputParametersProperty.addProperty("DIL", delPointImageIDList);

        request.addProperty("arg1", inputParametersProperty);

        return request;
    }

    @Override
    protected DeliveryPointImagesSynchronizeResponse performTaskInBackground(SoapObject request) throws Exception {

        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;
        // The 600000 ms timeout is ten minutes; debug = true keeps responseDump available for the
        // log below.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(RouteAssistantApp.getWSDL_URL(), 600000);
        androidHttpTransport.debug = true;

        // First call
        RaLog.d(TAG, "Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeLong() );
        // Retries exactly once, and only for EOFException or SocketException; any other failure
        // propagates.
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
        DeliveryPointImagesSynchronizeResponse deliveryPointImagesSynchronizeResponse = null;

        if (envelope.bodyIn instanceof SoapObject) {
            final SoapObject responseBody = (SoapObject) response;
            RaLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong() );

            deliveryPointImagesSynchronizeResponse = parseSOAPResponse(responseBody);

            RaLog.d(TAG, "End TIME of parsing + saving DATA in DB" + ABSDateUtils.getLocalDateTimeLong() );

        } else if (envelope.bodyIn instanceof SoapFault) {
            final SoapFault soapFault = (SoapFault) response;
            // The fault is rethrown with only its message.
            throw new Exception(soapFault.getMessage());
        }

        return deliveryPointImagesSynchronizeResponse;
    }

    private DeliveryPointImagesSynchronizeResponse parseSOAPResponse(SoapObject responseFromServer){

        // Starts as an empty response, so a reply without the synchronizeDeliveryPointImages
        // property returns an empty object rather than null.
        DeliveryPointImagesSynchronizeResponse deliveryPointImagesSynchronizeResponse = new DeliveryPointImagesSynchronizeResponse();

        if (responseFromServer.hasProperty("synchronizeDeliveryPointImages")) {
            deliveryPointImagesSynchronizeResponse = DeliveryPointImagesSynchronizeResponse.
                    getDTOFromSoap(responseFromServer, "synchronizeDeliveryPointImages");
        }
        return deliveryPointImagesSynchronizeResponse;
    }

    @Override
    public void onStartProgress() {
        if(materialProgressDialog != null) {
            // requesterContext must be an Activity here; the dialog is skipped while that activity
            // is finishing.
            final Activity activity = (Activity) requesterContext;
            if( !activity.isFinishing()){
                materialProgressDialog.show();
            }
        }
    }

    @Override
    public void onStopProgress() {
        if(materialProgressDialog != null) {
            try {
                // Any exception from dismiss is logged and swallowed, so stopping the progress
                // display never throws.
                materialProgressDialog.dismiss();
            }catch (Exception ex) {
                RaLog.e(TAG, ex);
            }
        }
    }
}
