/*
 * Saves three DM1 documentations for one patient in different states and checks the statistic
 * service's lists, filters and XML exports against them. The open one is unsigned. The signed one
 * carries today's signature and a recall in 2030. The sent one is signed today, has a past recall
 * and is marked as dispatched. Helpers save such documentations, reduce result rows of either row
 * type to their document ids, and parse the exported files. All of this runs in one method,
 * because later checks rely on the dispatch protocols and contact flags written earlier.
 */
package com.cg.cgsw.domain.service;

import static com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule.DM1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.domain.helper.RecallFilter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationShort;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStatisticDocument;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter.EQueryType;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Statistics, dispatch and recall lists of documentations saved through the services. */
class StatisticServiceTest {

    /**
     * Today's date in dd.MM.yyyy, the form in which the services take and return dates; it is used
     * as signature, dispatch and filter date.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));

    @TempDir
    static Path home;

    private static DocumentationService documentation;

    /**
     * Saves a DM1 documentation for the patient with the given recall date and returns its
     * document number; an unsigned documentation stays not completed.
     */
    private static String save(String patientId, String recall, boolean signed) {
        DmpModul m = new DmpModul();
        m.setModulNr(DM1.getModuleNumber());
        m.setModulTyp(EDmpModuleType.DM1_ED);
        DtoDocumentation doc = documentation.createDocumentation(patientId, "999999901", List.of(m));
        doc.getState(DM1).setRecall(recall);
        doc.getDocumentationEnd().setDocumentationSignature(signed ? TODAY : null);
        assertTrue(documentation.saveDocumentation(doc, doc.getModules(), true, false));
        return doc.getDocumentNumber();
    }

    private static Set<String> ids(Object[] rows) {
        // Statistic rows are identified by their document id and short rows by their document
        // number; a row of any other type makes the cast fail.
        return Stream.of(rows).map(r -> r instanceof DtoDocumentationStatistic s ? s.getDocumentId()
                : ((DtoDocumentationShort) r).getDocumentNumber()).collect(Collectors.toSet());
    }

    private static Element xml(File file) throws Exception {
        return new SAXBuilder().build(file).getRootElement();
    }

    @Test
    void documentStatesPatientListsDispatchesRecallsAndTheirFiles() throws Exception {
        // Setup runs inside the only test, and the static documentation field must be assigned
        // before save is called.
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR("123456700");
        new StartupService().updateDatabase();
        documentation = new DocumentationService();
        StatisticService statistic = new StatisticService();
        DtoPatientShow patient = new DtoPatientShow();
        patient.setLastname("Muster");
        assertTrue(new PatientService().savePatientData(patient, true, false));
        String pid = patient.getPatientId();
        String open = save(pid, null, false);
        String signed = save(pid, "01.06.2030", true);
        String sent = save(pid, "01.01.2020", true);
        assertTrue(documentation.setDispatchDate(sent, DM1));
        // Only the unsigned documentation counts as not completed, while both documentations
        // without a dispatch date count as not dispatched.
        assertEquals(Set.of(open), ids(statistic.getNotCompletedListByPatient(pid)));
        assertEquals(Set.of(open, signed), ids(statistic.getNotDispatchListByPatient(pid)));

        DtoKvConnectMail mail = new DtoKvConnectMail();
        mail.setMessageId("S1");
        // The mail with message id S1 is saved first, because the dispatch protocols below refer
        // to it by that id.
        assertTrue(new DispatchService().saveMailSend(mail));
        // Two protocols for the sent documentation share the SDDA id, one dated 01.03.2024 and one
        // today, so each single-day range below finds exactly one.
        for (int i = 0; i < 2; i++) {
            Dispatch d = new Dispatch();
            d.setDocId(sent);
            d.setModuleType(EDmpModuleType.DM1_ED);
            DtoDocumentationDispatchProtocol protocol = new DtoDocumentationDispatchProtocol();
            protocol.setIdSdda("SDDA1");
            protocol.setDate(i == 0 ? "01.03.2024" : TODAY);
            protocol.getDispatches().add(d);
            assertTrue(documentation.insertDispatchList(protocol, "S1", null, null));
        }
        int[] dm1 = {DM1.getModuleNumber()};
        assertEquals(1, statistic.getDispatchList(TODAY, TODAY, "SDDA1", dm1, false).length);
        assertEquals(1, statistic.getDispatchList("01.03.2024", "01.03.2024", "SDDA1", dm1, false).length);
        // With no SDDA filter, the dispatch found for today is expected to have status PENDING.
        assertEquals("PENDING", statistic.getDispatchList(TODAY, TODAY, null, dm1, true)[0].getDispatch()
                .getDispatchStatus());

        DtoStatisticDocument filter = new DtoStatisticDocument();
        filter.setDmpModul(List.of(DM1));
        filter.setPatientId(pid);
        // With the recall filter on, the signed and sent documentations are returned; the open one
        // has no recall date.
        filter.setRecall(true);
        DtoDocumentationStatistic[] rows = statistic.getDocumentState(filter);
        assertEquals(Set.of(signed, sent), ids(rows));
        // The result order is not fixed, so the row for the sent documentation is picked by its
        // id.
        assertEquals("PENDING", (rows[0].getDocumentId().equals(sent) ? rows[0] : rows[1])
                .getDtoDocumentationDispatch().getDispatch().getDispatchStatus());
        // Limiting the state to ABGESCHLOSSEN from today on leaves only the signed documentation.
        filter.setStateList(List.of("ABGESCHLOSSEN"));
        filter.setDatefrom(TODAY);
        assertEquals(Set.of(signed), ids(statistic.getDocumentState(filter)));

        // The end date comes before the start date here: the window 01.01.2030 to 31.12.2030 holds
        // only the signed documentation's recall of 01.06.2030.
        DtoDocumentationStatistic[] recall = statistic.getRecallDateDocumentations(
                new RecallQueryParameter(EQueryType.WITH_RECALL, "31.12.2030", "01.01.2030", List.of(DM1)));
        assertEquals(Set.of(signed), ids(recall));
        // Only the sent documentation's recall, 01.01.2020, lies in the past.
        assertEquals(Set.of(sent), ids(statistic.getRecallDateDocumentations("123456700",
                new RecallQueryParameter(EQueryType.OVERDUE_RECALL, null, null, List.of(DM1)))));
        DateTimeFormatter german = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // The window runs from yesterday to tomorrow, again with the end date first; after keeping
        // only the newest recall date per case, only the open documentation remains.
        RecallQueryParameter without = new RecallQueryParameter(EQueryType.WITHOUT_RECALL,
                LocalDate.now().plusDays(1).format(german), LocalDate.now().minusDays(1).format(german), List.of(DM1));
        assertEquals(Set.of(open), ids(new RecallFilter(without)
                .filterForNewestRecallDate(statistic.getRecallDateDocumentations(without)).toArray()));
        assertTrue(statistic.hasAlreadyNewDocuForRecallList(recall[0].getCaseNumber(), signed, "DM1"));
        assertFalse(statistic.hasAlreadyNewDocuForRecallList(recall[0].getCaseNumber(), sent, "DM1"));
        assertFalse(statistic.hasBeenContactedForRecallList(signed));
        statistic.saveContactedStatusForRecallList(signed, true);
        assertTrue(statistic.hasBeenContactedForRecallList(signed));
        // All documentations were created today, so today is expected as the date of the first
        // documentation.
        assertEquals(TODAY, statistic.getDateOfFirstDocumentation());

        // The recall export puts the start date in the root's von attribute and the signed
        // documentation's recall in its first dokumentation element.
        Element file = xml(statistic.getRecallXml(recall, home + "/r.xml", null, "01.01.2030", "31.12.2030"));
        assertEquals("01.01.2030", file.getAttributeValue("von"));
        assertEquals("01.06.2030", file.getChild("dokumentation").getChildText("recall"));
        assertEquals(2, xml(statistic.getDocuStatisticXml(List.of(rows), home + "/s.xml", null, Map.of()))
                .getChildren("dokumentation").size());
        // The year is the part of dd.MM.yyyy from index 6 on, for example "2030" from
        // "01.06.2030".
        String year = TODAY.substring(6);
        file = xml(statistic.getRegistrationStatisticXml(statistic.getRegistrationStatistic(year),
                home + "/e.xml", null, year));
        // The module count of 3 matches the three documentations saved in this test.
        assertEquals("3", file.getChild("modul").getAttributeValue("anzahl"));
    }
}
