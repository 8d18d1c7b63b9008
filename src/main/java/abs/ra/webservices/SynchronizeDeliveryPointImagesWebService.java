/*
 * Sends the SOAP service the delivery point image IDs held for one route, or for all routes of the
 * current device, and parses its synchronization answer. createRequest reads those image IDs and,
 * for the all-routes case, the routes from the local database, then nests them as RCL and DIL
 * lists in one arg1 object beside the version, credential, plant and PDA attributes.
 * performTaskInBackground posts it as a SOAP 1.2 envelope, retries once on a dropped connection,
 * turns a SOAP fault into an exception and parses a normal body.
 */
package abs.ra.webservices;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.DeliveryPointImagesSynchronizeResponse;
import abs.ra.dao.RouteDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SynchronizeDeliveryPointImagesWebService
    extends AbstractProgressableAsyncTask<SoapObject, DeliveryPointImagesSynchronizeResponse> {

    private static final String TAG = SynchronizeDeliveryPointImagesWebService.class.getName();

    /**
     * Package-private, so only classes in abs.ra.webservices can create this task; the dialog flag
     * goes to the superclass.
     */
    SynchronizeDeliveryPointImagesWebService(Context source, boolean bShowProgressDialog) {
        super("synchronizeDeliveryPointImages", source, bShowProgressDialog);
    }

    /**
     * A routeID of -1 selects every route of the current mobile device; any other value is sent as
     * the only route.
     */
    public SoapObject createRequest(String appVersion, long routeID) {
        // prepare request
        SoapObject request =
            new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);

        // Queried with routeID exactly as given, so in the all-routes case -1 is also what
        // getCurrentDeliveryPointImageIDsForSync receives.
        List<Long> lstDeliveryPointImageIDs =
            DatabaseHelper.getInstance().getDeliveryPointImageDBManager()
                .getCurrentDeliveryPointImageIDsForSync(routeID);
        // arg1
        SoapObject arg1Object = new SoapObject();
        arg1Object.addAttribute("AV", appVersion);
        arg1Object.addAttribute("MU",
            RouteAssistantApp.getCurrentUserName());
        arg1Object.addAttribute("PW",
            RouteAssistantApp.getCurrentPassword());
        arg1Object.addAttribute("PC",
            RouteAssistantApp.getDevicePreferences().getPlantCode());
        arg1Object.addAttribute("MC",
            RouteAssistantApp.getDevicePreferences().getPdaCode());

        // RCL gets one RC child per route. Example: routeID -1 with stored routes whose original
        // IDs are 10 and 11 gives RC 10 and RC 11; routeID 42 gives a single RC 42.
        SoapObject arg1RouteIDList = new SoapObject();

        // for all routes
        if (routeID == -1) {
            List<RouteDTO> allRoutes =
                DatabaseHelper.getInstance().getRouteDbMgr()
                    .getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID());
            for (RouteDTO routeDTO : allRoutes) {
                // Sends each stored route's original route ID, which comes from the database
                // rather than from the routeID parameter.
                arg1RouteIDList.addProperty("RC", routeDTO.getOriginalRouteID());
            }
        } else // for selected route
        {
            arg1RouteIDList.addProperty("RC", routeID);
        }

        arg1Object.addProperty("RCL", arg1RouteIDList);

        // DIL is attached even when no image IDs were found, in which case it has no DI children.
        SoapObject arg1DeliveryPointImageIDList = new SoapObject();
        for (Long lDeliveryPointImageID : lstDeliveryPointImageIDs) {
            arg1DeliveryPointImageIDList.addProperty("DI", lDeliveryPointImageID);
        }

        arg1Object.addProperty("DIL", arg1DeliveryPointImageIDList);

        request.addProperty("arg1", arg1Object);

        return request;
    }

    @Override
    protected DeliveryPointImagesSynchronizeResponse performTaskInBackground(SoapObject request)
        throws Exception {
        SoapSerializationEnvelope envelope =
            new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;

        // Timeout is 600000 ms, ten minutes; debug is on so that responseDump holds the reply for
        // logging.
        HttpTransportSE androidHttpTransport =
            new HttpTransportSE(RouteAssistantApp.getWSDL_URL(),
                600000);

        androidHttpTransport.debug = true;

        RaLog.d(TAG, "Start TIME of web service CALL: " + ABSDateUtils.getLocalDateTimeLong());
        try {
            // An EOFException or SocketException triggers exactly one identical retry; an
            // exception from that retry propagates out of the task.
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

        DeliveryPointImagesSynchronizeResponse response = null;
        // A SoapObject body is parsed, a SoapFault is rethrown as a plain Exception carrying its
        // message, and any other body returns null.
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
     * When the body lacks the synchronizeDeliveryPointImages property this returns a newly
     * constructed empty response instead of null, unlike the carry-unit parser.
     */
    private DeliveryPointImagesSynchronizeResponse parseSOAPResponse(SoapObject body) {
        DeliveryPointImagesSynchronizeResponse dpisr =
            new DeliveryPointImagesSynchronizeResponse();
        if (body.hasProperty("synchronizeDeliveryPointImages")) {
            dpisr =
                DeliveryPointImagesSynchronizeResponse
                    .getDTOFromSoap(body, "synchronizeDeliveryPointImages");
        }
        return dpisr;
    }

    @Override
    public void onStartProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void onStopProgress() {
        // A failing dismiss is logged rather than thrown, so the task's outcome does not depend on
        // the dialog.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                RaLog.e(TAG, e);
            }
        }
    }
}
