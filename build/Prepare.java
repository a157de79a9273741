/*
 * Turns an Android module and its AAR dependencies into inputs that a plain Java build and
 * Robolectric can use. It runs its steps in a fixed order because each one reads what an earlier
 * one wrote: the extracted AAR folders feed the manifest merge and the aapt run, and aapt's R.txt
 * feeds every generated R class. Runtime AARs are handled in the order of aars-runtime.txt. That
 * order decides which library's element keeps its attributes when manifest names clash, and which
 * R.txt is kept when packages repeat. The copied sources, aar-res, r and the generated R folder
 * are each deleted before they are rebuilt, and the only mutable static state is base and target,
 * set from the first two arguments before any step runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step that Maven does not do for an Android app (run by exec-maven-plugin in generate-sources):
 * copies the sources less the held-out files, unpacks each AAR's classes into the class folders, makes the
 * AARs' resources readable for Debian's aapt v1, merges the library manifests into the app's, runs aapt
 * (R.txt and resources.ap_ for Robolectric) and writes compact R classes for the app and each AAR package.
 *
 * Usage: java build/Prepare.java BASEDIR TARGET FRAMEWORK_RES HELD_OUT
 * (TARGET/aars-runtime.txt and TARGET/aars-test.txt are written by dependency:build-classpath before.)
 */
public class Prepare {
    /**
     * Package of the app's own R class; it is also written as Robolectric's custom package, and it
     * is skipped when library R classes are written so that the full app R is not replaced by a
     * library subset.
     */
    static final String APP_PACKAGE = "com.alvolor.btprov";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        // Left relative to the working directory; it is only passed to aapt as -I.
        Path frameworkRes = Paths.get(args[2]);
        Set<String> heldOut = new HashSet<>();
        // HELD_OUT is optional and is split on commas or whitespace, so "a/B.kt, c/D.java" gives
        // two entries, each a forward-slash path relative to src/main/java as copySources compares
        // it.
        for (String s : (args.length > 3 ? args[3] : "").split("[,\\s]+")) if (!s.isBlank()) heldOut.add(s.trim());

        copySources(base.resolve("src/main/java"), target.resolve("src-main"), heldOut);

        List<String> runtime = readList(target.resolve("aars-runtime.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists is a runtime dependency; removing it here keeps its classes out of
        // test-classes, since the loop below unpacks it into classes.
        test.removeAll(runtime);
        for (String aar : test) unpackClasses(Paths.get(aar), target.resolve("test-classes"));

        List<Path> resDirs = new ArrayList<>();
        List<Path> manifests = new ArrayList<>();
        Map<String, Path> rTexts = new LinkedHashMap<>();
        Path aarRes = target.resolve("aar-res");
        // Cleared so each numbered folder holds only files from this run's AAR at that index;
        // otherwise a folder from an earlier run could feed old resource files to aapt through -S.
        deleteTree(aarRes);
        int n = 0;
        for (String aar : runtime) {
            // Each runtime AAR gets a folder named by its position (0, 1, 2 ...), so equal entry
            // names in different AARs never collide.
            Path out = aarRes.resolve(String.valueOf(n++));
            try (ZipFile zip = new ZipFile(aar)) {
                unpackClasses(Paths.get(aar), target.resolve("classes"));
                ZipEntry m = zip.getEntry("AndroidManifest.xml");
                Path manifest = out.resolve("AndroidManifest.xml");
                write(manifest, zip.getInputStream(m).readAllBytes());
                manifests.add(manifest);
                // The package attribute later names the R class generated for this AAR.
                String pkg = manifestPackage(manifest);
                ZipEntry r = zip.getEntry("R.txt");
                if (r != null) {
                    Path rText = out.resolve("R.txt");
                    write(rText, zip.getInputStream(r).readAllBytes());
                    // putIfAbsent keeps the first AAR's R.txt when two AARs declare the same
                    // package, and the linked map keeps list order for the writeR loop.
                    rTexts.putIfAbsent(pkg, rText);
                }
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    // name.split("/")[1] is the resource folder, such as values-v31, which
                    // keepResourceDir may reject; a res folder left with no kept files is never
                    // passed to aapt.
                    if (!name.startsWith("res/") || e.isDirectory() || !keepResourceDir(name.split("/")[1])) continue;
                    write(out.resolve(name), zip.getInputStream(e).readAllBytes());
                    hasRes = true;
                }
                if (hasRes) {
                    fixResources(out.resolve("res"));
                    resDirs.add(out.resolve("res"));
                }
            }
        }

        Path merged = target.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), manifests, merged);

        Path rDir = target.resolve("r");
        // Emptied so neither the sources aapt writes under -J nor an old R.txt survive from a
        // previous run.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m creates package folders under -J, --output-text-symbols writes R.txt into rDir, and
        // --auto-add-overlay lets later -S folders add resources the earlier ones lack; the app's
        // res, when present, is the first -S, followed by the AARs in list order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", frameworkRes.toString(), "-J", rDir.toString(),
                "--output-text-symbols", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // inheritIO shows aapt's messages in the build output; a non-zero exit stops the build
        // before any R class is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> symbols = readSymbols(rDir.resolve("R.txt"));
        Path gen = target.resolve("generated-sources/r");
        // Rebuilt each run so that R classes of packages no longer among the dependencies
        // disappear.
        deleteTree(gen);
        // The app R gets every symbol aapt produced, including those from library resources.
        writeR(gen, APP_PACKAGE, symbols, symbols.keySet());
        for (Map.Entry<String, Path> e : rTexts.entrySet()) {
            if (e.getKey().equals(APP_PACKAGE)) continue;
            // A library R lists only the names in that library's own R.txt but takes each value
            // from aapt's table, so library and app code agree on every id; names aapt did not
            // produce are dropped by writeR.
            writeR(gen, e.getKey(), symbols, readSymbols(e.getValue()).keySet());
        }

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", merged.toString());
        config.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        config.setProperty("android_custom_package", APP_PACKAGE);
        // Robolectric looks for this path on the test classpath, and the three keys point it at
        // the merged manifest, the resource package aapt wrote and the package of the R class.
        Path configFile = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(configFile.getParent());
        try (Writer w = Files.newBufferedWriter(configFile)) {
            config.store(w, null);
        }
    }

    /**
     * Mirrors from into to after deleting to, skipping each file whose forward-slash relative path
     * is in heldOut; folders are created only for copied files, so a folder holding only held-out
     * files does not appear.
     */
    static void copySources(Path from, Path to, Set<String> heldOut) throws IOException {
        deleteTree(to);
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream's iterator into an Iterable so the loop body can throw
            // IOException, which a forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (heldOut.contains(rel)) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    /**
     * A missing file gives an empty list; entries are split on the platform path separator, as in
     * a classpath, and only those ending in .aar are kept, so plain jars are ignored.
     */
    static List<String> readList(Path file) throws IOException {
        if (!Files.exists(file)) return new ArrayList<>();
        String text = Files.readString(file).trim();
        List<String> list = new ArrayList<>();
        for (String s : text.split(File.pathSeparator)) if (s.endsWith(".aar")) list.add(s);
        return list;
    }

    /**
     * Flattens classes.jar and every jar under libs/ into dest, skipping directories, META-INF/
     * entries and module-info.class; when two jars hold the same path, the one read later
     * overwrites the file.
     */
    static void unpackClasses(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/") || c.getName().endsWith("module-info.class")) continue;
                            write(dest.resolve(c.getName()), jar.readAllBytes());
                        }
                    }
                }
            }
        }
    }

    /** Resources for API levels above the framework-res that aapt builds against are left out. */
    static boolean keepResourceDir(String dir) {
        // Example: "values-v31" splits into values and v31, and since 31 is above 29 the folder is
        // dropped; "drawable-night-v8" and "values-sw600dp" are kept, the latter because sw600dp
        // is not v followed only by digits.
        for (String s : dir.split("-")) if (s.matches("v\\d+") && Integer.parseInt(s.substring(1)) > 29) return false;
        return true;
    }

    /**
     * Group 1 is a macro's name and group 2 its plain-text body; a body containing markup does not
     * match.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");

    /** Rewrites what aapt v1 rejects in resources built by aapt2. */
    static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        Set<String> ids = new TreeSet<>();
        // The first pass collects macros and @+id names across all files, so a macro or id
        // declared in one file is known when another file is rewritten.
        for (Path f : files) {
            String text = Files.readString(f);
            Matcher m = MACRO.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2));
            Matcher id = NEW_ID.matcher(text);
            while (id.find()) ids.add(id.group(1));
        }
        for (Path f : files) {
            String text = Files.readString(f);
            // Definitions are removed before their uses are replaced.
            String fixed = MACRO.matcher(text).replaceAll("");
            // Each round replaces "@macro/name" used as a whole attribute value or as element
            // text, and a new round starts only while a use remains; a macro whose value is
            // another macro resolves in a later round, and an unknown one stays after the fifth
            // round.
            for (int i = 0; i < 5 && fixed.contains("@macro/"); i++) {
                for (Map.Entry<String, String> e : macros.entrySet()) fixed = fixed.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
            }
            // Example: <id name="x"/> becomes <item type="id" name="x"/>, and a dimen such as 50%
            // becomes a fraction item.
            fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            fixed = fixed.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // Removes android:lStar attributes from every element, and an attr that refers to a
            // framework attribute keeps only its name.
            fixed = fixed.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            fixed = fixed.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            if (fixed.contains("<declare-styleable")) fixed = fixStyleables(fixed);
            // A file is rewritten only when some rule changed it.
            if (!fixed.equals(text)) Files.writeString(f, fixed);
        }
        // Every @+id name found in the tree is declared once, sorted by the TreeSet, in
        // values/ids-declared.xml; nothing is written when no file uses @+id.
        if (!ids.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
            write(res.resolve("values/ids-declared.xml"), sb.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * DOTALL lets a body span lines, and the lazy .*? stops at the first closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches one attr, self-closing or with a body up to its first </attr>, with the name in
     * group 1.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);

    /** Drops a second attr of the same name in one declare-styleable, android:lStar becoming the local lStar. */
    static String fixStyleables(String text) {
        Matcher m = STYLEABLE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // Names are compared only within one declare-styleable, so the same attr in two
            // styleables is kept in each.
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR.matcher(m.group(1));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                // Example: <attr name="android:lStar"/> followed by <attr name="lStar"
                // format="float"/> both count as lStar; the first is kept and renamed, and the
                // second is replaced by an empty string.
                String name = a.group(1).equals("android:lStar") ? "lStar" : a.group(1);
                a.appendReplacement(body, Matcher.quoteReplacement(seen.add(name)
                        ? a.group().replace("\"android:lStar\"", "\"lStar\"") : ""));
            }
            a.appendTail(body);
            // quoteReplacement keeps any $ or backslash in the XML literal instead of reading them
            // as group references.
            m.appendReplacement(out, Matcher.quoteReplacement(m.group().replace(m.group(1), body.toString())));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String manifestPackage(Path manifest) throws Exception {
        return parse(manifest).getDocumentElement().getAttribute("package");
    }

    static Document parse(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for the getAttributeNS lookups of android:name during the merge.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(file.toFile());
    }

    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Adds the libraries' application components and permissions to the app's manifest, once each by name. */
    static void mergeManifests(Path app, List<Path> libraries, Path out) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        // Declares the tools prefix on the root so that tools: attributes carried in from library
        // elements have it bound in the output.
        root.setAttribute("xmlns:tools", "http://schemas.android.com/tools");
        Element application = (Element) root.getElementsByTagName("application").item(0);
        // Existing top-level and application-level elements keyed "tag:android name", such as
        // "activity:.MainActivity"; merge adds new keys, so a later library element with the same
        // key joins the first one.
        Map<String, Element> byName = new HashMap<>();
        for (Element parent : List.of(root, application)) {
            for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) byName.put(((Element) c).getTagName() + ":" + ((Element) c).getAttributeNS(ANDROID, "name"), (Element) c);
            }
        }
        // Replaces ${applicationId} in library attributes.
        String appId = root.getAttribute("package");
        for (Path lib : libraries) {
            Element libRoot = parse(lib).getDocumentElement();
            // Only application children and permission or uses-permission elements are taken from
            // a library; other top-level elements such as uses-sdk are not merged.
            for (Node c = libRoot.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element)) continue;
                Element e = (Element) c;
                if (e.getTagName().equals("application")) {
                    for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
                        if (a instanceof Element) merge(doc, application, (Element) a, byName, appId);
                    }
                } else if (e.getTagName().equals("permission") || e.getTagName().equals("uses-permission")) {
                    merge(doc, root, e, byName, appId);
                }
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    static void merge(Document doc, Element parent, Element child, Map<String, Element> byName, String appId) {
        // importNode makes a deep copy owned by the app document, which appendChild requires.
        Element copy = (Element) doc.importNode(child, true);
        replaceApplicationId(copy, appId);
        // Built after placeholder replacement, so library names with ${applicationId} match the
        // app's resolved names; an element without android:name gets a key ending in ":", so all
        // such elements of one tag share a key.
        String key = copy.getTagName() + ":" + copy.getAttributeNS(ANDROID, "name");
        Element existing = byName.get(key);
        if (existing == null) {
            parent.appendChild(copy);
            byName.put(key, copy);
            return;
        }
        // On a clash, the library element's children, such as intent filters, are moved into the
        // existing element while its own attributes are ignored; next is read first because
        // appendChild detaches c from the copy.
        for (Node c = copy.getFirstChild(); c != null; ) {
            Node next = c.getNextSibling();
            existing.appendChild(c);
            c = next;
        }
    }

    /**
     * Example: with package com.x, "${applicationId}.provider" becomes "com.x.provider", in every
     * attribute of the element and its descendants.
     */
    static void replaceApplicationId(Element e, String appId) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            a.setValue(a.getValue().replace("${applicationId}", appId));
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) replaceApplicationId((Element) c, appId);
    }

    /** R.txt lines, "int type name value" or "int[] styleable name { ... }", keyed by "type name". */
    static Map<String, String> readSymbols(Path rText) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rText)) {
            // The limit of 4 keeps a styleable's whole "{ ... }" list in parts[3]; shorter lines
            // are skipped.
            String[] parts = line.split(" ", 4);
            // Example: "int id title 0x7f080001" is stored as "int id title" mapped to
            // "0x7f080001".
            if (parts.length == 4) symbols.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        return symbols;
    }

    static void writeR(Path gen, String pkg, Map<String, String> values, Collection<String> names) throws IOException {
        // One inner class per resource type, such as attr, id or styleable, sorted by the TreeMap.
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String key : names) {
            String value = values.get(key);
            String[] k = key.split(" ");
            // An index such as Foo_android_lStar from a library's R.txt falls back to Foo_lStar,
            // the name aapt produced after fixStyleables renamed android:lStar.
            if (value == null && k[2].contains("_android_")) value = values.get(key.replace("_android_", "_"));
            if (value == null) continue;
            // Array values have their braces stripped and put back, so "{ 0x1, 0x2 }" is written
            // as { 0x1, 0x2 }; int values are written as aapt printed them.
            classes.computeIfAbsent(k[1], t -> new StringBuilder())
                    .append("    public static final ").append(k[0]).append(' ').append(k[2]).append(" = ")
                    .append(k[0].equals("int[]") ? "{" + value.replaceAll("[{}]", "") + "}" : value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package ").append(pkg).append(";\n\n/** Generated by build/Prepare.java from aapt's symbols. */\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
            src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        }
        // The path follows the package, so a.b gives a/b/R.java under gen.
        write(gen.resolve(pkg.replace('.', '/') + "/R.java"), src.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        // An existing file is overwritten.
        Files.write(file, data);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their folder, so every folder is empty when it
            // is deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
