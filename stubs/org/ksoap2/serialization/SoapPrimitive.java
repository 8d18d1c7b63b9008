// Stand-in for ksoap2's SoapPrimitive (ksoap2-android is not served here): a text-only reply element.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String name, value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
