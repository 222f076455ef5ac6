// Build helper, run by Maven (exec-maven-plugin) before compiling. It does what the Android
// Gradle plugin would: unpacks each AAR's classes onto the class paths, jetifies the old
// support-library AARs, links the app's and the libraries' resources with Debian's aapt, writes
// the app's R and one R per library package, and the config that Robolectric reads.
// Arguments: android-all jar, framework-res.apk.

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * main runs its steps once, in a fixed order: it unpacks every AAR, builds the framework
 * extension, links, then writes the Robolectric config. The steps share the static MACROS map and
 * the folders under TARGET.
 */
public class AndroidBuild {
    /**
     * Every path is resolved against the working directory, so the tool has to start in the
     * project root, where target/ and src/main live.
     */
    static final Path BASE = Paths.get("").toAbsolutePath();
    static final Path TARGET = BASE.resolve("target");
    /**
     * The app's R.java is moved into this package, and Robolectric is given it as the custom
     * package. A library that declares this same package gets no R of its own.
     */
    static final String APP_PACKAGE = "com.bravato.apt";

    public static void main(String[] args) throws Exception {
        Path androidAll = Paths.get(args[0]);
        Path frameworkRes = Paths.get(args[1]);
        Path classes = Files.createDirectories(TARGET.resolve("classes"));
        Path testClasses = Files.createDirectories(TARGET.resolve("test-classes"));
        Path resRoot = TARGET.resolve("aar-res");
        // The library resource folders are cleared on every run, so res of an AAR removed from
        // target/aars does not linger; the classes folders are not cleared.
        deleteTree(resRoot);
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        List<Path> libRes = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(TARGET.resolve("aars"))) {
            // Sorting makes the unpack order, the -S order given to aapt and the order of libRTxt
            // the same on every run. Files.list throws when target/aars does not exist.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Only AARs whose file name starts with com.afollestad. are jetified, and the jetified
            // copy replaces the original for every later step.
            if (name.startsWith("com.afollestad.")) aar = jetify(aar);
            // Classes of androidx.test.* AARs go to test-classes, so they are only on the test
            // class path; all other classes land in target/classes beside the app's.
            Path out = name.startsWith("androidx.test.") ? testClasses : classes;
            Path libDir = resRoot.resolve(name);
            String pkg = unpackAar(aar, out, libDir);
            if (Files.isDirectory(libDir.resolve("res"))) libRes.add(libDir.resolve("res"));
            // A library without a manifest package or an R.txt gets no R class. When two AARs
            // declare the same package, the later one in sorted order replaces the earlier entry.
            if (pkg != null && Files.exists(libDir.resolve("R.txt"))) libRTxt.put(pkg, libDir.resolve("R.txt"));
        }
        // This must follow the loop: the extension scans every unpacked library res folder and
        // uses the MACROS that fixXml gathered during unpacking.
        Path ext = frameworkExtension(libRes, androidAll, frameworkRes);
        link(libRes, frameworkRes, ext, libRTxt);
        writeRobolectricConfig(testClasses);
    }

    static Path jetify(Path aar) throws Exception {
        Path out = Files.createDirectories(TARGET.resolve("jetified")).resolve(aar.getFileName());
        // An earlier output is reused while it is newer than the input AAR, so jetifier only runs
        // again after the AAR changes.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(aar)) > 0) return out;
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return out;
    }

    // Unpacks classes.jar and libs/*.jar into out, and res/ and R.txt into libDir; returns the
    // library's package.
    static String unpackAar(Path aar, Path out, Path libDir) throws IOException {
        // This stays null when the AAR has no AndroidManifest.xml or its manifest has no package
        // attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip.getInputStream(e), out);
                } else if (n.startsWith("res/") || n.equals("R.txt")) {
                    Path dest = libDir.resolve(n);
                    Files.createDirectories(dest.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only res XML files are rewritten; images, other res files and R.txt are
                    // copied byte for byte.
                    if (n.startsWith("res/") && n.endsWith(".xml")) data = fixXml(n, data);
                    Files.write(dest, data);
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // The first package="..." in the manifest text is taken, e.g.
                    // package="com.example.lib" gives com.example.lib.
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (mm.find()) pkg = mm.group(1);
                }
            }
        }
        return pkg;
    }

    static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Only class files are kept, so jar resources and module-info.class are skipped. A
            // class found in two jars is overwritten by the later one.
            if (e.isDirectory() || !n.endsWith(".class") || n.endsWith("module-info.class")) continue;
            Path dest = out.resolve(n);
            Files.createDirectories(dest.getParent());
            Files.write(dest, jar.readAllBytes());
        }
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * fixXml fills this map while AARs are unpacked, and inlineMacros reads it later. A macro name
     * defined twice keeps the last value seen.
     */
    static final Map<String, String> MACROS = new HashMap<>();

    // Rewrites that aapt 1 needs to read library resources made by newer tools.
    static byte[] fixXml(String name, byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        String t = s;
        if (name.startsWith("res/values")) {
            // Both the self-closing and the empty <id name="a"> forms become <item type="id"
            // name="a"/>.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            Matcher m = MACRO.matcher(t);
            while (m.find()) MACROS.put(m.group(1), m.group(2).trim());
            // Definitions are dropped from the values file once they are recorded. Their uses are
            // replaced later by inlineMacros, which walks every library's res.
            t = MACRO.matcher(t).replaceAll("");
            // The format is removed from redeclared android: attributes in either attribute order,
            // e.g. <attr name="android:gravity" format="flags"/> becomes <attr
            // name="android:gravity"/>.
            t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            // A dimen whose value ends in % becomes a generic item of type dimen, e.g. <dimen
            // name="w">50%</dimen> turns into <item type="dimen" name="w">50%</item>.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        } else {
            // In layouts and other XML outside values folders, plain @id/ references become @+id/,
            // so the id is declared where it is used.
            t = t.replace("\"@id/", "\"@+id/");
            // material-dialogs' progress layouts name the styles of MaterialProgressBar, a library
            // that is not served; its progress dialogs are not used here.
            t = t.replaceAll("style=\"@style/Widget\\.MaterialProgressBar[^\"]*\"", "");
        }
        // When no rewrite matched, the original bytes are returned unchanged.
        return t.equals(s) ? data : t.getBytes(StandardCharsets.UTF_8);
    }

    static void inlineMacros(List<Path> libRes) throws IOException {
        // Nothing is done when no library defined a macro.
        if (MACROS.isEmpty()) return;
        for (Path res : libRes) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String x = Files.readString(p);
                    if (!x.contains("@macro/")) continue;
                    // Only attribute values (@macro/name followed by a quote) and whole element
                    // text (>@macro/name<) are replaced. Every file containing @macro/ is written
                    // back, even when no known macro matched.
                    for (Map.Entry<String, String> e : MACROS.entrySet()) x = x.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                            .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                    Files.writeString(p, x);
                }
            }
        }
    }

    // A second "android" package declaring the framework names newer than framework-res.apk (API
    // 29) that the libraries use, with their real ids from android-all.
    static Path frameworkExtension(List<Path> libRes, Path androidAll, Path frameworkRes) throws Exception {
        // Macros are inlined first, so the scan below sees the names they expand to rather than
        // @macro/ references.
        inlineMacros(libRes);
        Set<String> known = new HashSet<>();
        // aapt's dump is read into type/name keys such as attr/gravity; any name framework-res.apk
        // already defines needs no extension entry.
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\w+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find()) known.add(m.group(1) + "/" + m.group(2));
            }
        }
        dump.waitFor();
        // This is a TreeSet, so both generated values files list names in sorted order. Names that
        // framework-res already has are never added.
        Set<String> used = new TreeSet<>();
        // Attribute names come from android: names in attr declarations, from android:attr/ and
        // ?android: references, and from android:x= attributes in tags. Other types come only from
        // @android: references of the five listed types.
        Pattern attrUse = Pattern.compile("(?:name=\"android:|android:attr/|\\?android:)(\\w+)");
        Pattern xmlAttr = Pattern.compile("\\sandroid:(\\w+)=");
        Pattern refUse = Pattern.compile("@android:(color|dimen|string|style|drawable)/(\\w+)");
        for (Path res : libRes) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String x = Files.readString(p);
                    for (Pattern pa : List.of(attrUse, xmlAttr)) {
                        Matcher m = pa.matcher(x);
                        while (m.find()) if (!known.contains("attr/" + m.group(1))) used.add("attr/" + m.group(1));
                    }
                    Matcher m = refUse.matcher(x);
                    while (m.find()) if (!known.contains(m.group(1) + "/" + m.group(2))) used.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        Path dir = TARGET.resolve("android-ext");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder vals = new StringBuilder("<resources>\n");
        // The loader has a null parent, so android.R classes are loaded only from the android-all
        // jar and not from this tool's own class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String u : used) {
                String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
                Integer id = null;
                try {
                    // A name with no static field in android.R$type is skipped below, so it gets
                    // no extension entry.
                    Field f = cl.loadClass("android.R$" + type).getField(name);
                    if (Modifier.isStatic(f.getModifiers())) id = f.getInt(null);
                } catch (ReflectiveOperationException ignored) {
                }
                if (id == null) continue;
                // public.xml pins each name to its id from android-all, e.g. an id of 16842752 is
                // written as id="0x01010000".
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                // The values are placeholders, because only names and ids matter to an apk that
                // link passes with -I. Each attr is given every format so that any library use of
                // it type-checks.
                switch (type) {
                    case "attr": vals.append("  <attr name=\"").append(name).append("\" format=\"reference|color|float|dimension|boolean|integer|string|enum|flags|fraction\"/>\n"); break;
                    case "color": vals.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                    case "dimen": vals.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                    case "string": vals.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                    case "style": vals.append("  <style name=\"").append(name).append("\"/>\n"); break;
                    default: vals.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\">#ff000000</item>\n");
                }
            }
        }
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/values.xml"), vals.append("</resources>\n"));
        // The manifest declares the package android, so @android: references in the libraries can
        // resolve against this apk as well as framework-res.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = TARGET.resolve("android-ext.apk");
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString());
        return apk;
    }

    static void link(List<Path> libRes, Path frameworkRes, Path ext, Map<String, Path> libRTxt) throws Exception {
        // The generated sources are rebuilt from scratch on every run.
        Path gen = TARGET.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = Files.createDirectories(TARGET.resolve("r-txt"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", BASE.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", ext.toString(), "-I", frameworkRes.toString(),
                "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", TARGET.resolve("resources.ap_").toString()));
        // The app's res is added before the libraries'. aapt gives the first matching -S folder
        // precedence, so app resources win over library ones, and earlier AARs in sorted order win
        // over later ones.
        if (Files.isDirectory(BASE.resolve("src/main/res"))) cmd.addAll(List.of("-S", BASE.resolve("src/main/res").toString()));
        for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(BASE.resolve("src/main/assets"))) cmd.addAll(List.of("-A", BASE.resolve("src/main/assets").toString()));
        run(cmd.toArray(new String[0]));
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        Files.createDirectories(appR.getParent());
        // The app's R.java is moved from the root of gen into the folder that matches APP_PACKAGE.
        Files.move(gen.resolve("R.java"), appR);

        // Each library's R: the symbols of its R.txt with the ids aapt gave them.
        Map<String, String> merged = new LinkedHashMap<>();
        // The merged symbols are indexed by "type name", e.g. the line "int string app_name
        // 0x7f0a0001" is keyed "string app_name". Lines that do not split into four parts are
        // skipped.
        for (String l : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], l);
        }
        for (Map.Entry<String, Path> lib : libRTxt.entrySet()) {
            if (lib.getKey().equals(APP_PACKAGE)) continue;
            // A TreeMap, so the nested classes are written in type name order.
            Map<String, List<String>> byType = new TreeMap<>();
            for (String l : Files.readAllLines(lib.getValue())) {
                String[] p = l.split(" ", 4);
                if (p.length < 4) continue;
                // Symbols the link did not produce are skipped. The field type (int or int[]) and
                // the value come from the merged file, not from the library's own R.txt, so each
                // library's R carries the ids from the final link.
                String m = merged.get(p[1] + " " + p[2]);
                if (m == null) continue;
                String[] q = m.split(" ", 4);
                // int[] values are reduced to one pair of braces: "{ 0x7f010001,0x7f010002 }"
                // loses its braces, is trimmed and is wrapped again as "{ 0x7f010001,0x7f010002
                // }". An empty array "{ }" gives "{  }", which the next line turns into "{}".
                String value = q[0].equals("int[]") ? "{ " + q[3].replaceAll("[{}]", "").trim() + " }" : q[3];
                if (q[0].equals("int[]") && value.equals("{  }")) value = "{}";
                byType.computeIfAbsent(p[1], k -> new ArrayList<>())
                        .add("    public static final " + q[0] + " " + p[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) sb.append(f).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb);
        }
    }

    static void writeRobolectricConfig(Path testClasses) throws IOException {
        // The config goes to test-classes/com/android/tools/test_config.properties, a class path
        // resource, and points at the manifest, assets, linked resource apk and package.
        Path dir = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Path assets = BASE.resolve("src/main/assets");
        Files.writeString(dir.resolve("test_config.properties"),
                "android_merged_manifest=" + BASE.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_merged_assets=" + assets + "\n"
                        + "android_resource_apk=" + TARGET.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // Runs a tool, passing on its output except aapt's warnings about the framework extension.
    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Lines containing "ResourceType W" are dropped; every other line, errors included,
            // goes to standard output.
            for (String l; (l = r.readLine()) != null; ) if (!l.contains("ResourceType W")) System.out.println(l);
        }
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd).substring(0, 200));
    }

    static void deleteTree(Path p) throws IOException {
        // A missing path does nothing, and a symbolic link is checked without being followed.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders, e.g. a/b/c.txt, then a/b, then
            // a.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
