/*
 * Checks that XKM encryption for disk dispatch takes a plain zip from XKM/Zip under the dmp.home
 * directory and writes an .XKM file to XKM/Target whose bytes no longer hold the plain text. The
 * home property is set once, before the test, so that the encryption resolves its folders inside
 * the temp directory.
 */
package com.cg.cgsw.domain.kbv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XKMTest {

    private static final String PLAIN = "Dokumentation KHK 999999999";

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void encryptsTheSourceFiles() throws Exception {
        Path source = Files.createDirectories(home.resolve("XKM/Zip"));
        Files.writeString(source.resolve("999999999_20260401120000_1_KHK.zip"), PLAIN);

        assertTrue(new XKM().startXKM(EDispatchMethod.DISK));

        Path encrypted = home.resolve("XKM/Target/999999999_20260401120000_1_KHK.zip.XKM");
        // ISO-8859-1 maps each byte to exactly one char, so any plain copy of the text left in the
        // output would show up here as a substring.
        assertFalse(new String(Files.readAllBytes(encrypted), StandardCharsets.ISO_8859_1).contains(PLAIN));
    }
}
