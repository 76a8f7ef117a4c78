// Stand-in for the host payroll application's ResultatImport: the records read from an import file.
package univ.papaye.importer;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;

public class ResultatImport {

    private final NSMutableArray enregistrements = new NSMutableArray();
    private final NSMutableArray donneesValides = new NSMutableArray();

    public void ajouterEnregistrement(NSDictionary enregistrement, int numero, boolean valide) {
        enregistrements.addObject(enregistrement);
        if (valide)
            donneesValides.addObject(enregistrement.objectForKey("donnees"));
    }

    public int nbEnregistrements() {
        return enregistrements.count();
    }

    /** The "donnees" of each valid record, in the file's order. */
    public NSArray donneesValides() {
        return donneesValides;
    }
}
