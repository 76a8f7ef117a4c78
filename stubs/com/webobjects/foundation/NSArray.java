// Stand-in for WebObjects' NSArray: an ordered list of objects.
package com.webobjects.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Mutable here, unlike WebObjects' immutable `NSArray`.
 */
public class NSArray extends ArrayList<Object> {

    public NSArray() {
    }

    public NSArray(Object objet) {
        add(objet);
    }

    public Enumeration<Object> objectEnumerator() {
        return Collections.enumeration(this);
    }

    public Object objectAtIndex(int index) {
        return get(index);
    }

    public int count() {
        return size();
    }
}
