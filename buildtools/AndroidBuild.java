/*
 * Stages Android library archives and resources under the Maven target directory so that plain
 * javac and Robolectric can build against them. main sets the static base and target paths that
 * every other method resolves against, so they must be set before any other call. The steps run in
 * a fixed order. unpack fills aar-res and the class directories. runAapt reads aar-res and writes
 * the app's R sources, resources.ap_ and r-symbols/R.txt. writeLibraryRs then reads that symbol
 * file together with each library's own R.txt.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling (the Android Gradle plugin's part, done by hand):
 * 1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes)
 *    and keeps its res/, patched for Debian's aapt (API 29);
 * 2. runs aapt over the manifest, the app's res/ and the AARs' res/, giving R for the app and resources.ap_;
 * 3. writes an R class for each AAR package with the ids of the app's R.txt;
 * 4. writes Robolectric's test_config.properties.
 * Usage: java AndroidBuild.java <basedir> <framework-res.apk>
 */
public class AndroidBuild {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // Test-only libraries are the files in aars/all whose name is not also in aars/main. For
        // example, if main holds a.aar and all holds a.aar and b.aar, only b.aar goes to
        // test-classes.
        List<Path> testAars = list(target.resolve("aars/all")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());
        Path resDir = target.resolve("aar-res");
        Map<Path, String> packages = new LinkedHashMap<>();
        // Jars are extracted only when the marker file is absent, while unpack copies resources
        // and R.txt on every build. Only the marker's existence is checked, not the names written
        // into it.
        boolean fresh = !Files.exists(target.resolve("classes/.aars"));
        for (Path aar : mainAars) packages.put(aar, unpack(aar, target.resolve("classes"), resDir, fresh));
        for (Path aar : testAars) unpack(aar, target.resolve("test-classes"), null, fresh);
        Files.createDirectories(target.resolve("classes"));
        // The marker is written after both unpack loops, so an exception during extraction leaves
        // it absent and the next run extracts again.
        Files.writeString(target.resolve("classes/.aars"), String.join("\n", mainNames));
        runAapt(args[1], resDir, mainAars);
        writeLibraryRs(resDir, packages);
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.ixtenix.fulllivetool\n");
    }

    /**
     * Returns the .aar files directly inside dir, sorted by path. A missing directory gives an
     * empty list, not an error.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parent (a/b/c before a/b before a), so
            // each directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** Unpacks one AAR; returns the package of its manifest when it has an R.txt with symbols. */
    static String unpack(Path aar, Path classes, Path resDir, boolean fresh) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // The jar branch runs only on fresh builds. When fresh is false, classes.jar and
                // libs jars match none of the later branches and are ignored.
                if (fresh && !e.isDirectory() && (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classes); }
                } else if (resDir != null && n.startsWith("res/") && !e.isDirectory()) {
                    Path dest = resDir.resolve(name).resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        if (n.endsWith(".xml")) Files.writeString(dest, patchXml(new String(in.readAllBytes(), "UTF-8")));
                        else Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (resDir != null && n.equals("R.txt")) {
                    Path dest = resDir.resolve(name).resolve("R.txt");
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING); }
                } else if (n.equals("AndroidManifest.xml")) {
                    // Takes the first package="..." in the manifest, and pkg stays null if there
                    // is none. It is returned whether or not the archive has an R.txt;
                    // writeLibraryRs later skips archives without one, and main drops the result
                    // for test AARs.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return pkg;
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories are skipped because parent directories are created per file.
            // module-info.class and top-level META-INF signature and manifest files are skipped
            // because every jar that carries them would write to the same path.
            if (e.isDirectory() || n.equals("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
            Path dest = classes.resolve(n);
            Files.createDirectories(dest.getParent());
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * aapt1 against API 29: the short id form, android: attributes the framework does not have, a format
     * on a framework attribute, and ids used before the view that declares them.
     */
    static String patchXml(String xml) {
        // Example: <id name="foo"/> becomes <item type="id" name="foo"/>, and <attr format="color"
        // name="android:textColor" keeps only its name. Every quoted "@id/x" becomes "@+id/x".
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        xml = xml.replace("\"@id/", "\"@+id/");
        // These run after the format strip. So <attr format="color" name="android:lStar"/> is
        // first reduced to <attr name="android:lStar"/> and then removed, and any
        // android:lStar="..." attribute goes with the whitespace before it.
        xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    static void runAapt(String frameworkRes, Path resDir, List<Path> aars) throws Exception {
        Path gen = target.resolve("generated-sources/r"), symbols = target.resolve("r-symbols");
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path aar : aars) {
            Path res = resDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")).resolve("res");
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // aapt output goes to this console. A non-zero exit throws, so main stops before the
        // library R classes and the test config are written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** One R per AAR package, holding the symbols of its R.txt with the values aapt gave them. */
    static void writeLibraryRs(Path resDir, Map<Path, String> packages) throws IOException {
        Map<String, String> values = new HashMap<>();
        // Each line is split into at most four fields. For example, "int id title 0x7f080001" is
        // stored under "id title" as "int|0x7f080001", and an int[] line keeps its whole brace
        // list as the fourth field. Shorter lines are skipped, and a repeated key keeps the last
        // value.
        for (String line : Files.readAllLines(target.resolve("r-symbols/R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
        }
        Map<String, Map<String, TreeSet<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : packages.entrySet()) {
            Path rtxt = resDir.resolve(e.getKey().getFileName().toString().replaceAll("\\.aar$", "")).resolve("R.txt");
            if (e.getValue() == null || !Files.exists(rtxt) || e.getValue().equals("com.ixtenix.fulllivetool")) continue;
            // Grouped by package, so AARs that share a package merge into one R. The TreeMaps and
            // TreeSet give a stable order and drop identical field lines.
            Map<String, TreeSet<String>> types = byPackage.computeIfAbsent(e.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 3) continue;
                String v = values.get(f[1] + " " + f[2]);
                // androidx.core's ColorStateListItem_android_lStar: its twin ColorStateListItem_lStar
                if (v == null) v = values.get(f[1] + " " + f[2].replace("_android_", "_"));
                if (v == null) continue;
                String[] tv = v.split("\\|", 2);
                // The type comes from the app's entry. "int[]|{ 0x1, 0x2 }" splits at the first |
                // into int[] and a brace list, which Java accepts as an array initializer.
                String field = tv[0].equals("int[]")
                        ? "public static final int[] " + f[2] + " = " + tv[1] + ";"
                        : "public static final int " + f[2] + " = " + tv[1] + ";";
                types.computeIfAbsent(f[1], k -> new TreeSet<>()).add(field);
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) sb.append("    ").append(f).append('\n');
                sb.append("  }\n");
            }
            Path out = target.resolve("generated-sources/r").resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }
}
