/*
 * Runs XPM checks for one XpmVersion. The constructor loads a ConfigFile from the general config
 * path. checkAllModules first sets the shared input and output paths. Then, for each module type
 * of the version's module that has matching files in the data directory, it writes that type's
 * settings into the same config and runs check. check loads the version's jar into a new
 * URLClassLoader, creates the adapter and event handler through XPMLoader, sets the
 * documentation-type flag, verifies where the adapter came from and runs XPMEinstieg.pruefe.
 * Because one config object is overwritten for each module type, createConfigXML must run directly
 * before each check.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.domain.kbv.original.XPMEinstieg;
import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.process.ProgressBarStateNotifier;
import com.cg.cgsw.utilities.resource.ResourceReader;

import de.kbv.xpm.core.XPMException;
import de.kbv.xpm.core.io.ConfigFile;
import de.kbv.xpm.core.io.PruefAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class XPM {

  /**
   * Stays null when loading fails in the constructor, yet every later method uses it.
   */
  private ConfigFile config;

  private ResourceReader resourceReader = null;

  public XPM() {

    resourceReader = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);
    String configFile = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_CONFIG");
    try {
      config = ConfigFile.getInstance(configFile);
    }
    catch (XPMException e) {
      Logger.getInstance().error(this, "Could not load the config file: " + configFile, e);
    }
  }

  /**
   * Only module types of the version's module that actually have matching files in the data
   * directory are configured and checked.
   *
   * @return false if the check of a module type failed or could not run
   */
  public boolean checkAllModules(XpmVersion xpmVersion) {
    boolean checked = true;
    // Set once before the loop, so all module types share the same data, OK, failed and error-list
    // paths.
    setGeneralData();

    File dataDir = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_DATA"));
    EDmpModule eDmpModule = xpmVersion.getModule();

    // The progress text is the module description, then year "/" quarter, for example
    // "<description> 2026/2".
    ProgressBarStateNotifier.update(xpmVersion.getModule().getDescription() + " " + xpmVersion.getYear() + "/" + String.valueOf(xpmVersion.getQuarter()));
    for (EDmpModuleType moduleType : EDmpModuleType.values()) {
      if (moduleType.getModule() == eDmpModule) {
        File[] fileList = dataDir.listFiles(moduleType.getFilter());
        if (fileList != null && fileList.length > 0) {
          createConfigXML(xpmVersion, moduleType);
          // Non-short-circuit &= still checks the remaining types after a failure but keeps the
          // false result. Types without files leave the result unchanged, so a run with no files
          // at all returns true.
          checked &= check(xpmVersion, moduleType);
        }
      }
    }
    return checked;
  }

  /**
   * BK uses a schema per module type and the "dmp" character-set switch; every other module uses
   * one schema per module and the switch with a null value. The check path is the general path
   * plus the version name.
   */
  private void createConfigXML(XpmVersion xpmVersion, EDmpModuleType moduleType) {

    String general_path = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_PATH");
    config.setPruefPfad(general_path + xpmVersion.name());

    if (!xpmVersion.getModule().name().equalsIgnoreCase("BK")) {
      config.setPruefSchema(resourceReader.getValue(xpmVersion.getModule() + "_SCHEMA"));
      config.addSchalter("zeichensatz_pruefung", null);
    }
    else {
      config.setPruefSchema(resourceReader.getValue(moduleType.name() + "_SCHEMA"));
      config.addSchalter("zeichensatz_pruefung", "dmp");
    }

    // The archive and the KTStamm input are relative paths, resolved by XPM.
    config.setXPMArchiv("Kbvtab/kbv_tabelle.bin");
    config.setFileFilter(resourceReader.getValue(moduleType.name() + "_FILE_FILTER"));
    config.addEingabedatei("KTStamm", "Kbvtab/KTStamm.bin");
  }

  private boolean check(XpmVersion xpmVersion, EDmpModuleType moduleType) {
    print();

    // -1 marks "no check ran"; pruefe overwrites it only when the check actually runs.
    int nStatus = -1;
    ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

    File jarin = XPMLoader.getJarFile(xpmVersion);
    // Continues only for an existing, readable file that is not a directory.
    if (!jarin.isDirectory() && jarin.exists() && jarin.canRead()) {
      URL[] urls = XPMLoader.getJarUrl(jarin);
      if (urls.length > 0) {
        try (final JarFile jarFile = new JarFile(jarin);
             final URLClassLoader cl = URLClassLoader.newInstance(urls)) {
          // The package name taken from the archive name determines the names of both the adapter
          // class and the event handler class.
          String packageName = PruefAdapter.getPackageName(config.getXPMArchiv());
          Enumeration<JarEntry> e = jarFile.entries();
          // Loads every class in the jar up front, so a missing dependency fails here before any
          // check runs.
          XPMLoader.addClassesToClassLoader(cl, e);
          // The context class loader is switched to the jar loader until the check ends;
          // checkLoadedXPMVersion depends on it to locate the adapter class.
          Thread.currentThread().setContextClassLoader(cl);
          PruefAdapter adapter = XPMLoader.loadXPMAdapterForClassName(cl, jarin, packageName + ".XPMAdapter");
          Class<?> eventClass = XPMLoader.loadXPMClassForClassName(cl, packageName + ".XPMEventHandler");

          // The documentation flag must be set on the event handler before pruefe runs.
          setDocumentationType(xpmVersion, moduleType, eventClass);

          XPMLoader.checkLoadedXPMVersion(xpmVersion, adapter);
          XPMEinstieg xpm = new XPMEinstieg(config, config.getPruefPfad(), adapter);
          xpm.setServer(true);
          xpm.setZipFile(false);
          xpm.setEinzel(true);
          xpm.setMove(true);

          nStatus = xpm.pruefe();
          Logger.getInstance().info(this, "XPM check ended with status: " + nStatus);

          // unload runs before the try-with-resources closes the class loader and the jar.
          xpm.unload();
        }
        catch (XPMException ex) {
          Logger.getInstance().error(this, "Abbruch Fehler (" + ex.getErrorCode() + "):\n" + ex.toString());
        }
        catch (IllegalAccessException | IOException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException | XPMLoaderException e) {
          Logger.getInstance().error(this, e.getMessage());
        }
        finally {
          // the jar loader is closed with the try, so the thread gets its own loader back
          Thread.currentThread().setContextClassLoader(contextLoader);
        }
      }
      else {
        Logger.getInstance().error(this, "jar file " + jarin + " could not be loaded");
      }
    }
    else {
      Logger.getInstance().error(this, "XPM Library " + jarin + " not found.");
    }
    // a status is set only by a check that ran
    return nStatus >= 0;
  }

  /**
   * Calls a static boolean setter on the event handler by reflection; the null target requires the
   * method to be static. HI uses setIsFolgedoku and every other module uses setIsVerlaufsdoku. The
   * value is true only for type "VD".
   */
  private void setDocumentationType(XpmVersion xpmVersion, EDmpModuleType moduleType, Class<?> eventHandlerClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    String methodName = "setIsVerlaufsdoku";
    if (xpmVersion.getModule().name().equalsIgnoreCase("HI")) {
      methodName = "setIsFolgedoku";
    }
    Method method = eventHandlerClass.getMethod(methodName, boolean.class);

    if (moduleType.getType().equals("VD")) {
      method.invoke(null, true);
    }
    else {
      method.invoke(null, false);
    }
  }

  /**
   * The error list "FehlerListe" is written as XML to Protokoll.xml in the GENERAL_LISTS
   * directory, the same lists directory that ProtocolParser reads from.
   */
  private void setGeneralData() {
    String dmpDirectory = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath();
    config.setPruefData(dmpDirectory + resourceReader.getValue("GENERAL_DATA"));
    config.setOkData(dmpDirectory + resourceReader.getValue("GENERAL_OK"));
    config.setFehlerData(dmpDirectory + resourceReader.getValue("GENERAL_FAILED"));
    config.addAusgabe("FehlerListe", dmpDirectory + resourceReader.getValue("GENERAL_LISTS") + "Protokoll.xml");
    config.setAusgabeFormat("FehlerListe", "xml");
  }

  /**
   * Runs the check for a single fixed version.
   */
  static public void main(String[] args) {
    XPM x = new XPM();
    x.checkAllModules(XpmVersion.KHK_2026_2_0);
  }

  private void print() {
    Logger.getInstance().info(this, "PruefPfad: " + config.getPruefPfad());
    Logger.getInstance().info(this, "PruefData: " + config.getPruefData());
    Logger.getInstance().info(this, "PruefSchema: " + config.getPruefSchema());
    Logger.getInstance().info(this, "XPMArchiv: " + config.getXPMArchiv());
    Logger.getInstance().info(this, "FileFilter: " + config.getFileFilter());
    Logger.getInstance().info(this, "FehlerListe: " + config.getAusgabePfad("FehlerListe"));
    Logger.getInstance().info(this, "StatistikListe: " + config.getAusgabePfad("StatistikListe"));
  }

}
