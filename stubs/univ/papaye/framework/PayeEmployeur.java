// Stand-in for the host payroll framework's PayeEmployeur: an individual's employer.
package univ.papaye.framework;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

public class PayeEmployeur extends EOGenericRecord {

    public static NSArray rechercherEmployeurs(EOIndividu individu, EOEditingContext editingContext) {
        NSMutableArray employeurs = new NSMutableArray();
        for (Object objet : editingContext.registeredObjects())
            if (objet instanceof PayeEmployeur && ((PayeEmployeur)objet).valueForKey("individu") == individu)
                employeurs.addObject(objet);
        return employeurs;
    }
}
