// Stand-in for ksoap2's SoapObject (ksoap2-android is not served here): an element with attributes and
// named child properties (repeated names allowed, order kept).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
    private final String namespace, name;
    private final List<String> propNames = new ArrayList<>();
    private final List<Object> propValues = new ArrayList<>();
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public SoapObject() {
        this(null, null);
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    public String getPropertyName(int index) {
        return propNames.get(index);
    }

    public Object getProperty(int index) {
        return propValues.get(index);
    }

    public Object getProperty(String name) {
        int i = propNames.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return propValues.get(i);
    }

    public int getPropertyCount() {
        return propNames.size();
    }

    public boolean hasProperty(String name) {
        return propNames.contains(name);
    }

    /** The text of a text-only property, or "" when the property is missing or not text. */
    public String getPrimitivePropertySafelyAsString(String name) {
        int i = propNames.indexOf(name);
        return i >= 0 && propValues.get(i) instanceof SoapPrimitive ? propValues.get(i).toString() : "";
    }

    public SoapObject addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    /** Adds the attribute only when there is a value. */
    public SoapObject addAttributeIfValue(String name, Object value) {
        return value == null ? this : addAttribute(name, value);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public Object getAttribute(String name) {
        if (!attributes.containsKey(name)) throw new RuntimeException("illegal attribute: " + name);
        return attributes.get(name);
    }

    public String getAttributeAsString(String name) {
        return String.valueOf(getAttribute(name));
    }

    /** The attribute's text, or "" when it is missing. */
    public String getAttributeSafelyAsString(String name) {
        Object v = attributes.get(name);
        return v == null ? "" : v.toString();
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    /** Attribute names in the order added, for writing the element. */
    public Iterable<Map.Entry<String, Object>> attributeEntries() {
        return attributes.entrySet();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(name)).append(attributes).append('{');
        for (int i = 0; i < propNames.size(); i++) b.append(propNames.get(i)).append('=').append(propValues.get(i)).append("; ");
        return b.append('}').toString();
    }
}
