/*
 * Turns the SOAP answer to a mat carry unit lookup into an object with getters only.
 * getDTOFromSoap takes the child property with the given name and copies each attribute, read by
 * its short key through the Utils safelyParse helpers, into its own field.
 */
package abs.ra.dao;

import org.ksoap2.serialization.SoapObject;

import static abs.ra.util.Utils.safelyParseBooleanAttr;
import static abs.ra.util.Utils.safelyParseLongAttr;
import static abs.ra.util.Utils.safelyParseStringAttr;

/**
 * The answer of loadMatCarryUnitAsExtraUnit: the error code (OK or an ErrorCodesEnum code), the ID
 * code asked for and, when OK, the unit: its id, kind, description, route and active flag.
 */
public class LoadMatCarryUnitAsExtraUnitResponse {

    private String errorCode;
    private long id;
    private String idCode;
    private String kind;
    private String description;
    private long routeID;
    private boolean active;

    public static LoadMatCarryUnitAsExtraUnitResponse getDTOFromSoap(SoapObject soapObject, String name) {
        // Throws ClassCastException if the named property is not a SoapObject.
        SoapObject unit = (SoapObject) soapObject.getProperty(name);
        LoadMatCarryUnitAsExtraUnitResponse response = new LoadMatCarryUnitAsExtraUnitResponse();
        response.errorCode = safelyParseStringAttr(unit, "EC");
        // Every attribute is read whatever the error code, so callers must check getErrorCode
        // before relying on the id, route or other values.
        response.id = safelyParseLongAttr(unit, "ID");
        response.idCode = safelyParseStringAttr(unit, "IDC");
        response.kind = safelyParseStringAttr(unit, "KD");
        response.description = safelyParseStringAttr(unit, "DE");
        // RC carries the route here, as it does in DeliveryPointImagesSynchronizeResponse.
        response.routeID = safelyParseLongAttr(unit, "RC");
        response.active = safelyParseBooleanAttr(unit, "AC");
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public long getId() {
        return id;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getKind() {
        return kind;
    }

    public String getDescription() {
        return description;
    }

    public long getRouteID() {
        return routeID;
    }

    public boolean isActive() {
        return active;
    }
}
