// Stand-in for ksoap2's HttpTransportSE (ksoap2-android is not served here): writes the envelope's
// SoapObject as SOAP XML, POSTs it with HttpURLConnection and parses the reply into envelope.bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a SOAP 1.1 or 1.2 request from the envelope's outgoing SoapObject, POSTs it with
 * HttpURLConnection, and parses the reply into envelope.bodyIn. The reply becomes a SoapFault, or
 * a tree of SoapObjects with text-only leaves as SoapPrimitives. requestDump and responseDump are
 * filled only while debug is set.
 */
public class HttpTransportSE {
    public boolean debug;
    public String requestDump, responseDump;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Sends the request; a connection failure or an HTTP error without a SOAP Fault throws IOException. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        boolean v12 = envelope.version == SoapEnvelope.VER12;
        String ns = v12 ? SoapEnvelope.ENV12 : SoapEnvelope.ENV11;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ns).append("\"><v:Header/><v:Body>");
        SoapObject out = (SoapObject) envelope.bodyOut;
        xml.append("<n0:").append(out.getName()).append(" xmlns:n0=\"").append(esc(out.getNamespace())).append('"');
        writeContent(xml, out);
        xml.append("</n0:").append(out.getName()).append("></v:Body></v:Envelope>");
        String request = xml.toString();
        if (debug) requestDump = request;

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (v12) {
            c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        } else {
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(request.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        String reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (in != null) in.close();
        if (debug) responseDump = reply;
        envelope.bodyIn = parse(reply, status);
    }

    /**
     * Values are written with no xsi:type attributes whatever envelope.implicitTypes holds, unlike
     * ksoap2, which adds them when implicitTypes is false.
     */
    private static void writeContent(StringBuilder xml, SoapObject so) {
        for (Map.Entry<String, Object> a : so.attributeEntries()) {
            if (a.getValue() != null) xml.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue().toString())).append('"');
        }
        xml.append('>');
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String name = so.getPropertyName(i);
            Object v = so.getProperty(i);
            xml.append('<').append(name);
            if (v instanceof SoapObject) {
                writeContent(xml, (SoapObject) v);
            } else {
                xml.append('>').append(v == null ? "" : esc(v.toString()));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static Object parse(String reply, int status) throws IOException {
        Element body = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
            body = firstChild(doc.getDocumentElement(), "Body");
        } catch (Exception e) {
            // A reply that is not well-formed XML, with a status below 400, surfaces here as an
            // IOException, whereas ksoap2 reports such parse failures as XmlPullParserException.
            if (status < 400) throw new IOException("Reply is not SOAP XML: " + e.getMessage(), e);
        }
        Element first = body == null ? null : firstChild(body, null);
        if (first != null && "Fault".equals(first.getLocalName())) {
            String code = descendantText(first, "faultcode", "Value"), text = descendantText(first, "faultstring", "Text");
            return new SoapFault(code, text != null ? text : first.getTextContent());
        }
        if (status >= 400) throw new IOException("HTTP " + status + " from the SOAP service");
        if (first == null) throw new IOException("SOAP reply without a Body element");
        return toSoapObject(first);
    }

    /** Elements with child elements or attributes become SoapObjects, text-only ones SoapPrimitives. */
    private static Object toValue(Element e) {
        boolean text = firstChild(e, null) == null && e.getAttributes().getLength() == 0 && !e.getTextContent().isEmpty();
        return text ? new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent()) : toSoapObject(e);
    }

    private static SoapObject toSoapObject(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) so.addAttribute(a.getLocalName(), a.getNodeValue());
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) so.addProperty(n.getLocalName(), toValue((Element) n));
        }
        return so;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String descendantText(Element e, String name, String otherName) {
        for (String n : new String[] {name, otherName}) {
            NodeList l = e.getElementsByTagNameNS("*", n);
            if (l.getLength() > 0) return l.item(0).getTextContent().trim();
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
