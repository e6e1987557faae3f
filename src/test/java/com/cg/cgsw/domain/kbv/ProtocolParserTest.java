/*
 * Checks how ProtocolParser reads the check protocols in Pruefung/Protokolle into dispatches:
 * status from the file name prefix, records from the XML, and the printing main method. The
 * protocol helper writes a one-record file named as prefix, underscore, export name and
 * .Protokoll.xml. The parse helper hands one modified demo dispatch to the constructor, which does
 * all the work. The home folder is shared, so each test uses its own export names.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoXPMProtocolRecord;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocolParserTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    static void protocol(String prefix, String export, String message) throws Exception {
        Path lists = Files.createDirectories(home.resolve("Pruefung/Protokolle"));
        Files.writeString(lists.resolve(prefix + "_" + export + ".Protokoll.xml"), "<data><record><GRUPPE>Gruppe"
                + "</GRUPPE><FEHLER_NR>4711</FEHLER_NR><MELDUNG>" + message + "</MELDUNG></record></data>");
    }

    static Dispatch parse(String export) {
        Dispatch dispatch = Dispatch.initDemo();
        dispatch.setExportFileName(export);
        dispatch.setModified(true);
        // Parsing happens in the constructor; the instance itself is not needed.
        new ProtocolParser(List.of(dispatch));
        return dispatch;
    }

    @Test
    void readsRecordsAndStatusAndMainRuns() throws Exception {
        protocol("W", "1.EEAB", "Gewicht fehlt");
        Dispatch dispatch = parse("1.EEAB");
        assertEquals(EXPMCheckedStatus.STATE_WARNING, dispatch.getDocumentStatus());
        assertEquals("W_1.EEAB.Protokoll.xml", dispatch.getProtocolFileName());
        // Reading a protocol clears the modified flag that parse set.
        assertFalse(dispatch.isModified());
        DtoXPMProtocolRecord record = dispatch.getRecordCollection().get(0);
        assertEquals(List.of("Gruppe", "4711", "Gewicht fehlt"),
                List.of(record.getGroup(), record.getErrorNumber(), record.getMessage()));
        protocol("P", "278012389_123456_20020712.EEAB", "Alles gut");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing main cannot
        // leave output redirected.
        System.setOut(new PrintStream(buffer, true));
        try {
            ProtocolParser.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The output must be exactly the P protocol's message, error number and group, one line
        // each, so the W protocol written earlier is not printed.
        assertTrue(buffer.toString().matches("(?s)Alles gut\\R4711\\RGruppe\\R"), buffer.toString());
    }

    @Test
    void statusFollowsPrefixOrder() throws Exception {
        protocol("P", "3.EEDM1", "ok");
        protocol("F", "3.EEDM1", "falsch");
        // With both a P and an F protocol for one export, F wins and gives STATE_ERROR.
        assertEquals(EXPMCheckedStatus.STATE_ERROR, parse("3.EEDM1").getDocumentStatus());
        protocol("U", "5.EEKHK", "unbekannt");
        Dispatch unknown = parse("5.EEKHK");
        // Prefix U gives STATE_UNKNOWN, and its record is still read.
        assertEquals(EXPMCheckedStatus.STATE_UNKNOWN, unknown.getDocumentStatus());
        assertEquals("unbekannt", unknown.getRecordCollection().get(0).getMessage());
    }

    @Test
    void missingProtocolKeepsOldRecords() {
        Dispatch dispatch = Dispatch.initDemo();
        dispatch.setExportFileName("7.EEAB");
        dispatch.setDocumentStatus(EXPMCheckedStatus.STATE_OK);
        dispatch.getRecordCollection().add(new DtoXPMProtocolRecord());
        new ProtocolParser(List.of(dispatch));
        // Without any protocol the status becomes STATE_UNKNOWN, while the record already present
        // stays as the only entry.
        assertEquals(EXPMCheckedStatus.STATE_UNKNOWN, dispatch.getDocumentStatus());
        assertEquals(1, dispatch.getRecordCollection().size());
    }
}
