/*
 * Prepares Android resources and classes for a plain Maven build. It reads two classpath lists of
 * AAR files written into the build folder and unzips each AAR under target/aars. The jars inside
 * each AAR are extracted into the class output folder for its scope. While the main AARs are
 * unpacked, their non-empty res folders and manifest packages are collected. These feed one aapt
 * run, which writes R sources under generated-sources/r and the resource package app.ap_. The main
 * list must be handled before the test list, because test entries already on the main list are
 * removed first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import java.util.stream.Stream;

/**
 * Build step run by exec-maven-plugin: unpacks the AAR dependencies' classes into target/classes
 * (test-only AARs into target/test-classes), then runs Debian's aapt over the app's res and each
 * AAR's res to make R (for the app, its own extra packages and every library) and target/app.ap_,
 * the resource package Robolectric loads.
 * Arguments: the project folder, the build folder, framework-res.apk.
 */
public class AarTool {
    static final String[] OWN_PACKAGES = {"com.prirarix.baselib", "com.prirarix.calendar", "com.hyphenate.easeui"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        List<String> main = read(target.resolve("aar-main.txt"));
        List<String> test = read(target.resolve("aar-test.txt"));
        // An AAR listed for both main and test is unpacked once, into target/classes only.
        test.removeAll(main);
        Path unpacked = target.resolve("aars");
        List<String> resDirs = new ArrayList<>();
        // LinkedHashSet keeps the own packages first, then library packages in AAR order, and
        // drops repeats, so each package is named once to aapt.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(OWN_PACKAGES));
        int index = 0;
        for (String aar : main) {
            // The running index carries on across both loops, so two AARs with the same file name
            // get separate folders, e.g. 0-x.aar and 3-x.aar.
            Path dir = unpacked.resolve(index++ + "-" + Paths.get(aar).getFileName());
            unzip(Paths.get(aar), dir);
            unpackJars(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // androidx (iconics' dependency) repeats the support library's attributes: classes only.
            if (Files.isDirectory(res) && hasEntries(res) && !pkg.startsWith("androidx.")) {
                resDirs.add(res.toString());
                packages.add(pkg);
            }
        }
        for (String aar : test) {
            Path dir = unpacked.resolve(index++ + "-" + Paths.get(aar).getFileName());
            unzip(Paths.get(aar), dir);
            unpackJars(dir, target.resolve("test-classes"));
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m creates package folders under the -J output; --auto-add-overlay lets the later -S
        // folders add resources that the app's own res does not define. The app's res is the first
        // -S folder.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-J", gen.toString(), "-F", target.resolve("app.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // This package is removed just before joining, so it is never listed among the extra
        // packages, even when an AAR manifest declares it.
        packages.remove("com.prirarix.whistle");
        cmd.add("--extra-packages");
        // Packages are joined with ':', e.g.
        // "com.prirarix.baselib:com.prirarix.calendar:com.hyphenate.easeui:…".
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this process's console through inheritIO; a non-zero exit code
        // fails the build step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<String> read(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        // The whole file is trimmed and split on the platform path separator (':' or ';'). Empty
        // pieces are dropped, so an empty file gives an empty list.
        for (String s : new String(Files.readAllBytes(file)).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each name is resolved and normalized, and any entry that lands outside dir (e.g.
                // "../x") is skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // REPLACE_EXISTING lets a rerun, or a later jar with the same class path,
                    // overwrite what is already there.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unpackJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                for (Path jar : s) jars.add(jar);
            }
        }
        // All jars of an AAR are extracted into the same folder, so the last one written wins when
        // paths collide.
        for (Path jar : jars) unzip(jar, classes);
    }

    private static boolean hasEntries(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isPresent();
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="…" attribute found anywhere in the manifest text, or null when
        // there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }
}
