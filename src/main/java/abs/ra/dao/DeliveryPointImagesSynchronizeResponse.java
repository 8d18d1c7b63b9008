package abs.ra.dao;

import abs.ra.db.DatabaseHelper;
import abs.ra.webservices.ErrorCodesEnum;

import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import static abs.ra.util.Utils.isEmptyString;
import static abs.ra.util.Utils.safelyParseLongAttr;
import static abs.ra.util.Utils.safelyParseStringAttr;

/**
 * The answer of synchronizeDeliveryPointImages: the error code and the images the server holds for
 * the routes asked for, with their bytes (Base64 in IM) only where the device did not hold the image.
 */
public class DeliveryPointImagesSynchronizeResponse {

    private String errorCode;
    private List<DeliveryPointImageDTO> deliveryPointImageList = new ArrayList<>();

    /**
     * Reads the answer and, when it is OK, applies the images to the DB route by route through
     * DeliveryPointImageDBManager.processSyncedImages.
     */
    public static DeliveryPointImagesSynchronizeResponse getDTOFromSoap(SoapObject soapObject, String name) {
        SoapObject answer = (SoapObject) soapObject.getProperty(name);
        DeliveryPointImagesSynchronizeResponse response = new DeliveryPointImagesSynchronizeResponse();
        response.errorCode = safelyParseStringAttr(answer, "EC");
        Map<Long, List<DeliveryPointImageDTO>> imagesByRoute = new LinkedHashMap<>();
        for (int i = 0; i < answer.getPropertyCount(); i++) {
            SoapObject dpi = (SoapObject) answer.getProperty(i);
            DeliveryPointImageDTO image = new DeliveryPointImageDTO();
            image.setDeliveryPointImageId(safelyParseLongAttr(dpi, "ID"));
            DeliveryPointDTO deliveryPoint = new DeliveryPointDTO(safelyParseLongAttr(dpi, "DP"));
            deliveryPoint.setCustomerID(safelyParseLongAttr(dpi, "CU"));
            image.setDeliveryPoint(deliveryPoint);
            image.setImageName(safelyParseStringAttr(dpi, "NA"));
            image.setDescription(safelyParseStringAttr(dpi, "DE"));
            String bytes = safelyParseStringAttr(dpi, "IM");
            if (!isEmptyString(bytes)) {
                image.setImage(Base64.decode(bytes, Base64.DEFAULT));
            }
            response.deliveryPointImageList.add(image);
            imagesByRoute.computeIfAbsent(safelyParseLongAttr(dpi, "RC"), r -> new ArrayList<>()).add(image);
        }
        if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(response.errorCode)) {
            imagesByRoute.forEach((route, images) -> DatabaseHelper.getInstance().getDeliveryPointImageDBManager().processSyncedImages(images, route));
        }
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<DeliveryPointImageDTO> getDeliveryPointImageList() {
        return deliveryPointImageList;
    }
}
