/*
 * Drives `ParseurDonneesSCCP` and `ReglesValidationSCCP` on lines written to temporary files, with
 * the host set up by `ExempleImportSCCP.preparerHote` before each test. It checks line numbering
 * and the diagnostic for invalid lines, and the records made for a new agent. It also covers an
 * agent imported again, errors reported by `creerEnregistrement`, and the site's rules. Records
 * are found by scanning the editing context for an exact class, so their order of insertion
 * matters to the assertions.
 */
package univ.sccp.importer;

import static org.junit.Assert.*;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOGenericRecord;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import univ.papaye.framework.EOContrat;
import univ.papaye.framework.EOContratLbuds;
import univ.papaye.framework.EOIndividu;
import univ.papaye.framework.PayeEmployeur;
import univ.papaye.framework.PayePerso;
import univ.papaye.importer.AutomateImport;
import univ.papaye.importer.ResultatImport;

public class ImportSCCPTest {

    // A new agent, status TIT (solidarity), two personalisations: organ 900/901/11/A (the contract's), then 900/901/12/B.
    private static final String AGENT = String.join("\t", "15/09/2025", "1750112345678", "DUPONT", "Jean",
        "12 rue des Lilas", "75005", "Paris", "FR", "30004", "00001", "12345678901", "12", "BNP Paris", "12345678900011", "Universite",
        "TIT", "01/09/2025", "30/06/2026", "900", "901", "11", "A", "D1", "T1",
        "2", "PRI", "150.00", "900", "901", "11", "A", "D1", "T1", "IND", "80.00", "900", "901", "12", "B", "D2", "T2");
    // The same agent back later, with another identity, address, RIB and employer, on an open contract.
    private static final String RETOUR = AGENT.replace("/09/2025", "/09/2026").replace("Jean", "Paul")
        .replace("12 rue des Lilas", "8 rue Neuve").replace("00001", "00002").replace("12345678900011", "98765432100022");

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();
    private EOEditingContext ec;
    /**
     * The same singleton `preparerHote` fills, so a setting changed by one test lasts unless
     * `preparerHote` sets it again before the next.
     */
    private AutomateImport automate = AutomateImport.sharedInstance();

    @Before
    public void preparer() {
        // A fresh context per test, with the reference tables made again in it.
        ec = ExempleImportSCCP.preparerHote();
    }

    /**
     * The parser of the last `parser` call, read afterwards for its diagnostic and lines read.
     */
    private ParseurDonneesSCCP parseur;

    /**
     * Each call writes the lines, one per file line, to a new temporary file and parses it with a
     * new parser.
     */
    private ResultatImport parser(String... lignes) throws Exception {
        File fichier = dossier.newFile();
        Files.write(fichier.toPath(), Arrays.asList(lignes));
        parseur = new ParseurDonneesSCCP();
        return parseur.parser(fichier.getPath());
    }

    // Parses the lines, then creates each valid record, as the host does; returns the diagnostic.
    private NSArray importer(String... lignes) throws Exception {
        // A creation that returns false fails the test at once.
        for (Object donnees : parser(lignes).donneesValides())
            assertTrue(parseur.creerEnregistrement((NSArray)donnees, ec));
        return parseur.diagnostic();
    }

    /**
     * Matches the exact class, so `EOGenericRecord.class` gives only plain records, not
     * `EOIndividu` or the other subclasses.
     */
    private NSArray objets(Class<?> classe) {
        NSMutableArray objets = new NSMutableArray();
        for (Object objet : ec.registeredObjects())
            if (objet.getClass() == classe)
                objets.addObject(objet);
        return objets;
    }

    /**
     * The last individual inserted, since the import user made by `preparerHote` is the first.
     */
    private EOIndividu agent() {
        NSArray individus = objets(EOIndividu.class);
        return (EOIndividu)individus.objectAtIndex(individus.count() - 1);
    }

    /**
     * Arguments alternate key then value.
     */
    private static NSDictionary dict(Object... clesValeurs) {
        NSMutableDictionary dict = new NSMutableDictionary();
        for (int i = 0; i < clesValeurs.length; i += 2)
            dict.setObjectForKey(clesValeurs[i + 1], clesValeurs[i]);
        return dict;
    }

    @Test
    public void parserNumeroteLesLignesEtDiagnostiqueLesLignesInvalides() throws Exception {
        // The empty line yields no record, so there are three. The one on organ 99/Z and the one
        // with "x" as occurrence count are invalid, leaving two valid.
        ResultatImport resultat = parser(AGENT, "", AGENT.replace("12\tB", "99\tZ"), AGENT.replace("T1\t2\t", "T1\tx\t"));
        assertEquals(3, resultat.nbEnregistrements());
        assertEquals(2, resultat.donneesValides().count());
        assertEquals("3 : " + AGENT.replace("12\tB", "99\tZ"), parseur.enregistrementsLus().objectAtIndex(1));
        NSArray diagnostic = parseur.diagnostic();
        // Each rejected agent gets a header with its file line number, then the line read, then
        // each message.
        assertEquals("Agent 3", diagnostic.objectAtIndex(0));
        assertTrue(((String)diagnostic.objectAtIndex(1)).startsWith("ligne lue {donnees="));
        assertTrue(((String)diagnostic.objectAtIndex(2)).startsWith("PayePerso : Pas de donnees budgetaire disponible dans la base pour orgUnit = 900 orgComp = 901 orgLbud = 99 orgUc = Z"));
        assertTrue(((String)diagnostic.objectAtIndex(3)).startsWith("On attendait une valeur numerique indiquant le nombre d'occurrences de l'entite PayePerso"));

        parseur = new ParseurDonneesSCCP();
        // A file that cannot be read gives no record and one generic message.
        assertEquals(0, parseur.parser(new File(dossier.getRoot(), "absent.txt").getPath()).nbEnregistrements());
        assertEquals(new NSArray("Une erreur s'est produite lors de la lecture du fichier de donnees. Contactez l'administrateur"), parseur.diagnostic());
    }

    @Test
    public void creerUnNouvelAgent() throws Exception {
        assertTrue(importer(AGENT).isEmpty());
        EOIndividu agent = agent();
        assertEquals("Jean DUPONT", agent.identite());
        assertEquals("12 rue des Lilas", agent.adresseCourante().valueForKey("adrAdresse1"));
        // The RIB's author is the import user, found again from the global ID stored by
        // `preparerHote`.
        assertSame(ec.faultForGlobalID(automate.utilisateur(), ec), agent.ribCourant().valueForKey("auteur"));
        assertEquals("Universite", ((PayeEmployeur)PayeEmployeur.rechercherEmployeurs(agent, ec).objectAtIndex(0)).valueForKey("raisonSociale"));
        EOContrat contrat = (EOContrat)objets(EOContrat.class).objectAtIndex(0);
        assertSame(agent, contrat.individu());
        assertSame(automate.secteurCourant(), contrat.valueForKey("secteur"));
        assertSame(automate.moisPaiement(), contrat.valueForKey("moisPaiement"));
        assertEquals("TIT", contrat.statut().valueForKey("pstaCode"));
        // One budget line, on the organ named by the contract's own fields, 11/A.
        assertEquals(1, contrat.contratLbuds().count());
        EOContratLbuds lbud = (EOContratLbuds)contrat.contratLbuds().objectAtIndex(0);
        assertEquals(100.0, lbud.valueForKey("numQuotImpBud"));
        assertEquals(Arrays.asList("11", "A"), Arrays.asList(lbud.organ().orgLbud(), lbud.organ().orgUc()));

        NSArray persos = objets(PayePerso.class);
        // PRI and IND from the file, plus the solidarity rubric that status TIT brings.
        assertEquals(3, persos.count());
        for (Object perso : persos)
            assertSame(contrat, ((PayePerso)perso).valueForKey("contrat"));
        // The first personalisation shares the contract's organ and keeps no budget keys. The
        // second, on 12/B, gets the budget line checked below.
        assertNull(((PayePerso)persos.objectAtIndex(0)).valueForKey("orgUnit"));
        assertNull(((PayePerso)persos.objectAtIndex(1)).valueForKey("typecred"));
        assertEquals("Contribution solidarite", ((EOGenericRecord)((PayePerso)persos.objectAtIndex(2)).valueForKey("rubrique")).valueForKey("prubLibelle"));
        // The only plain record is that budget line of the second personalisation.
        NSArray lignesPerso = objets(EOGenericRecord.class);
        assertEquals(1, lignesPerso.count());
        EOGenericRecord lignePerso = (EOGenericRecord)lignesPerso.objectAtIndex(0);
        assertSame(persos.objectAtIndex(1), lignePerso.valueForKey("personnalisation"));
        assertEquals("12", ((EOGenericRecord)lignePerso.valueForKey("organ")).valueForKey("orgLbud"));

        // Another agent, with a status that gives no solidarity rubric.
        importer(AGENT.replace("1750112345678", "2800298765432").replace("TIT", "VAC"));
        // 3 + 2: status VAC adds no solidarity rubric, only the two rubrics of the file.
        assertEquals(5, objets(PayePerso.class).count());
    }

    @Test
    public void mettreAJourUnAgentExistant() throws Exception {
        // His contract ended before the new entry date: the file takes priority.
        importer(AGENT);
        // Entry date 15/09/2026 is after the first contract's end, 30/06/2026, so a second
        // contract is made. The empty end field leaves the new one open.
        NSArray diagnostic = importer(RETOUR.replace("30/06/2026", ""));
        EOIndividu agent = agent();
        // The import user and the agent: the agent was found again, not created twice.
        assertEquals(2, objets(EOIndividu.class).count());
        assertEquals("Paul DUPONT", agent.identite());
        assertEquals(Arrays.asList("L'agent Paul DUPONT a deux adresses valides", "L'agent Paul DUPONT a deux Ribs valides"), diagnostic);
        assertEquals(2, ((NSArray)agent.valueForKey("adresses")).count());
        assertEquals(2, PayeEmployeur.rechercherEmployeurs(agent, ec).count());
        assertEquals(2, objets(EOContrat.class).count());

        // His contract is still open: identity, address and employer stay, the contract is reused.
        importer(RETOUR.replace("00002", "00003").replace("Paul", "Luc").replace("8 rue", "9 rue").replace("98765432100022", "1"));
        assertEquals("Paul DUPONT", agent.identite());
        assertEquals(2, ((NSArray)agent.valueForKey("adresses")).count());
        assertEquals(3, ((NSArray)agent.valueForKey("ribs")).count());
        assertEquals(2, PayeEmployeur.rechercherEmployeurs(agent, ec).count());
        assertEquals(2, objets(EOContrat.class).count());
        // Three personalisations per import, for three imports.
        assertEquals(9, objets(PayePerso.class).count());
    }

    @Test
    public void creerEnregistrementSignaleSesErreurs() throws Exception {
        // An empty first field still parses, but creating the agent fails and returns false with a
        // generic message.
        NSArray sansDate = (NSArray)parser(AGENT.replaceFirst("15/09/2025", "")).donneesValides().objectAtIndex(0);
        assertFalse(parseur.creerEnregistrement(sansDate, ec));
        assertEquals("Une erreur s'est produite lors de la cr&eacute;ation d'un agent. Consultez l'administrateur", parseur.diagnostic().objectAtIndex(0));

        // A label that no rubric has: the import still succeeds without the solidarity rubric,
        // reporting one message.
        automate.setConstantesPourEntite("Solidarite", new NSArray("Aucune"));
        assertEquals(new NSArray("La rubrique solidarite optionnelle n'est pas definie. Consultez l'administrateur"), importer(AGENT));
        // Only PRI and IND, without the solidarity rubric.
        assertEquals(2, objets(PayePerso.class).count());
    }

    @Test
    public void reglesDuSite() throws Exception {
        // Row 1 of the rubrics table, code PRI.
        Object prime = automate.tablePourEntite("PayeRubrique").objectAtIndex(1);
        // Three of the four organ keys give "incomplete"; all four with no matching organ give
        // "not found"; the 11/A organ gives an empty string. Each message ends with a newline.
        assertEquals("Donnees budgetaires de rubrique personnelle incomplete\n",
            ReglesValidationSCCP.validerEntite("PayePerso", dict("rubrique", prime, "orgUnit", "900", "orgComp", "901", "orgLbud", "11")));
        assertEquals("Pas de donnees budgetaire disponible dans la base pour orgUnit = 900 orgComp = 901 orgLbud = 11 orgUc = B\n",
            ReglesValidationSCCP.validerEntite("PayePerso", dict("rubrique", prime, "orgUnit", "900", "orgComp", "901", "orgLbud", "11", "orgUc", "B")));
        assertEquals("", ReglesValidationSCCP.validerEntite("PayePerso", dict("rubrique", prime, "orgUnit", "900", "orgComp", "901", "orgLbud", "11", "orgUc", "A")));
        assertTrue(ReglesValidationSCCP.validerEntite("PayePerso", dict("rubrique", "ZZZ", "orgUnit", "900", "orgComp", "901", "orgLbud", "11", "orgUc", "A"))
            .endsWith("Pas de PayeRubrique pour rubrique = ZZZ\n"));
        // For a contract with a known status the result is null, not the empty string a valid
        // `PayePerso` gives.
        assertNull(ReglesValidationSCCP.validerEntite("Contrat", dict("statut", automate.tablePourEntite("PayeStatut").objectAtIndex(0))));
        assertEquals("Pas de PayeStatut pour statut = XX\n", ReglesValidationSCCP.validerEntite("Contrat", dict("statut", "XX")));
    }
}
