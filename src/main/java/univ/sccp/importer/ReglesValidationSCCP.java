package univ.sccp.importer;

import com.webobjects.foundation.NSDictionary;

import java.util.Enumeration;

import univ.papaye.framework.EOOrgan;
import univ.papaye.importer.AutomateImport;
import univ.papaye.importer.ReglesValidation;

public class ReglesValidationSCCP extends ReglesValidation {
    
////////////////////////////////////////////////////////////
// Règles de validation
////////////////////////////////////////////////////////////
    
    /**
     * Effectue les v&eacute;rifications relatives &agrave; une entit&eacute;, &agrave; partir des donn&eacute;es fournies sous la forme
     * d'un dictionnaire contenant les valeurs des attributs de l'entit&eacute; &agrave; cr&eacute;er.
     * Une cha&icirc;ne vide indique que l'entit&eacute; &agrave; cr&eacute;er est valide, une cha&icirc;ne non vide indique un
     * diagnostic d'erreur.
     *
     * @param nomEntite le nom de l'entit&eacute; &agrave; cr&eacute;er
     * @param valeursAttributs le dictionnaire contenant les valeurs des attributs, associ&eacute;s &agrave; leur nom en clef
     * @return une cha&icirc;ne vide si l'entit&eacute; cr&eacute;&eacute;e est valide, un diagnostic sinon
     */
    public static String validerEntite(String nomEntite, NSDictionary valeursAttributs) throws Exception {
        // The base rules run for every entity. Only PayePerso gets the extra checks below.
        String resultat = ReglesValidation.validerEntite(nomEntite, valeursAttributs);
        if (nomEntite.equals("PayePerso")) {
            // A null base result becomes "" so the concatenation does not start with "null".
            if (resultat == null)
                resultat = "";
            return resultat + validerPersonnalisation(valeursAttributs);
        } else
            return resultat;
    }

////////////////////////////////////////////////////////////
// Rubriques personnelles
////////////////////////////////////////////////////////////

    /**
     * Effectue les v&eacute;rifications relatives &agrave; une personnalisation (PayePerso), &agrave; partir des donn&eacute;es 
     * fournies sous la forme d'un dictionnaire contenant les valeurs de la personnalisation (PayePerso).
     * Une cha&icirc;ne vide indique que l'entit&eacute; &agrave; cr&eacute;er est valide, une cha&icirc;ne non vide indique un 
     * diagnostic d'erreur.
     *
     * @param valeursAttributs le dictionnaire contenant les valeurs des attributs, associ&eacute;s &agrave; leur nom en clef
     * @return une cha&icirc;ne vide si l'entit&eacute; cr&eacute;&eacute;e est valide, un diagnostic sinon
     */
    public static String validerPersonnalisation(NSDictionary valeursAttributs) throws Exception {
        String resultat = "";
        String orgUnit = (String)valeursAttributs.objectForKey("orgUnit");
        String orgComp = (String)valeursAttributs.objectForKey("orgComp");
        String orgLbud = (String)valeursAttributs.objectForKey("orgLbud");
        String orgUc = (String)valeursAttributs.objectForKey("orgUc");
        // All four budget keys are required before the Organ table is searched. Messages end with
        // a newline so that several can be chained.
        if (orgUnit == null || orgComp == null || orgLbud == null || orgUc == null)
        	resultat = "Donnees budgetaires de rubrique personnelle incomplete\n";
        else {
	        if (!chercherOrgan(valeursAttributs))
	        	resultat = "Pas de donnees budgetaire disponible dans la base pour orgUnit = " + orgUnit + " orgComp = " + orgComp + " orgLbud = " + orgLbud + " orgUc = " + orgUc + "\n";
        }
        // Relations are validated even when the budget data is incomplete, so all errors are
        // reported together.
        resultat = resultat + validerRelations("PayePerso", valeursAttributs);
        return resultat;
    }
    
    private static boolean chercherOrgan(NSDictionary valeursAttributs) {
        // This is a linear scan of the Organ table held by AutomateImport. A match requires all
        // four keys to be equal.
        Enumeration e = AutomateImport.sharedInstance().tablePourEntite("Organ").objectEnumerator();
        String orgUnit = (String)valeursAttributs.objectForKey("orgUnit");
        String orgComp = (String)valeursAttributs.objectForKey("orgComp");
        String orgLbud = (String)valeursAttributs.objectForKey("orgLbud");
        String orgUc = (String)valeursAttributs.objectForKey("orgUc");
        while (e.hasMoreElements()) {
        	EOOrgan organ = (EOOrgan)e.nextElement();
        	try {
	        	if (organ.orgUnit().equals(orgUnit) && organ.orgComp().equals(orgComp) && organ.orgLbud().equals(orgLbud) && organ.orgUc().equals(orgUc))
	        		return true;
        	} catch (Exception exc) {
        	}
        }
        return false;
    }

}
