// Stand-in for the host payroll application's ExtracteurChampSequentiel: splits a line into its fields.
package univ.papaye.importer;

public class ExtracteurChampSequentiel {

    private final String texte;
    private final String separateur;
    private int position;

    public ExtracteurChampSequentiel(String texte, String separateur) {
        this.texte = texte;
        this.separateur = separateur;
    }

    /** The next field, empty fields included, null once the text is used up. */
    public String extraire() {
        if (position > texte.length())
            return null;
        int fin = texte.indexOf(separateur, position);
        if (fin < 0)
            fin = texte.length();
        String champ = texte.substring(position, fin);
        position = fin + separateur.length();
        return champ;
    }
}
