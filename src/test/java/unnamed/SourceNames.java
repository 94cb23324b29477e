package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the names that the program's sources write, so tests can check that each resource
 * they name exists.
 */
public final class SourceNames {

    /**
     * Returns group 1 of every match of the pattern in the Java files under src/main/java.
     */
    public static Set find(String pattern) throws Exception {
        return find(new File("src/main/java"), Pattern.compile(pattern), new TreeSet());
    }

    private static Set find(File dir, Pattern pattern, Set names) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                find(files[i], pattern, names);
            } else if (files[i].getName().endsWith(".java")) {
                Matcher m = pattern.matcher(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
                while (m.find()) {
                    names.add(m.group(1));
                }
            }
        }
        return names;
    }
}
