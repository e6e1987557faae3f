/*
 * Checks that the quarterly update request and the update registration letter both print the
 * practice data of one UpdateRegistration on page one of their PDF. Both tests share assertLetter.
 * It looks for a phrase that belongs to the letter and for the creation date. It also looks for
 * both practice info lines, the address on one line, the practice software name and the version.
 */
package com.cg.cgsw.domain.list;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListCreatorTest {

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    /**
     * The address is split over four fields here but expected as "Weg 1, 12345 Ort", so the letter
     * joins street with house number and zip with city.
     */
    static UpdateRegistration registration() {
        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setStreet("Weg");
        practice.setHouseNumber("1");
        practice.setZip("12345");
        practice.setCity("Ort");
        practice.setAis("Praxis-AIS");
        DtoGuiPracticeLogin infos = new DtoGuiPracticeLogin();
        // Both array entries are expected in the letter, so each practice info line is printed.
        infos.setPractice(new String[] { "Praxis Eva", "BSNR 1" });
        UpdateRegistration registration = new UpdateRegistration();
        registration.setPractice(practice);
        registration.setAllPracticeInfos(infos);
        registration.setCreationDate("05.03.2024");
        registration.setDmpAssistVersion("5.1.0");
        return registration;
    }

    static void assertLetter(File pdf, String title) throws Exception {
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            // The first argument is the fragment that identifies the letter; the rest are shared
            // by both letters, and a failure names the fragment not found.
            for (String part : new String[] { title, "Erstellungsdatum: 05.03.2024", "Praxis Eva", "BSNR 1",
                    "Weg 1, 12345 Ort", "Praxis-AIS", "5.1.0" }) {
                assertTrue(text.contains(part), part);
            }
        }
    }

    @Test
    void quarterUpdateRequest() throws Exception {
        assertLetter(new QuarterUpdateCreator().createPdf("quartal", registration()), "erneut zukommen");
    }

    @Test
    void updateRegistration() throws Exception {
        assertLetter(new DMP5UpdateRegistrationCreator().createPdf("registrierung", registration()), "um Registrierung");
    }
}
