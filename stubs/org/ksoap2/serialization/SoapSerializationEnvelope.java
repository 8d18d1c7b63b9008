// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served here). No xsi types are
// ever written, so implicitTypes only records the caller's wish.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
