/*
 * Verifies that an adapter loaded from the jar installed for one XPM version passes the version
 * check for that version and is rejected with XPMLoaderException for another. The jar is installed
 * under the temp dmp.home and loaded through its own URLClassLoader. That loader is the thread
 * context loader while the adapter is loaded and checked.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cg.cgsw.kbvJarManagement.XpmVersion;

import de.kbv.xpm.core.io.ModuleInstaller;
import de.kbv.xpm.core.io.PruefAdapter;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPMLoaderTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void refusesAnAdapterFromTheJarOfAnotherVersion() throws Exception {
        ModuleInstaller.install(XpmVersion.KHK_2026_2_0);
        File jar = XPMLoader.getJarFile(XpmVersion.KHK_2026_2_0);
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader cl = URLClassLoader.newInstance(XPMLoader.getJarUrl(jar))) {
            // The context loader points at the jar's loader for the load and both checks; the
            // finally block puts the earlier loader back so later code on this thread is not
            // affected.
            Thread.currentThread().setContextClassLoader(cl);
            PruefAdapter adapter = XPMLoader.loadXPMAdapterForClassName(cl, jar, "de.kbv.xpm.modul.dmp.XPMAdapter");
            // Same version as the jar must pass without throwing, so the rejection below comes
            // from the version mismatch alone.
            XPMLoader.checkLoadedXPMVersion(XpmVersion.KHK_2026_2_0, adapter);
            assertThrows(XPMLoaderException.class, () -> XPMLoader.checkLoadedXPMVersion(XpmVersion.DM2_2026_2_0, adapter));
        }
        finally {
            Thread.currentThread().setContextClassLoader(contextLoader);
        }
    }
}
