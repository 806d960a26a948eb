// Build helper run by pom.xml in generate-sources: puts the classes of the fetched AARs and jars on the
// class path, links the resources with Debian's aapt and writes R classes and Robolectric's test config.
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Prepares the Maven build in a fixed order: it unpacks libraries into class directories, fixes
 * their resource XML, builds the extra attrs apk, links every resource with aapt, then writes
 * library R classes and the test config. main sets target before buildMissingAttrs reads it.
 */
public class Prep {
    /**
     * Absolute build output directory, set first thing in main; buildMissingAttrs resolves its
     * work directory and apk from it.
     */
    static Path target;

    /**
     * Takes six positional arguments: the target dir, the framework-res apk, the android-all jar,
     * the manifest, the app res dir and the value passed to aapt's --extra-packages.
     */
    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1], androidAll = args[2], manifest = args[3], appRes = args[4], extraPackages = args[5];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        // Sorted order decides every first-wins choice: which copy of a class extractJar keeps,
        // which R.txt a package keeps, and which library's attr definition fixRes keeps through
        // definedAttrs.
        for (Path lib : sorted(target.resolve("libs"))) {
            String name = lib.getFileName().toString();
            if (name.endsWith(".jar")) { extractJar(Files.newInputStream(lib), classes); continue; }
            // Any non-jar is unpacked as an AAR into a directory named without its last four
            // characters, e.g. core-1.0.aar into aar/core-1.0.
            Path dir = target.resolve("aar").resolve(name.substring(0, name.length() - 4));
            unzip(lib, dir);
            extractClasses(dir, classes);
            Path res = dir.resolve("res");
            // fixRes must rewrite the files before aapt reads them; resDirs keeps the sorted
            // order, which becomes the order of the -S flags.
            if (Files.isDirectory(res)) { fixRes(res); resDirs.add(res); }
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only the first library with a given manifest package and a non-empty R.txt gets an R
            // class.
            if (pkg != null && Files.exists(rTxt) && Files.size(rTxt) > 0 && !libraryRTxt.containsKey(pkg)) libraryRTxt.put(pkg, rTxt);
        }
        // Test libraries give classes to test-classes only; their resources and R.txt are not
        // linked.
        for (Path lib : sorted(target.resolve("testlibs"))) {
            Path dir = target.resolve("aar").resolve(lib.getFileName().toString().replace(".aar", ""));
            unzip(lib, dir);
            extractClasses(dir, testClasses);
        }
        // Built before the link because the command passes it as an -I include.
        Path attrsApk = buildMissingAttrs(frameworkRes, androidAll);
        Path gen = target.resolve("generated-sources/r"), symbols = target.resolve("r-txt");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // App res comes first as -S and library res dirs follow; --auto-add-overlay lets the later
        // dirs add new resources, and -m with -J writes R.java under gen.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-M", manifest, "-S", appRes));
        // The assets dir sits beside the app res dir, e.g. src/main/res gives src/main/assets; it
        // is added only when present.
        Path assets = Paths.get(appRes).resolveSibling("assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.addAll(Arrays.asList("--auto-add-overlay", "-I", attrsApk.toString(), "-I", frameworkRes, "-m", "-J", gen.toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", extraPackages,
                "-F", target.resolve("resources.ap_").toString()));
        run(cmd);
        Map<String, String> values = new HashMap<>();
        // An R.txt line such as "int string app_name 0x7f0b0001" maps the key "string app_name" to
        // "0x7f0b0001"; the split limit of four keeps a styleable's whole brace list in p[3].
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            values.put(p[1] + " " + p[2], p[3]);
        }
        // Each library R gets the values of the app's link, so library code and app code see the
        // same ids.
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) writeR(e.getKey(), e.getValue(), values, gen);
        // The three keys point tests at the manifest, the linked resources.ap_ and the app's
        // manifest package.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + Paths.get(manifest).toAbsolutePath(),
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_custom_package=" + manifestPackage(Paths.get(manifest))));
    }

    /**
     * Gives an empty list when the directory is missing; sorting by path makes each run process
     * entries in the same order.
     */
    static List<Path> sorted(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir)) { s.forEach(out::add); }
        Collections.sort(out);
        return out;
    }

    /**
     * Entries whose normalized path falls outside dir (e.g. "../x") and directory entries are
     * skipped; existing files are overwritten, so a rerun refreshes them.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * classes.jar comes before the sorted jars under libs; missing jars are skipped, and because
     * extractJar keeps the first copy, classes.jar's classes win.
     */
    static void extractClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>(List.of(aarDir.resolve("classes.jar")));
        jars.addAll(sorted(aarDir.resolve("libs")));
        for (Path jar : jars) if (Files.exists(jar)) extractJar(Files.newInputStream(jar), classes);
    }

    /** First one wins: a class already there (from androidx) is not replaced by an older copy. */
    static void extractJar(InputStream stream, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(stream)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips multi-release version entries, module-info and files such as
                // META-INF/MANIFEST.MF or META-INF/CERT.RSA.
                if (e.isDirectory() || n.startsWith("META-INF/versions/") || n.endsWith("module-info.class")
                        || n.matches("META-INF/.*\\.(SF|RSA|DSA|MF)")) continue;
                Path out = classes.resolve(n).normalize();
                // An existing file is never overwritten, which is what makes the first copy win; a
                // path outside classes is skipped.
                if (!out.startsWith(classes) || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }

    /**
     * Returns null when the file is missing or has no package attribute; the first package="..."
     * in the text is taken.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Names of the attrs that earlier fixRes calls in this run defined; a later library's
     * definition of one of them becomes a plain reference.
     */
    static final Set<String> definedAttrs = new HashSet<>();
    /**
     * Matches both a self-closing attr and one with a body: group 1 holds its attributes, and
     * group 3 holds the body, or null when it is self-closing.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    /** aapt (v1) knows no {@code <id name=".."/>} element, nor an attr defined again by a later library. */
    static void fixRes(Path res) throws IOException {
        // Names defined here are merged into definedAttrs only after the walk, so an attr defined
        // in two files of the same library keeps both definitions.
        Set<String> defined = new HashSet<>();
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(f);
                // Applied to every XML file: <id name="foo"/> becomes <item type="id"
                // name="foo"/>.
                String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Attr rewriting only runs in values directories such as values or values-v21.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher m = ATTR.matcher(t);
                    StringBuilder out = new StringBuilder();
                    while (m.find()) {
                        Matcher n = NAME.matcher(m.group(1));
                        String name = n.find() ? n.group(1) : "";
                        // A definition has a format or enum/flag children: <attr name="x"
                        // format="color"/> defines x, while <attr name="x"/> only refers to it.
                        boolean defining = m.group(1).contains("format=") || (m.group(3) != null && m.group(3).matches("(?s).*<(enum|flag)\\b.*"));
                        String replacement = m.group();
                        // A definition of an android: attr, or of one defined before, becomes
                        // <attr name="x"/>, losing its format and children; a missing name gives
                        // "".
                        if (defining && (name.startsWith("android:") || definedAttrs.contains(name))) replacement = "<attr name=\"" + name + "\"/>";
                        else if (defining) defined.add(name);
                        // quoteReplacement keeps any $ or \ in the XML literal.
                        m.appendReplacement(out, Matcher.quoteReplacement(replacement));
                    }
                    t = m.appendTail(out).toString();
                }
                // Only changed files are written back.
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
        definedAttrs.addAll(defined);
    }

    /** framework-res.apk is API 29: the newer public attrs go into a second apk of package android, at their real ids;
     *  it is given to aapt first, so that its foregroundServiceType wins. */
    static Path buildMissingAttrs(String frameworkRes, String androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        // Names of the attrs framework-res already has, from lines of aapt's dump containing
        // android:attr/name: .
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(output("aapt", "dump", "resources", frameworkRes));
        while (m.find()) known.add(m.group(1));
        StringBuilder attrs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // With a null parent, android.R$attr is loaded from the android-all jar alone, not from
        // this tool's class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(androidAll).toUri().toURL()}, null)) {
            for (java.lang.reflect.Field f : loader.loadClass("android.R$attr").getFields()) {
                // Keeps only new attrs whose id shifted right by 16 is 0x0101, e.g. 0x01010570
                // gives 0x0101.
                if (known.contains(f.getName()) || (f.getInt(null) >>> 16) != 0x0101) continue;
                // The broad format union lets each new attr accept any of these value kinds.
                attrs.append("<attr name=\"").append(f.getName()).append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
                // Pins the attr to its android-all id, printed as eight hex digits.
                pub.append(String.format("<public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", f.getName(), f.getInt(null)));
            }
            // foregroundServiceType is in API 29, but its newer flags (specialUse...) are not: they come from ServiceInfo.
            attrs.append("<attr name=\"foregroundServiceType\">\n");
            for (java.lang.reflect.Field f : loader.loadClass("android.content.pm.ServiceInfo").getFields()) {
                // Constants that are zero or negative are skipped.
                if (!f.getName().startsWith("FOREGROUND_SERVICE_TYPE_") || f.getInt(null) <= 0) continue;
                // substring(24) drops the FOREGROUND_SERVICE_TYPE_ prefix, then each _x becomes X:
                // FOREGROUND_SERVICE_TYPE_SPECIAL_USE gives special_use, then specialUse.
                String flag = Pattern.compile("_(\\w)").matcher(f.getName().substring(24).toLowerCase()).replaceAll(r -> r.group(1).toUpperCase());
                attrs.append(String.format("<flag name=\"%s\" value=\"0x%08x\"/>\n", flag, f.getInt(null)));
            }
            attrs.append("</attr>\n");
            // Gives foregroundServiceType the same id that android-all assigns it.
            pub.append(String.format("<public type=\"attr\" name=\"foregroundServiceType\" id=\"0x%08x\"/>\n", loader.loadClass("android.R$attr").getField("foregroundServiceType").getInt(null)));
        }
        Path dir = target.resolve("android-attrs");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/attrs.xml"), attrs + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        // The package is android, so these attrs resolve as android:name.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = target.resolve("android-attrs.apk");
        // -x asks aapt for extending (non-application) resource ids.
        run(Arrays.asList("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /** A library's R holds its own symbols with the values that the app's link gave them. */
    static void writeR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        // E.g. package androidx.core writes gen/androidx/core/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        // A TreeMap emits the nested type classes sorted by name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            String value = values.get(p[1] + " " + p[2]);
            // Lines that are too short, and symbols that the app's link did not produce, are left
            // out.
            if (p.length < 4 || value == null) continue;
            // "int string app_name 0x7f0b0001" becomes "public static int app_name = <the app's
            // value>;" inside class string.
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static ")
                    .append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n").toString());
    }

    static String output(String... cmd) throws Exception {
        // Stderr is merged into the returned text; the exit code is ignored.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String s = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return s;
    }

    static void run(List<String> cmd) throws Exception {
        // All output is read before waitFor, so a full pipe cannot stall aapt.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The -I apk of newer attrs makes aapt warn about every newer attr: only the other lines are shown.
        new String(p.getInputStream().readAllBytes()).lines().filter(l -> !l.contains("ResourceType W")).forEach(System.out::println);
        // A non-zero exit fails the build, naming only the first two words, e.g. "aapt package".
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
