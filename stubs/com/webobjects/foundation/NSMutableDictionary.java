// Stand-in for WebObjects' NSMutableDictionary: an NSDictionary that can be changed.
package com.webobjects.foundation;

public class NSMutableDictionary extends NSDictionary {

    public NSMutableDictionary() {
    }

    public NSMutableDictionary(int capacite) {
    }

    public NSMutableDictionary(NSDictionary dictionnaire) {
        putAll(dictionnaire);
    }

    public void setObjectForKey(Object valeur, Object cle) {
        put(cle, valeur);
    }

    public void removeObjectForKey(Object cle) {
        remove(cle);
    }
}
