/*
 * Sets up the Maven target folder before compiling. It unpacks library classes onto the main and
 * test class paths, compiles the resource package, generates the R sources, and writes the config
 * file Robolectric reads. main does everything in one pass: list picks the archives, jetify
 * rewrites one archive, unzip extracts archives, and fixIds rewrites value files. The aapt command
 * line grows while the main archives are walked, so every -S folder and package must be added
 * before the process starts. The R deletions and the config write happen only after aapt exits
 * with 0.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The part of Android's build that Maven lacks, run before compiling: jetifies betterpickers (built on the old
 * support library), unpacks every AAR (classes.jar to the class path, res/ to aapt), runs aapt for the resource
 * package and the R classes of the libraries, and tells Robolectric where the resources are.
 * Arguments: the target folder, framework-res.apk.
 */
public class AndroidBuild
{
    /** R classes kept in src/main/java; aapt's copies of them are dropped. */
    private static final String[] GIVEN_R = {"com/weldanor/dr100Pacjent/R.java", "com/weldanor/libdrwidgetseries/R.java",
            "com/weldanor/libedittextwithclear/R.java", "androidx/savedstate/ktx/R.java"};

    public static void main(String[] args) throws Exception
    {
        // The path is made absolute so its parent is the project folder and every path given to
        // aapt or written into the config is absolute; a missing argument throws
        // ArrayIndexOutOfBoundsException.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path generated = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(generated);

        // -f overwrites earlier output, -m puts the R sources into package folders under -J, and
        // --auto-add-overlay lets the library res folders added later bring resources the app's
        // own res lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        // --extra-packages takes a colon-separated list; each archive's manifest package is
        // appended, so aapt writes an R class for each, e.g. packages a.b and c.d give
        // "com.weldanor.utils:a.b:c.d".
        StringBuilder packages = new StringBuilder("com.weldanor.utils");
        // Kept as a list because the test-archive loop checks its file names against it.
        List<Path> mainAars = list(target.resolve("aars"));
        for (Path aar : mainAars)
        {
            // Removes ".aar" wherever it occurs, e.g. "core-1.0.aar" becomes "core-1.0", which
            // names the unpack folder.
            String name = aar.getFileName().toString().replace(".aar", "");
            // Only archives with this name prefix are rewritten; from here on the jetified copy is
            // used in place of the original.
            if (name.startsWith("library-3.1.0"))
                aar = jetify(aar, target.resolve("jetified/" + name + ".aar"));
            Path out = target.resolve("aar/" + name);
            unzip(aar, out);
            Path classesJar = out.resolve("classes.jar");
            // Classes of all archives merge into one folder; a path present in two archives keeps
            // the one unpacked last in sorted order.
            if (Files.exists(classesJar))
                unzip(classesJar, target.resolve("classes"));
            Path res = out.resolve("res");
            if (Files.exists(res))
            {
                // Runs on the unpacked copy, before aapt reads the folder.
                fixIds(res);
                aapt.add("-S");
                aapt.add(res.toString());
            }
            // Takes the first package="..." attribute of the manifest; an archive without
            // AndroidManifest.xml makes readString throw and stops the build.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
            if (m.find())
                packages.append(':').append(m.group(1));
        }
        // AARs that only the tests bring (androidx.test): their classes go to the test class path.
        for (Path aar : list(target.resolve("aars-test")))
        {
            // Compares file names only; an archive also found in aars is skipped because its
            // classes are already in target/classes.
            if (mainAars.stream().anyMatch(a -> a.getFileName().equals(aar.getFileName())))
                continue;
            Path out = target.resolve("aar-test/" + aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, out);
            if (Files.exists(out.resolve("classes.jar")))
                unzip(out.resolve("classes.jar"), target.resolve("test-classes"));
        }
        // -I gives the framework package to build against, -J the R source folder and -F the
        // resource package that the config below points to.
        aapt.addAll(List.of("-I", args[1], "-J", generated.toString(), "-F", apk.toString(),
                "--extra-packages", packages.toString()));
        // inheritIO sends aapt's output to the build log; a nonzero exit aborts with the full
        // command line.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0)
            throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));
        // These paths match aapt's output because -m writes by package folder; deleteIfExists
        // tolerates a file aapt did not write.
        for (String given : GIVEN_R)
            Files.deleteIfExists(generated.resolve(given));

        // Written under test-classes so the file is on the test class path at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_custom_package=com.weldanor.dr100Pacjent\n");
    }

    /**
     * Returns the .aar files of dir sorted by path; a missing folder gives an empty list, so a
     * build without aars or aars-test still runs. The stream is closed by try-with-resources.
     */
    private static List<Path> list(Path dir) throws IOException
    {
        if (!Files.exists(dir))
            return List.of();
        try (Stream<Path> files = Files.list(dir))
        {
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Runs Jetifier with its default config on one archive and writes the result to out, whose
     * folder is created first; returning out lets the caller go on with the rewritten copy.
     */
    private static Path jetify(Path in, Path out) throws IOException
    {
        Files.createDirectories(out.getParent());
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false,
                false, null).transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
        return out;
    }

    /**
     * Writes every file entry under to, creating its folders and replacing existing files, and
     * skips folder entries and META-INF entries so jar metadata is not mixed into the class
     * folders. readAllBytes reads just the current entry.
     */
    private static void unzip(Path zip, Path to) throws IOException
    {
        try (InputStream file = Files.newInputStream(zip); ZipInputStream in = new ZipInputStream(file))
        {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    continue;
                Path dest = to.resolve(entry.getName());
                Files.createDirectories(dest.getParent());
                Files.write(dest, in.readAllBytes());
            }
        }
    }

    /** aapt v1 rejects {@code <id name="x"/>} in values files. */
    private static void fixIds(Path res) throws IOException
    {
        // Walks all of res and keeps files whose parent folder name starts with "values", such as
        // values or values-pl.
        try (Stream<Path> files = Files.walk(res))
        {
            for (Path xml : files.filter(f -> f.getParent().getFileName().toString().startsWith("values")).toList())
            {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                // E.g. <id name="row" /> becomes <item type="id" name="row"/>; a file is rewritten
                // only when something changed.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text))
                    Files.writeString(xml, fixed, StandardCharsets.UTF_8);
            }
        }
    }
}
