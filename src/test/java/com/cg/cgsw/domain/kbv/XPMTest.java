/*
 * Runs the XPM check over a data folder holding one well-formed and one broken XML documentation,
 * then checks both where the files end up and what their protocols say. XPM.main reads
 * Pruefung/Pruefung_Daten under dmp.home and moves each file to Pruefung_OK or Pruefung_NOK.
 * Building a ProtocolParser then fills status, protocol file name and records into the Dispatch
 * objects whose export file names match those files.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.kbvJarManagement.XpmVersion;

import de.kbv.xpm.core.io.ModuleInstaller;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPMTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void mainSortsGoodAndBrokenFilesAndTheirProtocolsAreRead() throws Exception {
        // The KHK module is installed before main runs; both data files carry KHK in their
        // extension.
        ModuleInstaller.install(XpmVersion.KHK_2026_2_0);
        Path data = Files.createDirectories(home.resolve("Pruefung/Pruefung_Daten"));
        Files.writeString(data.resolve("999999999_1_20260401.EEKHK"), "<?xml version=\"1.0\"?><dokumentation/>");
        // The missing closing tag makes this second file not well-formed, so it is expected in
        // Pruefung_NOK.
        Files.writeString(data.resolve("999999999_2_20260401.EVKHK"), "<?xml version=\"1.0\"?><dokumentation>");

        XPM.main(new String[0]);

        assertTrue(Files.exists(home.resolve("Pruefung/Pruefung_OK/999999999_1_20260401.EEKHK")));
        assertTrue(Files.exists(home.resolve("Pruefung/Pruefung_NOK/999999999_2_20260401.EVKHK")));
        Dispatch good = new Dispatch();
        good.setExportFileName("999999999_1_20260401.EEKHK");
        Dispatch broken = new Dispatch();
        broken.setExportFileName("999999999_2_20260401.EVKHK");
        // Built only for its effect: the constructor fills in the two Dispatch objects passed,
        // matched by export file name.
        new ProtocolParser(List.of(good, broken));
        // no schema is installed, so the good file carries the warning that only well-formedness was checked
        assertEquals(EXPMCheckedStatus.STATE_WARNING, good.getDocumentStatus());
        assertEquals(EXPMCheckedStatus.STATE_ERROR, broken.getDocumentStatus());
        // The protocol name is the export file name with an F_ prefix and a .Protokoll.xml suffix.
        assertEquals("F_999999999_2_20260401.EVKHK.Protokoll.xml", broken.getProtocolFileName());
        assertTrue(broken.getRecordCollection().stream().anyMatch(r -> r.getGroup().equals("Fehler")));
    }
}
