// Stand-in for the host payroll application's ParseurDonnees: the base of a site's import parser.
package univ.papaye.importer;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;

import java.util.Date;
import java.util.GregorianCalendar;

import univ.papaye.framework.EOContrat;
import univ.papaye.framework.EOIndividu;
import univ.papaye.framework.PayeMois;
import univ.papaye.framework.PayeSecteur;

public abstract class ParseurDonnees {

    private NSMutableArray diagnostic = new NSMutableArray();
    private final NSMutableArray enregistrementsLus = new NSMutableArray();

    public abstract ResultatImport parser(String path);

    protected abstract boolean creerEnregistrement(NSArray donneesPourEnregistrement, EOEditingContext editingContext);

    protected void resetDiagnostic() {
        diagnostic = new NSMutableArray();
    }

    protected void ajouterAuDiagnostic(String message) {
        diagnostic.addObject(message);
    }

    protected void ajouterAuDiagnostic(NSArray messages) {
        diagnostic.addAll(messages);
    }

    public NSArray diagnostic() {
        return diagnostic;
    }

    protected void ajouterEnregistrementLu(String ligne, int numero) {
        enregistrementsLus.addObject(numero + " : " + ligne);
    }

    /** The non-empty lines read, each behind its line number. */
    public NSArray enregistrementsLus() {
        return enregistrementsLus;
    }

    protected PayeMois moisPaiement() {
        return AutomateImport.sharedInstance().moisPaiement();
    }

    protected EOIndividu rechercherIndividu(NSDictionary dict, EOEditingContext editingContext) {
        for (Object objet : editingContext.registeredObjects())
            if (objet instanceof EOIndividu && dict.objectForKey("noInsee").equals(((EOIndividu)objet).valueForKey("noInsee")))
                return (EOIndividu)objet;
        return null;
    }

    /** The individual's contract with the latest dDebContratTrav. */
    protected EOContrat rechercherDernierContrat(EOIndividu individu, EOEditingContext editingContext) {
        EOContrat dernier = null;
        for (Object contrat : contrats(individu, editingContext))
            if (dernier == null || debut((EOContrat)contrat).after(debut(dernier)))
                dernier = (EOContrat)contrat;
        return dernier;
    }

    /** The individual's contract in the sector whose end is empty or not before the pay month's first day. */
    protected EOContrat rechercherContratEnCours(EOIndividu individu, PayeSecteur secteur, EOEditingContext editingContext) {
        int moisAnnee = moisPaiement().moisAnnee();
        Date debutMois = new GregorianCalendar(moisAnnee / 100, moisAnnee % 100 - 1, 1).getTime();
        for (Object objet : contrats(individu, editingContext)) {
            EOContrat contrat = (EOContrat)objet;
            if (contrat.valueForKey("secteur") == secteur && (contrat.dFinContratTrav() == null || !contrat.dFinContratTrav().before(debutMois)))
                return contrat;
        }
        return null;
    }

    private static Date debut(EOContrat contrat) {
        return (Date)contrat.valueForKey("dDebContratTrav");
    }

    private static NSArray contrats(EOIndividu individu, EOEditingContext editingContext) {
        NSMutableArray contrats = new NSMutableArray();
        for (Object objet : editingContext.registeredObjects())
            if (objet instanceof EOContrat && ((EOContrat)objet).individu() == individu)
                contrats.addObject(objet);
        return contrats;
    }
}
