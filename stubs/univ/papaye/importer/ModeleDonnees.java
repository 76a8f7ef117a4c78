// Stand-in for the host payroll application's ModeleDonnees: the model of an SCCP import file.
package univ.papaye.importer;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

import java.util.Arrays;
import java.util.List;

public class ModeleDonnees {

    // Each entity with its attributes, in the order of the file's fields.
    private static final String[][] ENTITES = {
        {"Date", "dateSaisie"},
        {"Individu", "noInsee", "nomUsuel", "prenom"},
        {"Adresse", "adrAdresse1", "codePostal", "ville", "cPays"},
        {"Ribs", "cBanque", "cGuichet", "noCompte", "cleRib", "domiciliation"},
        {"PayeEmployeur", "siret", "raisonSociale"},
        {"Contrat", "statut", "dDebContratTrav", "dFinContratTrav"},
        {"ContratLbuds", "orgUnit", "orgComp", "orgLbud", "orgUc", "destin", "typecred"},
        {"PayePerso", "rubrique", "montant", "orgUnit", "orgComp", "orgLbud", "orgUc", "destin", "typecred"}};
    private static final List<String> DATES = Arrays.asList("dateSaisie", "dDebContratTrav", "dFinContratTrav");
    // Each relation: attribute, reference table, code attribute of that table.
    private static final String[][] RELATIONS = {{"statut", "PayeStatut", "pstaCode"}, {"rubrique", "PayeRubrique", "prubCode"}};

    public static NSArray entitesOrdonnees() {
        NSMutableArray entites = new NSMutableArray();
        for (String[] entite : ENTITES)
            entites.addObject(entite[0]);
        return entites;
    }

    public static String[] attributsPourEntite(String nomEntite) {
        for (String[] entite : ENTITES)
            if (entite[0].equals(nomEntite))
                return Arrays.copyOfRange(entite, 1, entite.length);
        return null;
    }

    public static int nbValeursPourEntite(String nomEntite) {
        return attributsPourEntite(nomEntite).length;
    }

    public static boolean plusieursOccurrences(String nomEntite) {
        return nomEntite.equals("PayePerso");
    }

    public static boolean estDate(String attribut) {
        return DATES.contains(attribut);
    }

    /** The reference table and its code attribute for a relation attribute, null for another attribute. */
    public static String[] relation(String attribut) {
        for (String[] relation : RELATIONS)
            if (relation[0].equals(attribut))
                return new String[] {relation[1], relation[2]};
        return null;
    }
}
