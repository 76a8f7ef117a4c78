/*
 * Reads a tab-delimited import file line by line and splits each non-empty line into entity
 * dictionaries, in the field order given by ModeleDonnees. It gathers these records and their
 * diagnostics into a ResultatImport. Later, creerEnregistrement takes one record's array of entity
 * dictionaries and works inside an editing context. It finds or creates the individual, refreshes
 * the address and RIB, adds an employer when needed, and reuses or creates the current contract
 * with its budget line. It then attaches the personal pay items and, for some statuses, the
 * solidarity item. All steps write to the inherited diagnostic buffer, which parser clears at the
 * start of each run.
 */
package univ.sccp.importer;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOGlobalID;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;
import com.webobjects.foundation.NSTimestamp;

import java.io.File;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import univ.papaye.framework.EOAdresse;
import univ.papaye.framework.EOContrat;
import univ.papaye.framework.EOContratLbuds;
import univ.papaye.framework.EOIndividu;
import univ.papaye.framework.EOOrgan;
import univ.papaye.framework.EORib;
import univ.papaye.framework.PayeEmployeur;
import univ.papaye.framework.PayePerso;
import univ.papaye.framework.PayeRubrique;
import univ.papaye.framework.PayeSecteur;
import univ.papaye.importer.AutomateImport;
import univ.papaye.importer.CreationEntite;
import univ.papaye.importer.DonneesImport;
import univ.papaye.importer.ExtracteurChampSequentiel;
import univ.papaye.importer.LectureFichierDelimite;
import univ.papaye.importer.ModeleDonnees;
import univ.papaye.importer.ParseurDonnees;
import univ.papaye.importer.ResultatImport;

/**
 * Specialises ParseurDonnees for tab-separated agent files. numeroLigneCourante is the only
 * per-instance state; it counts the lines read by the latest parser call and numbers records and
 * messages.
 */
public class ParseurDonneesSCCP extends ParseurDonnees {

////////////////////////////////////////////////////////////
// Propriétés
////////////////////////////////////////////////////////////

    private int numeroLigneCourante;

////////////////////////////////////////////////////////////
// accesseurs
////////////////////////////////////////////////////////////
    
    public int numeroLigneCourante() {
    	return numeroLigneCourante;
    }
    
    public void setNumeroLigneCourante(int numeroLigneCourante) {
    	this.numeroLigneCourante = numeroLigneCourante;
    }

////////////////////////////////////////////////////////////
// Lecture du fichier de données
////////////////////////////////////////////////////////////

    public ResultatImport parser(String path) {

		LectureFichierDelimite lfd = new LectureFichierDelimite(new File(path));
		numeroLigneCourante = 0;
		resetDiagnostic();
		ResultatImport resultatImport = new ResultatImport();
		String ligneCourante;
		try {
            while ((ligneCourante = lfd.lireLigne()) != null) {
                numeroLigneCourante++;
				// Sends a progress message to the import thread for every line read, blank ones
				// included.
				AutomateImport.sharedInstance().informerThread("Traitement de l'agent " + numeroLigneCourante);
                NSDictionary dictPourLigne = extraireValeurs(ligneCourante, numeroLigneCourante);
	            // A null result means the line was exactly empty; such lines are neither recorded
	            // nor passed to ajouterEnregistrementLu.
	            if (dictPourLigne != null) {
                    NSArray messageDiagnostic = (NSArray) dictPourLigne.objectForKey("diagnostic");
                    // A record counts as valid only when its dictionary has no "diagnostic" entry.
                    // Invalid records are still added so they can be reported under their line
                    // number.
                    resultatImport.ajouterEnregistrement(dictPourLigne, numeroLigneCourante, messageDiagnostic == null);  
                    if (messageDiagnostic != null) {
                        ajouterAuDiagnostic("Agent " + numeroLigneCourante);
                        ajouterAuDiagnostic("ligne lue " + dictPourLigne);
                        ajouterAuDiagnostic(messageDiagnostic);
                    }
					// Called for every non-empty line, whether or not it passed validation.
					ajouterEnregistrementLu(ligneCourante, numeroLigneCourante);
                }
			}
		} catch (Exception e) {
			// Any exception ends the loop, but parser still returns the records gathered before
			// the failing line.
			ajouterAuDiagnostic("Une erreur s'est produite lors de la lecture du fichier de donnees. Contactez l'administrateur");
			AutomateImport.sharedInstance().signalerExceptionThread(e);
		}
		return resultatImport;
    }

////////////////////////////////////////////////////////////
// Création d'un enregistrement
////////////////////////////////////////////////////////////
    
    protected boolean creerEnregistrement(NSArray donneesPourEnregistrement, EOEditingContext editingContext) {
    	EOIndividu individu = null;
    	boolean individuCree;
    	try {
        	// If the record has no "Date" entity, dict is null and the resulting exception falls
        	// into the catch below, which makes the method return false.
        	NSDictionary dict = rechercherEntite(donneesPourEnregistrement, "Date");
        	NSTimestamp date = (NSTimestamp)dict.objectForKey("dateSaisie");
        	GregorianCalendar dateSaisie = new GregorianCalendar();
        	dateSaisie.setTime(date);
    		
    		individuCree = false;
    		dict = rechercherEntite(donneesPourEnregistrement, "Individu");
    		individu = rechercherIndividu(dict, editingContext);
    		// A newly created individual gets the address and RIB from the file. For an existing
    		// one, modifierIndividu decides what to update.
    		if (individu == null) {
    			individu = creerIndividuAdresseRib(dict, donneesPourEnregistrement, editingContext);
    			individuCree = true;
    		} else
    			modifierIndividu(donneesPourEnregistrement, individu, dateSaisie, editingContext);
    		
    		dict = rechercherEntite(donneesPourEnregistrement, "PayeEmployeur");
            // A new individual always receives the file's employer. An existing one gets it only
            // when employeurACreer finds that the file has priority and that no stored employer
            // matches.
            if (individuCree || employeurACreer(dict, individu, dateSaisie, editingContext))
            	CreationEntite.creerEmployeur(dict, individu, editingContext);
            
            EOContrat contrat = null;
    		PayeSecteur secteur = AutomateImport.sharedInstance().secteurCourant();
            // Only an existing individual is searched for a running contract in the current
            // sector; a new one always goes to creerContrat.
            if (!individuCree)
            	contrat = rechercherContratCourant(donneesPourEnregistrement, individu, secteur, editingContext);
            if (contrat == null)
            	contrat = creerContrat(donneesPourEnregistrement, individu, secteur, editingContext);
            
            creerRubriquesPersonnelles(donneesPourEnregistrement, contrat, editingContext);
    		
    	} catch (Exception e) {
    		// Any failure in the steps above is reported, with the agent's identity when the
    		// individual is already known, and false is returned.
    		if (individu != null)
    			ajouterAuDiagnostic("Une erreur s'est produite lors de la cr&eacute;ation du contrat de l'agent " + individu.identite() + ". Consultez l'administrateur");
    		else
    			ajouterAuDiagnostic("Une erreur s'est produite lors de la cr&eacute;ation d'un agent. Consultez l'administrateur");
    		e.printStackTrace();
    		return false;
    	}
    	return true;
    }
    
////////////////////////////////////////////////////////////
// Traitement de l'enregistrement
////////////////////////////////////////////////////////////
    
    private NSDictionary extraireValeurs(String texte, int numLigne) {
    
        // Only a truly empty string is skipped; a line holding just tabs or spaces is still
        // parsed.
        if (texte.equals(""))
            return null;
            
        NSMutableArray tableauDiagnostic = new NSMutableArray();
        DonneesImport importeur = new DonneesImport();
        // Fields are consumed strictly in sequence. The entity order from entitesOrdonnees and
        // each entity's attribute count therefore fix every field's position.
        ExtracteurChampSequentiel extracteur = new ExtracteurChampSequentiel(texte, "\t");
		try {
            Enumeration e = ModeleDonnees.entitesOrdonnees().objectEnumerator();
            while (e.hasMoreElements()) {
                String entiteCourante = (String)e.nextElement();
				int nbExtractions = 1;
                int nbAttributs = ModeleDonnees.nbValeursPourEntite(entiteCourante);
				// A repeatable entity is preceded by one count field. For example, an entity with
				// 3 attributes and a count field of "2" consumes 1 + 6 = 7 fields. A non-numeric
				// count leaves nbExtractions at 1, so exactly one group is read.
				if (ModeleDonnees.plusieursOccurrences(entiteCourante)) {
					String champCourant = extracteur.extraire();
					try {
						nbExtractions = (new Integer(champCourant)).intValue();
					} catch (Exception e1) {
						// This message goes to the parser-wide diagnostic, not into the record's
						// own "diagnostic" entry, so the record can still look valid.
						ajouterAuDiagnostic("On attendait une valeur numerique indiquant le nombre d'occurrences de l'entite " + entiteCourante + ". Contactez l'administrateur");
						e1.printStackTrace();
					}
				}
				for (int i = 0; i < nbExtractions; i++) {
				    NSMutableArray valeursPourEntite = new NSMutableArray();
					for (int j = 0; j < nbAttributs; j++) {
						String champCourant = extracteur.extraire();
						valeursPourEntite.addObject(champCourant);
					}
					importeur.ajouterDonnees(entiteCourante, valeursPourEntite, numLigne);
				}
			}
		} catch (Exception e) {
			// When extraction fails partway, the entities already added to importeur are still
			// returned below.
			ajouterAuDiagnostic("Une erreur s'est produite lors de l'extraction des donnees du fichier. Contactez l'administrateur");
			e.printStackTrace();
		}
		// The dictionary built by DonneesImport is what parser inspects for its "diagnostic" key.
		return importeur.resultatImport();
    }

	/**
	 * Each element of donnees is a dictionary keyed by entity name. The first one containing
	 * nomEntite wins, and null is returned when none does.
	 */
	private NSDictionary rechercherEntite(NSArray donnees, String nomEntite) {
		Enumeration e = donnees.objectEnumerator();
		while (e.hasMoreElements()) {
			NSDictionary dict = (NSDictionary)e.nextElement();
			NSDictionary dictDonneesEntite = (NSDictionary)dict.objectForKey(nomEntite);
			if (dictDonneesEntite != null)
				return dictDonneesEntite;
		}
		return null;
	}

	/**
	 * Collects every occurrence in record order, so a repeated entity such as PayePerso comes back
	 * as one dictionary per occurrence; the array is empty when there is none.
	 */
	private NSArray rechercherEntites(NSArray donnees, String nomEntite) {
		NSMutableArray resultat = new NSMutableArray();
		Enumeration e = donnees.objectEnumerator();
		while (e.hasMoreElements()) {
			NSDictionary dict = (NSDictionary)e.nextElement();
			NSDictionary dictDonneesEntite = (NSDictionary)dict.objectForKey(nomEntite);
			if (dictDonneesEntite != null)
				resultat.addObject(dictDonneesEntite);
		}
		return resultat;
	}
	
    private EOIndividu creerIndividuAdresseRib(NSDictionary donneesIndividu, NSArray donnees, EOEditingContext editingContext) {
		EOIndividu individu = CreationEntite.creerIndividu(donneesIndividu, editingContext);
     	NSDictionary dict = rechercherEntite(donnees, "Adresse");
		CreationEntite.creerAdressePersonne(dict, individu, editingContext);
    	dict = rechercherEntite(donnees, "Ribs");
		EOGlobalID utilisateurID = AutomateImport.sharedInstance().utilisateur(); 
		// The RIB is recorded against the current user, whose global ID from AutomateImport is
		// turned into a fault in this editing context.
		CreationEntite.creerRib(dict, null, individu, (EOIndividu)editingContext.faultForGlobalID(utilisateurID, editingContext), editingContext);
		return individu;
	}
    
    private void modifierIndividu(NSArray donnees, EOIndividu individu, GregorianCalendar dateSaisie, EOEditingContext editingContext) {
    	NSDictionary dict;
    	// The file only overrides identity and address when the last contract ended before the
    	// entry date; see prioriteFichier.
    	if (prioriteFichier(individu, dateSaisie, editingContext)) {
        	dict = rechercherEntite(donnees, "Individu");
        	CreationEntite.mettreAJourIndividu(individu, dict, editingContext);
	    	dict = rechercherEntite(donnees, "Adresse");
	    	boolean aCreer = true;
	    	EOAdresse adresse = individu.adresseCourante();
	    	// No address is created when the current one matches the file according to
	    	// CreationEntite.equals. Otherwise a new address is added, and any older valid address
	    	// is reported as a duplicate.
	    	if (adresse != null && CreationEntite.equals(adresse, dict, new NSArray("cPays")))
	    		aCreer = false;
	    	if (aCreer) {
				CreationEntite.creerAdressePersonne(dict, individu, editingContext);
				if (adresse != null)
					ajouterAuDiagnostic("L'agent " + individu.identite() + " a deux adresses valides");
	    	}
    	}
    	dict = rechercherEntite(donnees, "Ribs");
    	EORib rib = null;
    	try {
    		// An exception from ribCourant is treated the same as having no current RIB.
    		rib = individu.ribCourant();
    	} catch (Exception e) {
    	}
    	// Unlike the address, the RIB check runs whatever prioriteFichier says: a missing or
    	// differing RIB always leads to a new one.
    	if (rib == null || !CreationEntite.equals(rib, dict, new NSArray("domiciliation"))) {
    		EOGlobalID utilisateurID = AutomateImport.sharedInstance().utilisateur(); 
    		CreationEntite.creerRib(dict, null, individu, (EOIndividu)editingContext.faultForGlobalID(utilisateurID, editingContext), editingContext);
    		if (rib != null)
    			ajouterAuDiagnostic("L'agent " + individu.identite() + " a deux Ribs valides");
    	}
    }

    /**
     * Returns false whenever the file lacks priority. Otherwise it returns true unless a stored
     * employer of the individual equals dict. For example, a contract that has ended and no
     * matching employer gives true.
     */
    private boolean employeurACreer(NSDictionary dict, EOIndividu individu, GregorianCalendar dateSaisie, EOEditingContext editingContext) {
    	boolean employeurACreer = true;
    	if (prioriteFichier(individu, dateSaisie, editingContext)) {
        	NSArray employeurs = PayeEmployeur.rechercherEmployeurs(individu, editingContext);
        	Enumeration e = employeurs.objectEnumerator();
        	while (e.hasMoreElements()) {
        		PayeEmployeur employeur = (PayeEmployeur)e.nextElement();
        		if (CreationEntite.equals(employeur, dict, null)) {
        			employeurACreer = false;
        			break;
        		}
         	}
    	} else {
    		employeurACreer = false;
    	}
    	return employeurACreer;
    }
        
    /**
     * True only when the last contract exists and has an end date strictly earlier than
     * dateSaisie. An open-ended contract, no contract at all, or an end at the same instant all
     * give false.
     */
    private boolean prioriteFichier(EOIndividu individu, GregorianCalendar dateSaisie, EOEditingContext editingContext) {
    	EOContrat dernierContrat = rechercherDernierContrat(individu, editingContext);
		boolean prioriteFichier = false;
		if (dernierContrat != null && (dernierContrat.dFinContratTrav() != null)) {
			GregorianCalendar dateFinContrat = new GregorianCalendar();
			dateFinContrat.setTime(dernierContrat.dFinContratTrav());
			if (dateFinContrat.before(dateSaisie))
				prioriteFichier = true;
		}
    	return prioriteFichier;
    }
    
    private EOContrat rechercherContratCourant(NSArray donneesPourEnregistrement, EOIndividu individu, PayeSecteur secteur, EOEditingContext editingContext) {
		return rechercherContratEnCours(individu, secteur, editingContext);
    }

	private EOContrat creerContrat(NSArray donnees, EOIndividu individu, PayeSecteur secteur, EOEditingContext editingContext) {
		NSDictionary dict = rechercherEntite(donnees, "Contrat");
		// The budget line combines the ContratLbuds entity with the org keys of the first
		// PayePerso occurrence, dated with the payment month.
		EOContrat contrat = CreationEntite.creerContrat(dict, individu, secteur, moisPaiement(), editingContext);
		dict = preparerDonneesBudgetaires(donnees);
		CreationEntite.creerContratLbud(dict, contrat, moisPaiement().moisAnnee(), editingContext);
		return contrat;
    }
	
	private void creerRubriquesPersonnelles(NSArray donnees, EOContrat contrat, EOEditingContext editingContext) {
		NSArray personnalisations = rechercherEntites(donnees, "PayePerso");
		Enumeration e = personnalisations.objectEnumerator();
		while (e.hasMoreElements()) {
			NSDictionary dict = (NSDictionary)e.nextElement();
			NSMutableDictionary dictPerso = new NSMutableDictionary(dict);
			// The budget keys are removed before the pay item is created and are used only for a
			// separate budget personalisation.
			dictPerso.removeObjectForKey("orgUc");
			dictPerso.removeObjectForKey("orgComp");
			dictPerso.removeObjectForKey("orgLbud");
			dictPerso.removeObjectForKey("orgUnit");
			dictPerso.removeObjectForKey("destin");
			dictPerso.removeObjectForKey("typecred");
			try {
				PayePerso personnalisation = CreationEntite.creerRubriquePersonnelle(dictPerso, contrat, editingContext);
				// A budget personalisation is attached only when the item's budget line differs
				// from every budget line of the contract.
				if (estLigneBudgetaireSpecifique(contrat, dict)) {
					dictPerso = new NSMutableDictionary(6);
					dictPerso.setObjectForKey(dict.objectForKey("orgUc"), "orgUc");
					dictPerso.setObjectForKey(dict.objectForKey("orgComp"), "orgComp");
					dictPerso.setObjectForKey(dict.objectForKey("orgLbud"), "orgLbud");
					dictPerso.setObjectForKey(dict.objectForKey("orgUnit"), "orgUnit");
					dictPerso.setObjectForKey(dict.objectForKey("destin"), "destin");
					dictPerso.setObjectForKey(dict.objectForKey("typecred"), "typecred");
					CreationEntite.creerPersonnalisationLbud(dictPerso, personnalisation, moisPaiement().moisAnnee(), editingContext);
				}
			} catch (Exception exc) {
				// A failure on one item is reported, and the loop carries on with the remaining
				// items.
				ajouterAuDiagnostic("Une erreur s'est produite lors de la creation des personnalisations de l'agent " + contrat.individu().identite() + ". Consultez l'administrateur");
				exc.printStackTrace();
			}
		}
        AutomateImport automate = AutomateImport.sharedInstance();
        // Only the first three PayeStatut constants qualify, so the order of those constants
        // decides who gets the solidarity item.
        String libelleStatut = contrat.statut().pstaLibelle();
        NSArray constantes = automate.constantesPourEntite("PayeStatut");
        boolean ajoutRubriqueSolidarite = false;
        // seuls les trois premiers statuts donnent droit à la rubrique solidarité
        for (int i = 0; i < 3; i++)
        	if (libelleStatut.equals(constantes.objectAtIndex(i))) {
        		ajoutRubriqueSolidarite = true;
        		break;
        	}
        if (ajoutRubriqueSolidarite) {
    		// Linear scan for the first rubric whose label equals the first Solidarite constant.
    		e = automate.tablePourEntite("PayeRubrique").objectEnumerator();
    		constantes = automate.constantesPourEntite("Solidarite");
    		String libelleSolidarite = (String)constantes.objectAtIndex(0);
    		PayeRubrique solidarite = null;
    		while (e.hasMoreElements()) {
    			PayeRubrique rubrique = (PayeRubrique)e.nextElement();
    			if (rubrique.prubLibelle().equals(libelleSolidarite)) {
    				solidarite = rubrique;
    				break;
    			}
    		}
    		if (solidarite == null) {
    			ajouterAuDiagnostic("La rubrique solidarite optionnelle n'est pas definie. Consultez l'administrateur");
    			// Returning here skips only the solidarity item; the personal items above are
    			// already created.
    			return;
    		}
    		NSMutableDictionary dictPerso = new NSMutableDictionary(2);
    		// The solidarity item is created as non-permanent ("N"), with no budget data attached.
    		dictPerso.setObjectForKey("N", "temPermanent");
    		dictPerso.setObjectForKey(solidarite, "rubrique");
    		try {
    			CreationEntite.creerRubriquePersonnelle(dictPerso, contrat, editingContext);
    		} catch (Exception exc) {
    			ajouterAuDiagnostic("Une erreur s'est produite lors de la creation de la rubrique solidarite de l'agent " + contrat.individu().identite() + ". Consultez l'administrateur");
    			exc.printStackTrace();
    		}
        }
	}
	
    private NSDictionary preparerDonneesBudgetaires(NSArray donnees) {
		NSDictionary dict = rechercherEntite(donnees, "ContratLbuds");
		NSMutableDictionary donneesPourContratLBud = new NSMutableDictionary(dict);
		NSArray personnalisations = rechercherEntites(donnees, "PayePerso");
		// The first PayePerso occurrence supplies the overriding orgLbud and orgUc, so the record
		// must contain at least one.
		dict = (NSDictionary)personnalisations.objectAtIndex(0);
		String orgLbud = (String)dict.objectForKey("orgLbud");
		if (orgLbud != null)
			donneesPourContratLBud.setObjectForKey(orgLbud, "orgLbud");
		String orgUc = (String)dict.objectForKey("orgUc");
		if (orgUc != null)
			donneesPourContratLBud.setObjectForKey(orgUc, "orgUc");
		// The whole cost (100.0) is charged to this single budget line.
		donneesPourContratLBud.setObjectForKey(new Double(100.0), "numQuotImpBud");
    	return donneesPourContratLBud;
    }

    private boolean estLigneBudgetaireSpecifique(EOContrat contrat, NSDictionary dict) {
    	// A contract with no budget lines makes every item's line specific.
    	if (contrat.contratLbuds() == null)
    		return true;
    	Enumeration e = contrat.contratLbuds().objectEnumerator();
    	boolean estSpecifique = true;
    	while (e.hasMoreElements()) {
    		EOContratLbuds contratLbud = (EOContratLbuds)e.nextElement();
    		EOOrgan organ = contratLbud.organ();
    		// Only orgUc, orgComp, orgLbud and orgUnit are compared; destin and typecred are
    		// ignored. A single matching contract line is enough to make the item non-specific.
    		if (organ != null &&
    			dict.objectForKey("orgUc").equals(organ.orgUc()) &&
    			dict.objectForKey("orgComp").equals(organ.orgComp()) &&
    			dict.objectForKey("orgLbud").equals(organ.orgLbud()) &&
    			dict.objectForKey("orgUnit").equals(organ.orgUnit()))
    				estSpecifique = false;
     	}
    	return estSpecifique;
    }

}
