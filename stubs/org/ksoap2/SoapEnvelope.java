// Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served here): the SOAP version and the two bodies.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public int version;
    /** The reply's first Body element: a SoapObject tree, or a SoapFault. */
    public Object bodyIn;
    /** The request written into the Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
