/*
 * Static helpers that load a versioned XPM jar for XPM.check. XPM.check calls them in this order:
 * getJarFile, getJarUrl, addClassesToClassLoader, loadXPMAdapterForClassName,
 * loadXPMClassForClassName and, once the context class loader is the jar loader,
 * checkLoadedXPMVersion. Class-loading failures are rethrown as XPMException with code 71, and a
 * wrong adapter origin becomes XPMLoaderException.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;

import de.kbv.xpm.core.Steuerung;
import de.kbv.xpm.core.XPMConfiguration;
import de.kbv.xpm.core.XPMException;
import de.kbv.xpm.core.io.PruefAdapter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Optional;
import java.util.jar.JarEntry;

public class XPMLoader {


  /**
   * For example, version name "V", module text "m" and number "1.0" give
   * "<dmpDir>XPM\Module\V\Bin\xpm-dmp-m-1.0.jar", with backslash separators.
   */
  public static File getJarFile(XpmVersion xpmVersion) {
    String jarPath = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
                     + "XPM\\Module\\"
                     + xpmVersion.name()
                     + "\\Bin\\xpm-dmp-" + xpmVersion.getModuleTextForJarFile()
                     + "-" + xpmVersion.getVersionNumber()
                     + ".jar";
    Logger.getInstance().debug("XPMLoader", "Loading jar file " + jarPath);
    return new File(jarPath);
  }

  /**
   * Skips directories and non-class entries. Removing the 6 characters of ".class" and replacing
   * slashes turns "a/b/C.class" into "a.b.C". The first class that fails to load stops the loop
   * with ClassNotFoundException.
   */
  public static void addClassesToClassLoader(final URLClassLoader cl, final Enumeration<JarEntry> e) throws ClassNotFoundException {
    while (e.hasMoreElements()) {
      JarEntry je = e.nextElement();
      if (je.isDirectory() || !je.getName().endsWith(".class")) {
        continue;
      }
      String className = je.getName().substring(0, je.getName().length() - 6);
      className = className.replace('/', '.');
      cl.loadClass(className);
    }
  }

  /**
   * Resolves the adapter's .class resource through the context class loader and accepts it only if
   * the URL contains the version name, which getJarFile places in the jar path. The context loader
   * must already be the jar loader.
   */
  public static void checkLoadedXPMVersion(XpmVersion xpmVersion, PruefAdapter adapter) throws XPMLoaderException {
    // checking which XPMAdapter has been used
    String classPathClassName = Thread.currentThread().getContextClassLoader()
            .getResource(adapter.getClass().getName().replace('.', '/') + ".class").toString();

    if (!classPathClassName.contains(xpmVersion.name())) {
      throw new XPMLoaderException("Wrong class loaded for XPM Module " + xpmVersion.name()
                                   + ". The class is loaded from " + classPathClassName);
    }

    Logger.getInstance().debug("XPMLoader", "The used XPMAdapter for module " + xpmVersion.name() + " is "
                + classPathClassName);

  }

  public static PruefAdapter loadXPMAdapterForClassName(URLClassLoader cl, final File jarin, String className) throws XPMException {
    PruefAdapter adapter;
    try {
      // Prüfklasse laden und erzeugen
      @SuppressWarnings("unchecked")
      Class<? extends PruefAdapter> adapterClass = (Class<? extends PruefAdapter>) cl.loadClass(className);
      // Steuerung.xpmVersion is static, so it is filled from XPMConfiguration only on the first
      // load and is then shared by later loads.
      if (Steuerung.xpmVersion == null) {
        XPMConfiguration xpmconf = new XPMConfiguration();
        Steuerung.xpmVersion = xpmconf.getXpmVersion();
      }
      // Picks the first declared constructor whose name matches the class name. newInstance is
      // called without arguments, so that constructor must take none.
      Optional<Constructor<?>> optionalConstructor = Arrays.stream(adapterClass.getDeclaredConstructors())
                                                       .filter(constructor -> className.equals(constructor.getName())
                                                                              && constructor.getParameters() != null)
                                                       .findFirst();
      if (optionalConstructor.isPresent()) {
        adapter = (PruefAdapter) optionalConstructor.get().newInstance();
      }
      else {
        throw new XPMException("XPM Library: " + jarin);
      }


    }
    catch (Exception ex) {
      throw new XPMException("Das Laden der Prüfklasse '" + ex.getMessage() + "'ist fehlgeschlagen!\n" +
                             "Bitte sorgen Sie, dass die passende Prüfbibliothek eingebunden wird.\n" +
                             " Bitte setzen Sie sich mit Ihrem Systemhaus in Verbindung. Evtl. besteht ein Problem mit dem Java SecurityManager.", 71);
    }
    return adapter;
  }

  public static Class<?> loadXPMClassForClassName(URLClassLoader cl, String className) throws XPMException {
    Class<?> outClass;
    try {
      // Prüfklasse laden
      outClass = cl.loadClass(className);
    }
    catch (Exception ex) {
      throw new XPMException("Das Laden der Prüfklasse '" + ex.getMessage() + "'ist fehlgeschlagen!\n" +
                             "Bitte prüfen Sie Ihre Installation.\n" +
                             " Bitte setzen Sie sich mit Ihrem Systemhaus in Verbindung. Evtl. besteht ein Problem mit dem Java SecurityManager.", 71);

    }
    return outClass;
  }

  /**
   * Builds "jar:file:<path>!/". A malformed URL is logged and gives an empty array, which
   * XPM.check treats as a jar that cannot be loaded.
   */
  public static URL[] getJarUrl(File jarin) {
    URL[] urls = new URL[0];
    try {
      urls = new URL[]{new URL("jar:file:" + jarin.getPath() + "!/")};
    }
    catch (MalformedURLException e) {
      Logger.getInstance().error("XPMLoader", "Load failed for " + jarin.getPath());
    }
    return urls;
  }

}
