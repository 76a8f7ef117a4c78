// Stand-in for WebObjects' EOGenericRecord: a record keeping its values by key.
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableDictionary;

public class EOGenericRecord {

    private final NSMutableDictionary valeurs = new NSMutableDictionary();
    EOEditingContext editingContext;

    public Object valueForKey(String cle) {
        return valeurs.objectForKey(cle);
    }

    /**
     * Any key is stored here; WebObjects' `EOGenericRecord` throws for a key its entity does not
     * define.
     */
    public void takeValueForKey(Object valeur, String cle) {
        valeurs.setObjectForKey(valeur, cle);
    }

    public void takeValuesFromDictionary(NSDictionary dictionnaire) {
        valeurs.putAll(dictionnaire);
    }

    public EOEditingContext editingContext() {
        return editingContext;
    }

    public String toString() {
        StringBuilder texte = new StringBuilder(getClass().getSimpleName()).append(" {");
        for (Object cle : valeurs.keySet()) {
            Object valeur = valeurs.objectForKey(cle);
            texte.append(" ").append(cle).append(" = ")
                .append(valeur instanceof EOGenericRecord ? valeur.getClass().getSimpleName() : valeur).append(";");
        }
        return texte.append(" }").toString();
    }
}
