/*
 * Reads the protocol files that belong to a set of Dispatch objects and stores the results on
 * those same objects, all from inside the constructor. For each Dispatch, it tries the protocol
 * prefix of every EXPMCheckedStatus value to find an existing
 * "<prefix>_<exportFile>.Protokoll.xml" in the lists directory. The first file it finds sets the
 * Dispatch's status and protocol file name. The /data/record elements of that file then replace
 * the Dispatch's record collection. When no file is found, the error is logged and the loop moves
 * on to the next Dispatch.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.DtoXPMProtocolRecord;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.cg.cgsw.utilities.xml.IXmlHandler;
import com.cg.cgsw.utilities.xml.XmlHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

public class ProtocolParser {

  private ResourceReader resourceReader;

  private String listPath;

  private Collection<Dispatch> dispatchCollection;

  /**
   * listPath must be assigned before parseProtocolFiles runs, because both the file lookup and the
   * document read build their paths from it.
   */
  public ProtocolParser(Collection<Dispatch> dispatchCollection) {
    this.dispatchCollection = dispatchCollection;
    this.resourceReader = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);
    this.listPath = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_LISTS");
    parseProtocolFiles();
  }

  private void parseProtocolFiles() {
    for (Dispatch dto : dispatchCollection) {
      IXmlHandler xmlHandler = new XmlHandler();
      try {
        // When no file is found, the exception skips the rest of this block, so that Dispatch
        // keeps its old records and file name, but its status has already been reset to
        // STATE_UNKNOWN.
        String protocolFileName = findOutProtocolFileName(dto);
        dto.setProtocolFileName(protocolFileName);
        dto.setModified(false);

        Document document = xmlHandler.readDocument(listPath + protocolFileName);
        List<?> list = xmlHandler.readXpathList(document, "/data/record");
        // Clearing before adding replaces the records instead of appending to them, so parsing the
        // same Dispatch again does not duplicate them.
        dto.getRecordCollection().clear();

        for (Object object : list) {
          DtoXPMProtocolRecord record = new DtoXPMProtocolRecord();
          // Every record element is expected to have GRUPPE, FEHLER_NR and MELDUNG children.
          record.setGroup(((Element) object).getChild("GRUPPE").getValue());
          record.setErrorNumber(((Element) object).getChild("FEHLER_NR").getValue());
          record.setMessage(((Element) object).getChild("MELDUNG").getValue());
          dto.getRecordCollection().add(record);
        }
      }
      catch (FileNotFoundException e) {
        Logger.getInstance().error(this, "Could not parse protocol file", e);
      }
    }
  }

  /**
   * Tries the statuses in enum declaration order, and the first existing file wins. For example,
   * prefix "P" and export name "A.EEAB" give the candidate "P_A.EEAB.Protokoll.xml".
   */
  private String findOutProtocolFileName(Dispatch dto) throws FileNotFoundException {
    String protocolFileName = "";
    String postFix = ".Protokoll.xml";
    // The status is reset first so that it reflects only this lookup; it stays STATE_UNKNOWN when
    // nothing matches.
    dto.setDocumentStatus(EXPMCheckedStatus.STATE_UNKNOWN);
    for (EXPMCheckedStatus status : EXPMCheckedStatus.values()) {
      String prefix = status.getProtocolPrefix() + "_";
      File file = new File(listPath + prefix + dto.getExportFileName() + postFix);
      if (file.exists()) {
        protocolFileName = file.getName();
        dto.setDocumentStatus(status);
        dto.setProtocolFileName(protocolFileName);
        break;
      }
    }
    // The name is still empty only if no candidate file existed for any status.
    if (protocolFileName.isEmpty()) {
      throw new FileNotFoundException(
              "Could not find the protocol file belonging to this export file: " + dto.getExportFileName());
    }
    return protocolFileName;
  }

  // TEST --------------------------------------------
  public static void main(String[] args) {
    // Builds a demo Dispatch, parses its protocol and prints every record's message, error number
    // and group.
    Collection<Dispatch> dispatchCollection = new ArrayList<Dispatch>();
    Dispatch dispatch = Dispatch.initDemo();
    dispatch.setExportFileName("278012389_123456_20020712.EEAB");
    dispatchCollection.add(dispatch);

    new ProtocolParser(dispatchCollection);

    for (Dispatch dtoDispatch : dispatchCollection) {
      for (DtoXPMProtocolRecord record : dtoDispatch.getRecordCollection()) {
        System.out.println(record.getMessage());
        System.out.println(record.getErrorNumber());
        System.out.println(record.getGroup());
      }
    }
  }

}
