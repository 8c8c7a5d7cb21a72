/*
 * main does the whole job in one pass, top to bottom, and each later step reads files that earlier
 * steps wrote under <buildDir>/android and <buildDir>/generated-sources/r. Both directories are
 * wiped first, so nothing from a previous run survives. parseR reads both the given R.java, to
 * build the stable-ids file, and the linked one, for the final check, so both sides use the same
 * type/name keys. run starts aapt2 and stops the JVM at the first failing command, so a failed
 * compile never reaches link. Library res directories must be collected before the stable-ids file
 * is written, because the style names are read from them.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Run by exec-maven-plugin (generate-sources) as a single-file Java program:
 *   java build/AndroidResources.java <basedir> <buildDir> <aarDir> <aapt2> <framework-res.apk> <appRJava>
 *
 * 1. unzips every AAR that dependency:copy-dependencies put in <aarDir>/<scope>/ ;
 *    classes.jar and libs/*.jar go into target/classes (target/test-classes for scope test),
 *    res/ and assets/ are kept for linking, the package comes from the AAR's AndroidManifest.xml;
 * 2. turns the GIVEN R.java into an aapt2 --stable-ids file, so every resource keeps its given id;
 * 3. aapt2 compile (app + each AAR) and aapt2 link into target/android/resources.ap_ with
 *    R.java for the app package and every AAR package (--extra-packages);
 * 4. deletes the generated app R.java (the given one is used), after checking it agrees with it.
 */
public class AndroidResources {
    /**
     * Captures the name of each nested class. parseR ignores the outer R and uses the nested name
     * (string, style, ...) as the resource type.
     */
    static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * Group 1 is the field name and group 2 its hex or decimal value. final is optional because
     * the R.java written with --non-final-ids has no final, while the given one may have it. int[]
     * fields do not match.
     */
    static final Pattern FIELD = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");

    public static void main(String[] a) throws Exception {
        // Arguments are read by position only; a short argument list fails here with
        // ArrayIndexOutOfBoundsException.
        Path base = Paths.get(a[0]), build = Paths.get(a[1]), aarDir = Paths.get(a[2]);
        String aapt2 = a[3], framework = a[4];
        Path givenR = Paths.get(a[5]);
        Path work = build.resolve("android"), gen = build.resolve("generated-sources/r");
        // Wiping both trees removes unpacked AARs and generated R files left over from an earlier
        // run.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work.resolve("compiled")); Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Throws IOException when the manifest has no package attribute, which ends the run before
        // any unpacking.
        String appPackage = packageOf(manifest);

        // 1. AARs
        List<String> extraPackages = new ArrayList<>();
        List<Path> libRes = new ArrayList<>(), assets = new ArrayList<>();
        List<Path> aars;
        // A missing aarDir gives no AARs. Sorting fixes the order of extraPackages and of the
        // later -R arguments, so repeated builds link the same way.
        try (Stream<Path> s = Files.exists(aarDir) ? Files.walk(aarDir) : Stream.empty()) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // The first path element under aarDir is the scope: aarDir/test/x.aar gives "test",
            // and any other first element sends the classes to classes.
            String scope = aarDir.relativize(aar).getName(0).toString();
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path out = work.resolve("aar").resolve(name);
            unzip(aar, out);
            Path classesDir = build.resolve(scope.equals("test") ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
            if (Files.isDirectory(out.resolve("libs")))
                try (Stream<Path> s = Files.list(out.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // Jars are unpacked in list order with REPLACE_EXISTING, so a later jar's class file
            // overwrites an earlier one of the same name.
            for (Path j : jars) unzipClasses(j, classesDir);
            if (scope.equals("test")) continue;            // test-only AARs (androidx.test:monitor): classes only
            String pkg = packageOf(out.resolve("AndroidManifest.xml"));
            // The app package is left out because link already writes R.java for it, and repeats
            // are dropped.
            if (!pkg.equals(appPackage) && !extraPackages.contains(pkg)) extraPackages.add(pkg);
            // hasFiles keeps directories that hold only empty folders away from aapt2 compile.
            if (hasFiles(out.resolve("res"))) libRes.add(out.resolve("res"));
            if (hasFiles(out.resolve("assets"))) assets.add(out.resolve("assets"));
        }

        //    stand-ins of libraries with resources: stubs/<name>/ with AndroidManifest.xml and res/
        Path stubs = base.resolve("stubs");
        if (Files.isDirectory(stubs)) try (Stream<Path> s = Files.list(stubs)) {
            for (Path d : s.filter(d -> Files.exists(d.resolve("AndroidManifest.xml"))).sorted().collect(Collectors.toList())) {
                extraPackages.add(packageOf(d.resolve("AndroidManifest.xml")));
                libRes.add(d.resolve("res"));
            }
        }

        // 2. given R.java -> stable ids
        Map<String, Integer> given = parseR(givenR);
        //    R.java writes a style "A.B" as A_B: take the real name from the values of the libraries and the app
        Map<String, String> styleNames = new HashMap<>();
        // Library res directories come first and the app's last, so for the same key the app's
        // spelling of a style name replaces a library's.
        List<Path> valueDirs = new ArrayList<>(libRes);
        valueDirs.add(base.resolve("src/main/res"));
        for (Path values : valueDirs)
        if (Files.isDirectory(values)) try (Stream<Path> s = Files.walk(values)) {
            // Only XML files whose parent directory name starts with values, such as values or
            // values-night, are scanned.
            for (Path x : s.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(x));
                while (m.find()) styleNames.put("style/" + m.group(1).replace('.', '_'), "style/" + m.group(1));
            }
        }
        Path stableIds = work.resolve("stable-ids.txt");
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(stableIds))) {
            for (Map.Entry<String, Integer> e : given.entrySet())
                w.printf("%s:%s = 0x%08x%n", appPackage, styleNames.getOrDefault(e.getKey(), e.getKey()), e.getValue());
        }

        // 3. aapt2 compile + link
        //    build/framework-extra: a stub "android" package with public framework attrs newer than API 29
        //    (android:lStar, used by androidx.core >= 1.7), linked as a second -I
        List<String> includes = new ArrayList<>(List.of("-I", framework));
        Path extra = base.resolve("build/framework-extra");
        if (Files.isDirectory(extra)) {
            Path z = work.resolve("compiled/framework-extra.zip"), apk = work.resolve("framework-extra.apk");
            run(List.of(aapt2, "compile", "--dir", extra.resolve("res").toString(), "-o", z.toString()));
            // -x and --allow-reserved-package-id let this small package take a reserved package
            // id, so link can load it next to the framework apk as a second -I.
            run(List.of(aapt2, "link", "-x", "--allow-reserved-package-id", "-o", apk.toString(),
                    "--manifest", extra.resolve("AndroidManifest.xml").toString(), z.toString()));
            includes.add("-I"); includes.add(apk.toString());
        }
        List<String> link = new ArrayList<>(List.of(aapt2, "link",
                "-o", work.resolve("resources.ap_").toString(),
                "--manifest", manifest.toString()));
        link.addAll(includes);
        // --auto-add-overlay lets a later -R add new resources as well as override existing ones.
        // --stable-ids pins every listed name to its given id.
        link.addAll(List.of(
                "--java", gen.toString(),
                "--non-final-ids",
                "--stable-ids", stableIds.toString(),
                "--auto-add-overlay",
                "--no-version-vectors"));
        // aapt2 expects the packages joined with ':' and writes an R.java into gen for each one.
        if (!extraPackages.isEmpty()) { link.add("--extra-packages"); link.add(String.join(":", extraPackages)); }
        int i = 0;
        for (Path res : libRes) {                      // libraries first: later -R wins, the app last
            // The index prefix keeps the zip names unique even when two res directories have
            // parents with the same name, for example 0-core.zip and 1-core.zip.
            Path z = work.resolve("compiled/" + (i++) + "-" + res.getParent().getFileName() + ".zip");
            run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", z.toString()));
            link.add("-R"); link.add(z.toString());
        }
        Path appRes = base.resolve("src/main/res");
        // The app is compiled last and becomes the last -R, so its values override those of every
        // library.
        if (hasFiles(appRes)) {
            Path z = work.resolve("compiled/app.zip");
            run(List.of(aapt2, "compile", "--dir", appRes.toString(), "-o", z.toString()));
            link.add("-R"); link.add(z.toString());
        }
        Path appAssets = base.resolve("src/main/assets");
        // Inserted at index 0, the app's assets become the first -A.
        if (hasFiles(appAssets)) assets.add(0, appAssets);
        for (Path as : assets) { link.add("-A"); link.add(as.toString()); }
        run(link);

        // 4. check ids, drop generated app R (the given R.java is the one compiled)
        Path genAppR = gen.resolve(appPackage.replace('.', '/') + "/R.java");
        Map<String, Integer> linked = parseR(genAppR);
        int missing = 0, wrong = 0;
        for (Map.Entry<String, Integer> e : given.entrySet()) {
            Integer got = linked.get(e.getKey());
            // Ids that the link did not produce are only counted and do not fail the build.
            if (got == null) missing++;                    // kept in R.java only
            else if (!got.equals(e.getValue())) { wrong++; System.out.printf("[android] ID MISMATCH %s given 0x%08x linked 0x%08x%n", e.getKey(), e.getValue(), got); }
        }
        // Moving the file out of gen leaves only the library R classes there. The copy under work
        // is deleted at the next run.
        Files.move(genAppR, work.resolve("R.java.linked"), StandardCopyOption.REPLACE_EXISTING);
        System.out.printf("[android] %d AARs, %d with resources, packages %s; %d given ids, %d absent, %d mismatched%n",
                aars.size(), libRes.size(), extraPackages, given.size(), missing, wrong);
        // Only mismatched ids fail the run; absent ids are reported in the summary line.
        if (wrong > 0) System.exit(1);
    }

    /**
     * Returns type/name to id, for example string/app_name mapped to 0x7f120001. The current type
     * is the last nested class seen, and styleable is skipped because its ints are attribute
     * indexes, not resource ids.
     */
    static Map<String, Integer> parseR(Path r) throws IOException {
        Map<String, Integer> m = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = CLASS.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                String v = f.group(2);
                // Hex is parsed as a long and then narrowed, so a value such as 0xffffffff becomes
                // -1 instead of overflowing Integer.parseInt.
                m.put(type + "/" + f.group(1), v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v));
            }
        }
        return m;
    }

    static String packageOf(Path manifest) throws IOException {
        // Uses the first package="..." in the file; the manifest is read as text, not parsed as
        // XML.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        // True only if the tree holds at least one regular file; a directory with only empty
        // subfolders counts as empty.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = out.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes outside out and aborts with IOException before
                // anything is written for it.
                if (!p.startsWith(out)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories are created on demand, and each jar's MANIFEST.MF is skipped so the
                // jars do not overwrite one another's copy in the classes directory.
                if (e.isDirectory() || e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends aapt2's output and errors straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // Exits with aapt2's own code, so the calling build step fails with that code.
        if (rc != 0) { System.err.println("[android] failed (" + rc + "): " + String.join(" ", cmd)); System.exit(rc); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse order a child path sorts before its parent, so each directory is already
            // empty when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
