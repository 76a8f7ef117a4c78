// Stand-in for the host payroll framework's EOIndividu: a person, agent or user.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;

public class EOIndividu extends EOGenericRecord {

    public String identite() {
        return valueForKey("prenom") + " " + valueForKey("nomUsuel");
    }

    public EOAdresse adresseCourante() {
        return (EOAdresse)dernier("adresses");
    }

    public EORib ribCourant() {
        return (EORib)dernier("ribs");
    }

    private Object dernier(String relation) {
        NSArray objets = (NSArray)valueForKey(relation);
        return objets == null ? null : objets.objectAtIndex(objets.count() - 1);
    }
}
