/*
 * Checks the file names FilenameCreator builds for a dispatch, using a fixed BSNR and timestamp so
 * every expected name is exact.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.kbvJarManagement.XpmVersion;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilenameCreatorTest {

    /**
     * The timestamp 20260401120000 becomes 01.04.2026 in getFormattedDate and appears verbatim in
     * the module file names.
     */
    private final FilenameCreator creator = new FilenameCreator("999999999", "20260401120000");

    @Test
    void buildsTheKbvFileNamesOfADispatch() {
        // Worked example: case 123456 with date 15.04.2026 gives 999999999_123456_20260415 plus
        // the module type's ending.
        assertEquals("999999999_123456_20260415" + EDmpModuleType.DM2_ED.getFileEnding(),
                creator.getDocumentationFileName("123456", EDmpModuleType.DM2_ED, "15.04.2026"));

        ArchiveCreator.EDirectoryName dir = ArchiveCreator.EDirectoryName.Koronare_Herzkrankheit;
        // Sets the version on a shared enum constant; the zip name below carries a _520 part that
        // the idx name lacks.
        dir.setXpmVersion(XpmVersion.KHK_2026_2_0);
        assertEquals("999999999_20260401120000_1_KHK_520.zip", creator.getModuleZipFileName(dir));
        assertEquals("999999999_20260401120000_1_KHK.idx", creator.getModuleAccompanyingLetterFileName(EDmpModule.KHK));
        assertEquals("01.04.2026", creator.getFormattedDate());
        // Running number 1 in the third name field becomes 2.
        assertEquals("999999999_20260401120000_2_KHK.zip", creator.incrementFileName("999999999_20260401120000_1_KHK.zip"));
    }

    @Test
    void givesTheRunningNumberOfASplitFileItsPlaceInTheName(@TempDir Path dir) throws Exception {
        File part = Files.createFile(dir.resolve("999999999_20260401120000_1_KHK_520.zip.2")).toFile();
        File whole = Files.createFile(dir.resolve("999999999_20260401120000_1_DM2.zip.XKM")).toFile();

        // A split part's trailing .2 moves into the running number field, and the file itself is
        // renamed on disk.
        assertEquals("999999999_20260401120000_2_KHK_520.zip", creator.renameSeparatedFilename(part));
        assertTrue(dir.resolve("999999999_20260401120000_2_KHK_520.zip").toFile().exists());
        // A name without a numeric split suffix comes back unchanged.
        assertEquals(whole.getName(), creator.renameSeparatedFilename(whole));
    }
}
