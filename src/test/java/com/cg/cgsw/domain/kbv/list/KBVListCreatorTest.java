/*
 * Renders the dispatch list, the data medium labels and the accompanying ticket as PDFs from one
 * shared DispatchList and checks the extracted text of page one. The fixture holds two doctors,
 * one without title, two demo dispatches added in reverse name order, and three media files, two
 * of which share medium number 1. Each creator writes its PDF under the temp dmp.home, and text()
 * reads it back with PdfTextExtractor.
 */
package com.cg.cgsw.domain.kbv.list;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KBVListCreatorTest {

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    /**
     * Asserts that each fragment is on page one, naming the missing fragment in the failure
     * message, and returns the page text for further checks such as ordering.
     */
    static String text(File pdf, String... parts) throws Exception {
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            for (String part : parts) {
                assertTrue(text.contains(part), part);
            }
            return text;
        }
    }

    static DispatchList list() {
        DispatchList list = new DispatchList();
        list.setBsrn("123456789");
        list.setSddaIk("109876543");
        list.setCreationDate("05.03.2024");
        list.setSpecialHints("Eilt");
        list.setPracticeStreet("Weg");
        list.setPracticeHouseNumber("1");
        list.setPracticeZip("12345");
        list.setPracticeCity("Ort");
        // The empty title checks that a doctor without title is printed as first and last name
        // only.
        for (String title : List.of("Dr.", "")) {
            DtoDoctorShow doctor = new DtoDoctorShow();
            doctor.setTitle(title);
            doctor.setFirstname("Eva");
            doctor.setLastname(title.isEmpty() ? "Ohne" : "Muster");
            list.getDoctorCollection().add(doctor);
        }
        for (String name : List.of("Zander, Anna", "Albers, Bernd")) {
            // Demo dispatches supply the insurance number and date the dispatch list test looks
            // for; only the name is replaced.
            Dispatch dispatch = Dispatch.initDemo();
            dispatch.setName(name);
            list.getDispatchCollection().add(dispatch);
        }
        // Names follow 9_2024_<number>_<module>.zip.XKM; the numbers 1, 2 and 1 give two distinct
        // media, and two labels, for three files.
        for (String medium : List.of("1_DM2", "2_KHK", "1_AB")) {
            list.getDataMediumCollection().add(new DataMedium("9_2024_" + medium + ".zip.XKM"));
        }
        return list;
    }

    @Test
    void dispatchListSortedByName() throws Exception {
        DispatchListCreator creator = new DispatchListCreator();
        creator.setCopy(true);
        String text = text(creator.createPdf("versandliste", list()), "KOPIE", "Listenerstellungsdatum: 05.03.2024",
                "Dr. Eva Muster", "Eva Ohne", "Weg 1", "12345 Ort", "9_2024_1_AB.zip.XKM", "Unterschriftsdatum",
                "A123456780", "12.07.2002", "Albers, Bernd");
        // The dispatches were added in reverse order, so this proves the list is sorted by name
        // rather than kept in insertion order.
        assertTrue(text.indexOf("Albers, Bernd") < text.indexOf("Zander, Anna"));
    }

    @Test
    void oneLabelPerMediumNumber() throws Exception {
        String text = text(new DataMediumLabelCreator().createPdf("etiketten", list()), "Absender: 123456789",
                "Empfänger: 109876543", "Nummer: 1", "Nummer: 2", "Erstellt am: " + UseCalendar.getToday());
        // Splitting on the label key gives one part more than there are occurrences: 3 parts means
        // exactly 2 labels, one per medium number.
        assertEquals(2, text.split("Nummer:").length - 1);
    }

    @Test
    void accompanyingTicket() throws Exception {
        // Expects two CDs and, for medium 2, an entry named like the medium file with .idx in
        // place of .zip.XKM.
        String text = text(new DataMediumAccompanyingTicketCreator().createPdf("begleitzettel", list()),
                "Absender: 123456789", "Empfänger: 109876543", "Anzahl der CDs: 2", "9_2024_1_AB.zip.XKM - CD 1",
                "9_2024_2_KHK.idx - CD 2", "Besondere Hinweise: Eilt", "Erstellt am 05.03.2024");
        // Only the dispatch list creator had setCopy(true); a new ticket creator prints no copy
        // mark.
        assertFalse(text.contains("KOPIE"));
    }
}
