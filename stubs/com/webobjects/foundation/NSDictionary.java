// Stand-in for WebObjects' NSDictionary: values by key, kept in insertion order.
package com.webobjects.foundation;

import java.util.LinkedHashMap;

public class NSDictionary extends LinkedHashMap<Object, Object> {

    public Object objectForKey(Object cle) {
        return get(cle);
    }
}
