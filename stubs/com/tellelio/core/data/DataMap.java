// Stand-in for the framework's DataMap: a step's configuration or data, by element name.
package com.tellelio.core.data;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> {

    public String getElementValue(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
