/*
 * Configures and runs the XKM tool (XKMEinstieg). Every path comes from the XKM property file and
 * is resolved against the DMP assist directory. startXKM chooses the package size from the
 * dispatch method and the working mode from the test-mode start flag. It logs the settings, runs
 * the tool, deletes the "Bearbeitet" directory and reports a nonzero exit status to Sentry as an
 * info message. The outcome is kept in xkmStatus, and the boolean result tells only whether the
 * run completed without an XKMException.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.utilities.file.FileUtilities;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.cg.cgsw.utilities.telemetry.SentryKey;

import de.kbv.xkm.XKMException;
import de.kbv.xkm.extern.XKMEinstieg;

import java.io.File;

public class XKM {

  ResourceReader resourceReader = null;

  String configFile = "";

  /**
   * Result of the last start call; it is 0 until a run completes.
   */
  private int xkmStatus = 0;

  public XKM() {
    resourceReader = new ResourceReader(EPathManager.PATH_KBV_XKM_PROPERTY);
    configFile = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("CONFIG");
  }

  /**
   * DISK maps to "Diskette", CD maps to "CD", and any other method maps to "Unbegrenzt".
   */
  public boolean startXKM(EDispatchMethod dispatchMethod) {
    XKMEinstieg xkm = new XKMEinstieg(configFile);
    xkm.setServer(true);
    xkm.setEinzelLaufVerzeichnis(true);
    if (dispatchMethod.equals(EDispatchMethod.DISK)) {
      xkm.setPaketgroesse("Diskette");
    }
    else if (dispatchMethod.equals(EDispatchMethod.CD)) {
      xkm.setPaketgroesse("CD");
    }
    else {
      xkm.setPaketgroesse("Unbegrenzt");
    }
    xkm.setQuelle(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("DATA"));
    xkm.setProtokolldatei(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("LISTS"));
    xkm.setProtokollformat("pdf");
    // The start parameters decide whether the TEST_MODE or the MODE property value is used.
    if (DtoStartParameter.isKvConnectTestMode()) {
      xkm.setArbeitsmodus(resourceReader.getValue("TEST_MODE"));
    }
    else {
      xkm.setArbeitsmodus(resourceReader.getValue("MODE"));
    }
    xkm.setAusschusspfad(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("EXCEPTION"));
    xkm.setEntschluesseltpfad(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("DECRYPTED"));
    xkm.setVerschluesseltpfad(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("ENCRYPTED"));
    xkm.setSchluesselpfad(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("KEYS"));
    xkm.setSystempfad(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("SYSTEM"));
    xkm.setExterneArbeitsmodi(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("CONFIGKEYS"));
    // Logging happens before start, so the settings appear in the log even if start throws.
    print(xkm);

    try {
      this.xkmStatus = xkm.start();
      Logger.getInstance().info(this, "XPM beendet mit Status: " + xkmStatus);
      // Cleanup runs only after start returns; after an XKMException the directory is left in
      // place.
      deleteTmpDirectories();
      // A nonzero status is sent with the status as a tag, for example status 3 as the tag value
      // "3".
      if (this.xkmStatus != 0) {
        SentryConnector.getInstance().captureInfoMessageWithTags(SentryKey.DISPATCH_XKM_ERROR.getValue(),
                                                                 new Pair[]{new Pair<String, String>(SentryKey.DISPATCH_XKM_STATUS.getValue(),
                                                                                                     String.valueOf(this.xkmStatus))});
      }
      // Returns true even when the status is nonzero, because true only means that the tool ran to
      // completion.
      return true;
    }
    catch (XKMException e) {
      // Reports the exception to Sentry and logs it as fatal, together with the error text for its
      // code.
      SentryConnector.getInstance().captureException(e);
      Logger.getInstance().fatal(this, XKMException.getErrorText(e.getCode()) + ": " + e.getMessage(), e);

      return false;
    }
  }

  private void deleteTmpDirectories() {
    File kbvTmpDirectory = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + "Bearbeitet");
    FileUtilities fileUtilities = new FileUtilities();
    fileUtilities.deleteTree(kbvTmpDirectory, true);
  }

  /**
   * Logs the config file path from the field, because XKMEinstieg is given that path only through
   * its constructor.
   */
  private void print(XKMEinstieg xkm) {
    Logger.getInstance().info(this, "Quelle: " + xkm.getQuelle());
    Logger.getInstance().info(this, "Konfig: " + configFile);
    Logger.getInstance().info(this, "Konfig_Keys: " + xkm.getExterneArbeitsmodi());
    Logger.getInstance().info(this, "Protokolldatei: " + xkm.getProtokolldatei());
    Logger.getInstance().info(this, "Protokollformat: " + xkm.getProtokollformat());
    Logger.getInstance().info(this, "Arbeitsmodus: " + xkm.getArbeitsmodus());
    Logger.getInstance().info(this, "Entschluesselung: " + xkm.getEntschluesseltpfad());
    Logger.getInstance().info(this, "Verschluesselung: " + xkm.getVerschluesseltpfad());
    Logger.getInstance().info(this, "Schluessel: " + xkm.getSchluesselpfad());
    Logger.getInstance().info(this, "System: " + xkm.getSystempfad());
    Logger.getInstance().info(this, "Ausschuss: " + xkm.getAusschusspfad());
  }

}
