// Stand-in for the host payroll application's AutomateImport: the import settings, set by the host.
package univ.papaye.importer;

import com.webobjects.eocontrol.EOGlobalID;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableDictionary;

import univ.papaye.framework.PayeMois;
import univ.papaye.framework.PayeSecteur;

public class AutomateImport {

    private static final AutomateImport instance = new AutomateImport();

    private PayeSecteur secteurCourant;
    private EOGlobalID utilisateur;
    private PayeMois moisPaiement;
    private final NSMutableDictionary tables = new NSMutableDictionary();
    private final NSMutableDictionary constantes = new NSMutableDictionary();
    private Class<?> reglesValidation = ReglesValidation.class;

    public static AutomateImport sharedInstance() {
        return instance;
    }

    public PayeSecteur secteurCourant() {
        return secteurCourant;
    }

    public void setSecteurCourant(PayeSecteur secteurCourant) {
        this.secteurCourant = secteurCourant;
    }

    public EOGlobalID utilisateur() {
        return utilisateur;
    }

    public void setUtilisateur(EOGlobalID utilisateur) {
        this.utilisateur = utilisateur;
    }

    public PayeMois moisPaiement() {
        return moisPaiement;
    }

    public void setMoisPaiement(PayeMois moisPaiement) {
        this.moisPaiement = moisPaiement;
    }

    public NSArray tablePourEntite(String nomEntite) {
        return (NSArray)tables.objectForKey(nomEntite);
    }

    public void setTablePourEntite(String nomEntite, NSArray table) {
        tables.setObjectForKey(table, nomEntite);
    }

    public NSArray constantesPourEntite(String nomEntite) {
        return (NSArray)constantes.objectForKey(nomEntite);
    }

    public void setConstantesPourEntite(String nomEntite, NSArray valeurs) {
        constantes.setObjectForKey(valeurs, nomEntite);
    }

    /** The site's rules class, whose static validerEntite(String, NSDictionary) checks each entity. */
    public Class<?> reglesValidation() {
        return reglesValidation;
    }

    public void setReglesValidation(Class<?> reglesValidation) {
        this.reglesValidation = reglesValidation;
    }

    public void informerThread(String message) {
        System.out.println(message);
    }

    public void signalerExceptionThread(Exception exception) {
        exception.printStackTrace();
    }
}
