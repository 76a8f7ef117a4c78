// Stand-in for the host payroll application's ReglesValidation: the base validation rules of an import.
package univ.papaye.importer;

import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSDictionary;

public class ReglesValidation {

    /** The base rules: the entity's relations. Null when they all hold. */
    public static String validerEntite(String nomEntite, NSDictionary valeursAttributs) throws Exception {
        String resultat = validerRelations(nomEntite, valeursAttributs);
        return resultat.equals("") ? null : resultat;
    }

    /** One line for each relation of the entity that has no reference record, "" when none. */
    public static String validerRelations(String nomEntite, NSDictionary valeursAttributs) {
        String resultat = "";
        for (String attribut : ModeleDonnees.attributsPourEntite(nomEntite)) {
            String[] relation = ModeleDonnees.relation(attribut);
            Object valeur = valeursAttributs.objectForKey(attribut);
            if (relation != null && !(valeur instanceof EOGenericRecord))
                resultat = resultat + "Pas de " + relation[0] + " pour " + attribut + " = " + valeur + "\n";
        }
        return resultat;
    }
}
