import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Build step: writes a language table (/data/lang/xx/name.lang) as the 1197 writeUTF strings that
 * LanguageStrings reads. The plain list has one "id<TAB>text" line per string, "\n" standing for a
 * line break; an id the list leaves out gets a short neutral label with its id.
 * Usage: java src/build/LangTable.java LIST OUT
 */
public class LangTable {
    public static void main(String[] args) throws Exception {
        // The ids index the array directly, so each must lie in 0 to 1196; a larger or non-numeric
        // id throws before anything is written.
        String[] strings = new String[1197];
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            int tab = line.indexOf('\t');
            // A line without a tab, or one starting with a tab, is skipped; a repeated id keeps
            // its last text.
            if (tab > 0)
                strings[Integer.parseInt(line.substring(0, tab))] = line.substring(tab + 1).replace("\\n", "\n");
        }
        in.close();
        new File(args[1]).getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
        for (int i = 0; i < strings.length; i++)
            out.writeUTF(strings[i] != null ? strings[i] : "Text " + i);
        out.close();
    }
}
