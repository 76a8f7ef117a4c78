// Stand-in for the host payroll application's DonneesImport: the entities of one line, checked by the site's rules.
package univ.papaye.importer;

import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;
import com.webobjects.foundation.NSTimestamp;

import java.text.SimpleDateFormat;

public class DonneesImport {

    private final NSMutableArray donnees = new NSMutableArray();
    private final NSMutableArray diagnostic = new NSMutableArray();

    public void ajouterDonnees(String nomEntite, NSArray valeurs, int numLigne) throws Exception {
        String[] attributs = ModeleDonnees.attributsPourEntite(nomEntite);
        NSMutableDictionary valeursAttributs = new NSMutableDictionary();
        for (int i = 0; i < attributs.length; i++) {
            String valeur = (String)valeurs.objectAtIndex(i);
            if (valeur != null && !valeur.equals(""))
                valeursAttributs.setObjectForKey(convertir(attributs[i], valeur), attributs[i]);
        }
        Object resultat = AutomateImport.sharedInstance().reglesValidation()
            .getMethod("validerEntite", String.class, NSDictionary.class).invoke(null, nomEntite, valeursAttributs);
        if (resultat != null && !resultat.equals(""))
            diagnostic.addObject(nomEntite + " : " + resultat);
        NSMutableDictionary entite = new NSMutableDictionary();
        entite.setObjectForKey(valeursAttributs, nomEntite);
        donnees.addObject(entite);
    }

    // A date becomes an NSTimestamp, a relation code the reference record that has it (the code when none has).
    private static Object convertir(String attribut, String valeur) throws Exception {
        if (ModeleDonnees.estDate(attribut))
            return new NSTimestamp(new SimpleDateFormat("dd/MM/yyyy").parse(valeur).getTime());
        String[] relation = ModeleDonnees.relation(attribut);
        if (relation != null)
            for (Object objet : AutomateImport.sharedInstance().tablePourEntite(relation[0]))
                if (valeur.equals(((EOGenericRecord)objet).valueForKey(relation[1])))
                    return objet;
        return valeur;
    }

    public NSDictionary resultatImport() {
        NSMutableDictionary resultat = new NSMutableDictionary();
        resultat.setObjectForKey(donnees, "donnees");
        if (diagnostic.count() > 0)
            resultat.setObjectForKey(diagnostic, "diagnostic");
        return resultat;
    }
}
