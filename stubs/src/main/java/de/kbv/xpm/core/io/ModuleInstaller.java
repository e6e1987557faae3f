// Stand-in for the installation of a KBV DMP check module (XPM): builds the module jar from stubs/xpm-module and installs it.
package de.kbv.xpm.core.io;

import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

/**
 * The module classes must not be on the program's class path: they are compiled here against the
 * core classes into a jar under the working folder, at the very path the program builds for the
 * version (with its literal backslashes).
 */
public final class ModuleInstaller {

    /** The module jar built in this run; every version gets a copy. */
    private static Path built;

    private ModuleInstaller() {
    }

    /**
     * Installs what the check of a version needs: its module jar, the check configuration, its
     * check folder (where the module looks for the configured schema) and the data folder.
     */
    public static void install(XpmVersion version) throws IOException {
        installModule(version.name(), version.getModuleTextForJarFile(), version.getVersionNumber());
        ResourceReader xpm = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);
        String home = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath();
        installConfig(home + xpm.getValue("GENERAL_CONFIG"));
        Files.createDirectories(Paths.get(home + xpm.getValue("GENERAL_PATH") + version.name()));
        Files.createDirectories(Paths.get(home + xpm.getValue("GENERAL_DATA")));
    }

    /** Installs every version. */
    public static void installAll() throws IOException {
        for (XpmVersion version : XpmVersion.values()) {
            install(version);
        }
    }

    /** Installs the check module of one version and returns its jar. */
    public static File installModule(String versionName, String moduleText, String versionNumber) throws IOException {
        File jar = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + "XPM\\Module\\" + versionName
                            + "\\Bin\\xpm-dmp-" + moduleText + "-" + versionNumber + ".jar");
        synchronized (ModuleInstaller.class) {
            if (built == null || !Files.isRegularFile(built)) {
                built = buildJar();
            }
        }
        jar.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(built, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return jar;
    }

    private static Path buildJar() throws IOException {
        Path jar = Files.createTempFile("xpm-dmp", ".jar");
        jar.toFile().deleteOnExit();
        File core;
        try {
            core = new File(PruefAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        }
        catch (URISyntaxException e) {
            throw new IOException(e);
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            throw new IOException("Zum Bau des Prüfmoduls ist ein JDK nötig.");
        }
        Path classes = Files.createTempDirectory("xpm-module");
        try {
            List<String> args = new ArrayList<>(List.of("-encoding", "UTF-8", "-cp", core.getPath(), "-d", classes.toString()));
            try (Stream<Path> sources = Files.walk(findSources(core))) {
                sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
            }
            if (javac.run(null, null, null, args.toArray(new String[0])) != 0) {
                throw new IOException("Das Prüfmodul konnte nicht übersetzt werden.");
            }
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()));
                 Stream<Path> files = Files.walk(classes)) {
                for (Iterator<Path> it = files.filter(Files::isRegularFile).iterator(); it.hasNext(); ) {
                    Path file = it.next();
                    out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                    Files.copy(file, out);
                    out.closeEntry();
                }
            }
        }
        finally {
            FileUtils.deleteDirectory(classes.toFile());
        }
        return jar;
    }

    /** Writes an empty check configuration at the given path where there is none. */
    public static void installConfig(String configPath) throws IOException {
        File file = new File(configPath).getAbsoluteFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                new Properties().storeToXML(out, "XPM-Konfiguration");
            }
        }
    }

    /** The module sources lie in stubs/xpm-module of the project that holds the core classes. */
    private static Path findSources(File core) throws IOException {
        for (File dir = core; dir != null; dir = dir.getParentFile()) {
            File sources = new File(dir, "stubs" + File.separator + "xpm-module");
            if (sources.isDirectory()) {
                return sources.toPath();
            }
        }
        throw new IOException("Die Quellen des Prüfmoduls (stubs/xpm-module) wurden nicht gefunden.");
    }
}
