/*
 * Sets up the host's side of an import in one editing context, then imports each file given on the
 * command line. `preparerHote` puts the sector, the import user, the current pay month, the
 * status, rubric and organ tables, their constants and the rules class into the shared
 * `AutomateImport`. `main` calls it once, before any file is parsed. For each file, `main` makes a
 * parser, turns each valid row into records and prints the lines read, the counts, the diagnostic
 * and the records that file added.
 */
package univ.sccp.importer;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import univ.papaye.framework.EOIndividu;
import univ.papaye.framework.EOOrgan;
import univ.papaye.framework.PayeMois;
import univ.papaye.framework.PayeRubrique;
import univ.papaye.framework.PayeSecteur;
import univ.papaye.framework.PayeStatut;
import univ.papaye.importer.AutomateImport;
import univ.papaye.importer.ResultatImport;

/**
 * The start: does the host application's part (reference data, import settings), then imports
 * each file given with ParseurDonneesSCCP, in one editing context.
 */
public class ExempleImportSCCP {

    // The first three statuses are those that give the solidarity rubric.
    private static final String[][] STATUTS = {{"TIT", "Titulaire"}, {"CDD", "Contractuel CDD"}, {"CDI", "Contractuel CDI"}, {"VAC", "Vacataire"}};
    /**
     * Only the label of the first row becomes the "Solidarite" constant in `preparerHote`.
     */
    private static final String[][] RUBRIQUES = {{"SOL", "Contribution solidarite"}, {"PRI", "Prime"}, {"IND", "Indemnite"}};
    /**
     * Each row gives `orgUnit`, `orgComp`, `orgLbud` and `orgUc`, in the order of the keys passed
     * to `table` for "Organ".
     */
    private static final String[][] ORGANS = {{"900", "901", "11", "A"}, {"900", "901", "12", "B"}, {"910", "911", "21", "C"}};

    /**
     * Each call replaces the settings of the shared `AutomateImport` with records of a new
     * context, so a second call discards the tables of the first.
     */
    public static EOEditingContext preparerHote() {
        EOEditingContext ec = new EOEditingContext();
        AutomateImport automate = AutomateImport.sharedInstance();
        automate.setSecteurCourant(creer(new PayeSecteur(), ec, "libelle", "Universite"));
        EOIndividu utilisateur = creer(new EOIndividu(), ec, "nomUsuel", "IMPORT", "prenom", "Gestionnaire");
        // The user is kept as its global ID, which the context only has once `creer` has inserted
        // the record.
        automate.setUtilisateur(ec.globalIDForObject(utilisateur));
        Calendar aujourdhui = Calendar.getInstance();
        PayeMois mois = creer(new PayeMois(), ec);
        // Stored as year times 100 plus month, with `Calendar.MONTH` counted from zero: March 2025
        // gives 2025*100 + 2 + 1 = 202503.
        mois.takeValueForKey(aujourdhui.get(Calendar.YEAR) * 100 + aujourdhui.get(Calendar.MONTH) + 1, "moisAnnee");
        automate.setMoisPaiement(mois);
        automate.setTablePourEntite("PayeStatut", table(ec, PayeStatut::new, STATUTS, "pstaCode", "pstaLibelle"));
        NSMutableArray libellesStatuts = new NSMutableArray();
        for (String[] statut : STATUTS)
            libellesStatuts.addObject(statut[1]);
        // The constants are the labels in column 1, in the order of `STATUTS`, and the codes go
        // into the table.
        automate.setConstantesPourEntite("PayeStatut", libellesStatuts);
        automate.setTablePourEntite("PayeRubrique", table(ec, PayeRubrique::new, RUBRIQUES, "prubCode", "prubLibelle"));
        automate.setConstantesPourEntite("Solidarite", new NSArray(RUBRIQUES[0][1]));
        automate.setTablePourEntite("Organ", table(ec, EOOrgan::new, ORGANS, "orgUnit", "orgComp", "orgLbud", "orgUc"));
        automate.setReglesValidation(ReglesValidationSCCP.class);
        return ec;
    }

    /**
     * Makes one record per row from a fresh supplier object, storing column i under `cles[i]`. A
     * row shorter than `cles` throws `ArrayIndexOutOfBoundsException`.
     */
    private static NSArray table(EOEditingContext ec, Supplier<EOGenericRecord> classe, String[][] lignes, String... cles) {
        NSMutableArray table = new NSMutableArray();
        for (String[] ligne : lignes) {
            EOGenericRecord objet = creer(classe.get(), ec);
            for (int i = 0; i < cles.length; i++)
                objet.takeValueForKey(ligne[i], cles[i]);
            table.addObject(objet);
        }
        return table;
    }

    /**
     * `clesValeurs` alternates key then value, so an odd count throws on the last key. The values
     * are set before the record is inserted, and the same object is returned as its own type.
     */
    private static <T extends EOGenericRecord> T creer(T objet, EOEditingContext ec, String... clesValeurs) {
        for (int i = 0; i < clesValeurs.length; i += 2)
            objet.takeValueForKey(clesValeurs[i + 1], clesValeurs[i]);
        ec.insertObject(objet);
        return objet;
    }

    public static void main(String[] args) {
        // With no file, nothing is set up.
        if (args.length == 0) {
            System.out.println("Usage : java univ.sccp.importer.ExempleImportSCCP FICHIER...");
            return;
        }
        EOEditingContext ec = preparerHote();
        for (String fichier : args) {
            System.out.println("=== Import de " + fichier);
            // A new parser per file, so the lines read and the diagnostic printed come from that
            // file's parser only.
            ParseurDonneesSCCP parseur = new ParseurDonneesSCCP();
            ResultatImport resultat = parseur.parser(fichier);
            // `registeredObjects` lists records in insertion order here, so the ones past this
            // count are those created for this file.
            int nbObjets = ec.registeredObjects().count();
            // The result of `creerEnregistrement` is not checked; a failed creation only shows in
            // the diagnostic printed below.
            for (Object donnees : resultat.donneesValides())
                parseur.creerEnregistrement((NSArray)donnees, ec);
            afficher("Lignes lues", parseur.enregistrementsLus());
            System.out.println("Enregistrements : " + resultat.nbEnregistrements() + ", valides : " + resultat.donneesValides().count());
            afficher("Diagnostic", parseur.diagnostic());
            NSArray objets = ec.registeredObjects();
            afficher("Enregistrements crees", objets.subList(nbObjets, objets.count()));
        }
    }

    /**
     * An `NSArray` fits `List<Object>` because it extends `ArrayList`.
     */
    private static void afficher(String titre, List<Object> lignes) {
        System.out.println(titre + " :");
        for (Object ligne : lignes)
            System.out.println("  " + ligne);
    }
}
