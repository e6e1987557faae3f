/*
 * Checks how KBVFileHandler clears the check folders under Pruefung in the temporary program home:
 * Pruefung_OK, Pruefung_NOK and the protocol folder Protokolle. The helpers create one-character
 * files, build demo dispatches whose protocol file is P_ plus their export name, and report which
 * paths still exist.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KBVFileHandlerTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    static Path file(String dir, String name) throws Exception {
        // Creates the folder as needed and overwrites any existing file of that name.
        return Files.writeString(Files.createDirectories(home.resolve(dir)).resolve(name), "x");
    }

    static Dispatch dispatch(String export, EXPMCheckedStatus status, boolean modified) {
        Dispatch dispatch = Dispatch.initDemo();
        dispatch.setExportFileName(export);
        dispatch.setProtocolFileName("P_" + export);
        dispatch.setDocumentStatus(status);
        dispatch.setModified(modified);
        return dispatch;
    }

    static List<Boolean> exist(List<Path> files) {
        return files.stream().map(Files::exists).toList();
    }

    @Test
    void clearsFilesOfTheCheckFolders() throws Exception {
        List<Path> files = List.of(file("Pruefung/Pruefung_OK", "a"), file("Pruefung/Pruefung_NOK", "b"),
                file("Pruefung/Protokolle", "P_a"), Files.createDirectories(home.resolve("Pruefung/Pruefung_OK/sub")));
        KBVFileHandler handler = new KBVFileHandler();
        handler.clearOkAndNotOkDirectory();
        handler.clearListDirectory();
        // Files in all three folders are deleted, while the subfolder sub inside Pruefung_OK is
        // kept.
        assertEquals(List.of(false, false, false, true), exist(files));
    }

    @Test
    void removesFilesOfModifiedDispatches() throws Exception {
        List<Path> files = List.of(file("Pruefung/Pruefung_NOK", "1"), file("Pruefung/Pruefung_OK", "2"),
                file("Pruefung/Pruefung_OK", "3"), file("Pruefung/Pruefung_OK", "4"), file("Pruefung/Protokolle", "P_1"),
                file("Pruefung/Protokolle", "P_3"));
        List<Dispatch> dispatches = List.of(dispatch("1", EXPMCheckedStatus.STATE_ERROR, true),
                dispatch("2", EXPMCheckedStatus.STATE_WARNING, true), dispatch("3", EXPMCheckedStatus.STATE_OK, false),
                dispatch("4", EXPMCheckedStatus.STATE_UNKNOWN, true));
        KBVFileHandler handler = new KBVFileHandler();
        handler.removeCorrectedFiles(dispatches);
        handler.clearErrorsInListDirectory(dispatches);
        // Modified dispatch 1 in STATE_ERROR loses its Pruefung_NOK file and its protocol P_1, and
        // modified 2 in STATE_WARNING loses its Pruefung_OK file. Unmodified 3 keeps its file and
        // P_3, and modified 4 in STATE_UNKNOWN keeps its file.
        assertEquals(List.of(false, false, true, true, false, true), exist(files));
    }
}
