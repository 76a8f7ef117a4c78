// Stand-in for the host payroll application's CreationEntite: creates an agent's records in an editing context.
package univ.papaye.importer;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;

import java.util.Objects;

import univ.papaye.framework.EOAdresse;
import univ.papaye.framework.EOContrat;
import univ.papaye.framework.EOContratLbuds;
import univ.papaye.framework.EOIndividu;
import univ.papaye.framework.EORib;
import univ.papaye.framework.PayeEmployeur;
import univ.papaye.framework.PayeMois;
import univ.papaye.framework.PayePerso;
import univ.papaye.framework.PayeSecteur;

public class CreationEntite {

    private static final String[] CLES_BUDGETAIRES = {"orgUnit", "orgComp", "orgLbud", "orgUc"};

    public static EOIndividu creerIndividu(NSDictionary dict, EOEditingContext editingContext) {
        return creer(new EOIndividu(), dict, null, null, null, editingContext);
    }

    public static void mettreAJourIndividu(EOIndividu individu, NSDictionary dict, EOEditingContext editingContext) {
        individu.takeValuesFromDictionary(dict);
    }

    public static EOAdresse creerAdressePersonne(NSDictionary dict, EOIndividu individu, EOEditingContext editingContext) {
        return creer(new EOAdresse(), dict, "individu", individu, "adresses", editingContext);
    }

    public static EORib creerRib(NSDictionary dict, Object inutilise, EOIndividu individu, EOIndividu auteur, EOEditingContext editingContext) {
        EORib rib = creer(new EORib(), dict, "individu", individu, "ribs", editingContext);
        rib.takeValueForKey(auteur, "auteur");
        return rib;
    }

    public static PayeEmployeur creerEmployeur(NSDictionary dict, EOIndividu individu, EOEditingContext editingContext) {
        return creer(new PayeEmployeur(), dict, "individu", individu, null, editingContext);
    }

    public static EOContrat creerContrat(NSDictionary dict, EOIndividu individu, PayeSecteur secteur, PayeMois mois, EOEditingContext editingContext) {
        EOContrat contrat = creer(new EOContrat(), dict, "individu", individu, null, editingContext);
        contrat.takeValueForKey(secteur, "secteur");
        contrat.takeValueForKey(mois, "moisPaiement");
        return contrat;
    }

    public static EOContratLbuds creerContratLbud(NSDictionary dict, EOContrat contrat, Integer moisAnnee, EOEditingContext editingContext) {
        return creer(new EOContratLbuds(), valeursBudgetaires(dict, moisAnnee), "contrat", contrat, "contratLbuds", editingContext);
    }

    public static EOGenericRecord creerPersonnalisationLbud(NSDictionary dict, PayePerso personnalisation, Integer moisAnnee, EOEditingContext editingContext) {
        return creer(new EOGenericRecord(), valeursBudgetaires(dict, moisAnnee), "personnalisation", personnalisation, null, editingContext);
    }

    public static PayePerso creerRubriquePersonnelle(NSDictionary dict, EOContrat contrat, EOEditingContext editingContext) {
        return creer(new PayePerso(), dict, "contrat", contrat, null, editingContext);
    }

    /** True when every key of dict but the excluded ones has an equal value in the record. */
    public static boolean equals(EOGenericRecord objet, NSDictionary dict, NSArray exclues) {
        for (Object cle : dict.keySet())
            if ((exclues == null || !exclues.contains(cle)) && !Objects.equals(objet.valueForKey((String)cle), dict.objectForKey(cle)))
                return false;
        return true;
    }

    // The four budget keys give way to the organ of the "Organ" table that has them all, if any.
    private static NSDictionary valeursBudgetaires(NSDictionary dict, Integer moisAnnee) {
        NSMutableDictionary valeurs = new NSMutableDictionary(dict);
        NSMutableDictionary cles = new NSMutableDictionary();
        for (String cle : CLES_BUDGETAIRES)
            cles.setObjectForKey(valeurs.remove(cle), cle);
        for (Object organ : AutomateImport.sharedInstance().tablePourEntite("Organ"))
            if (equals((EOGenericRecord)organ, cles, null))
                valeurs.setObjectForKey(organ, "organ");
        valeurs.setObjectForKey(moisAnnee, "moisAnnee");
        return valeurs;
    }

    // Copies the values into a new record, links it to its owner (and to the owner's to-many inverse), inserts it.
    private static <T extends EOGenericRecord> T creer(T objet, NSDictionary dict, String relation, EOGenericRecord proprietaire,
                                                       String inverse, EOEditingContext editingContext) {
        objet.takeValuesFromDictionary(dict);
        if (relation != null)
            objet.takeValueForKey(proprietaire, relation);
        if (inverse != null) {
            NSMutableArray objets = (NSMutableArray)proprietaire.valueForKey(inverse);
            if (objets == null)
                proprietaire.takeValueForKey(objets = new NSMutableArray(), inverse);
            objets.addObject(objet);
        }
        editingContext.insertObject(objet);
        return objet;
    }
}
