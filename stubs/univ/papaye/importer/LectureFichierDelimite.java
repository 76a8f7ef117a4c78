// Stand-in for the host payroll application's LectureFichierDelimite: reads an import file line by line.
package univ.papaye.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LectureFichierDelimite {

    private final File fichier;
    private BufferedReader lecteur;

    public LectureFichierDelimite(File fichier) {
        this.fichier = fichier;
    }

    /** The next line, null at the end; the file is opened at the first call. */
    public String lireLigne() throws IOException {
        if (lecteur == null)
            lecteur = new BufferedReader(new FileReader(fichier, StandardCharsets.UTF_8));
        String ligne = lecteur.readLine();
        if (ligne == null)
            lecteur.close();
        return ligne;
    }
}
