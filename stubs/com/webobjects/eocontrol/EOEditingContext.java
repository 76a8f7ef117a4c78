// Stand-in for WebObjects' EOEditingContext: the records of an import, held in memory.
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

import java.util.LinkedHashMap;
import java.util.Map;

public class EOEditingContext {

    private final LinkedHashMap<EOGlobalID, EOGenericRecord> objets = new LinkedHashMap<>();

    public void insertObject(EOGenericRecord objet) {
        objet.editingContext = this;
        objets.put(new EOGlobalID(), objet);
    }

    /**
     * Records come back in insertion order here; WebObjects' `EOEditingContext` promises no order.
     */
    public NSArray registeredObjects() {
        NSMutableArray resultat = new NSMutableArray();
        resultat.addAll(objets.values());
        return resultat;
    }

    public EOGlobalID globalIDForObject(EOGenericRecord objet) {
        for (Map.Entry<EOGlobalID, EOGenericRecord> entree : objets.entrySet())
            if (entree.getValue() == objet)
                return entree.getKey();
        return null;
    }

    public EOGenericRecord faultForGlobalID(EOGlobalID globalID, EOEditingContext editingContext) {
        return editingContext.objets.get(globalID);
    }
}
