// Stand-in for WebObjects' NSMutableArray: an NSArray that can grow.
package com.webobjects.foundation;

public class NSMutableArray extends NSArray {

    public void addObject(Object objet) {
        add(objet);
    }
}
