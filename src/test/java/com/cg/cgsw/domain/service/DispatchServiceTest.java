/*
 * Stores KV-Connect mails, KIM dispatches and a dispatch protocol through DispatchService and
 * DocumentationService on one Derby database created once under a temp dmp.home. It then reads
 * them back through the queries used by the dispatch views and counters. The services and the
 * database are static and shared by all three tests. Within each test the order of calls matters,
 * since later counts and states depend on the saves, callbacks and read marks made before them.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMReceipt;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.utilities.exception.KIMUnkownMessageIdException;
import com.cgm.cgmassist.common.MultiHashMap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KV-Connect and KIM dispatches stored and read as the dispatch steps, views and statistics do. */
class DispatchServiceTest {

    @TempDir
    static Path home;

    /**
     * Shared by every test, as are the rows the tests write.
     */
    private static DispatchService dispatch;
    private static DocumentationService documentation;

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        new StartupService().updateDatabase();
        dispatch = new DispatchService();
        documentation = new DocumentationService();
    }

    /**
     * Builds a received KV-Connect mail dated the given day of May 2024 at 11:00; isError is a
     * string, null for the answer to S1 and "true" for the one to S3.
     */
    private static DtoKvConnectMailReceived received(String id, int day, String isError) {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setMessageId(id);
        mail.setDateReceived(new DateTime(2024, 5, day, 11, 0));
        mail.setIsError(isError);
        return mail;
    }

    /**
     * Puts message_id and error_code into the parameter map of a KIM callback for the named
     * package.
     */
    private static DtoKIMCallback callback(String packageName, String messageId, String errorCode) {
        MultiHashMap<String, Object> params = new MultiHashMap<>();
        params.put("message_id", messageId);
        params.put("error_code", errorCode);
        return new DtoKIMCallback(params, packageName, 1);
    }

    @Test
    void kvConnectMailsAreAnsweredCountedAndShown() {
        DtoKvConnectMail sent = new DtoKvConnectMail();
        sent.setMessageId("S1");
        // checkIfNew turns false once S1 is saved, so an id counts as known after its first save.
        assertTrue(dispatch.checkIfNew(sent));
        assertTrue(dispatch.saveMailSend(sent));
        assertFalse(dispatch.checkIfNew(sent));
        // The same DTO is reused with a new id to store a second mail that stays unanswered.
        sent.setMessageId("S2");
        assertTrue(dispatch.saveMailSend(sent));
        documentation.saveKvConnectModule("S1", EDmpModule.DM2);
        // R1 answers S1; R2 refers to S3, which was never sent, and is still saved.
        assertTrue(dispatch.saveMailRecvieved(received("R1", 14, null), "S1"));
        assertTrue(dispatch.saveMailRecvieved(received("R2", 15, "true"), "S3"));

        List<DtoKvConnectMailReceived> s1 = dispatch.getMailsFromKvConnectMessageId("S1");
        // The list for S1 starts with the sent mail, which has a send date, followed by its answer
        // R1, which carries module number 1 from the DM2 saved for S1.
        assertEquals(2, s1.size());
        assertNotNull(s1.get(0).getDateSent());
        assertEquals("R1", s1.get(1).getMessageId());
        assertEquals(1, s1.get(1).getEDmpModule());
        // X has no mails and gets no key; S2 is listed with only its sent mail.
        Map<String, List<DtoKvConnectMailReceived>> map = dispatch.getMailsFromKvConnectMessageIds(Set.of("S1", "S2", "X"));
        assertEquals(Set.of("S1", "S2"), map.keySet());
        assertEquals(2, map.get("S1").size());
        // S1 is answered: the list holds the waiting S2 and both answers
        assertArrayEquals(new String[] {"S2", "R2", "R1"},
                dispatch.getAllMails().stream().map(DtoKvConnectMail::getMessageId).toArray());

        // Both answers count with true; the count with false drops from 1 to 0 once R1 gets a read
        // time, so it follows R1's read state.
        assertEquals(2, dispatch.getDocDispatchKVConnectCount(true));
        assertEquals(1, dispatch.getDocDispatchKVConnectCount(false));
        documentation.setKvConnectReadTime(s1.get(1));
        assertEquals(0, dispatch.getDocDispatchKVConnectCount(false));

        DtoDispatch[] view = documentation.getKvConnectDispatchList();
        // One status per row in the order returned; the third row also carries the DM2 module and
        // the read mark set above.
        assertArrayEquals(new String[] {"PENDING", "80", null},
                Arrays.stream(view).map(DtoDispatch::getDispatchStatus).toArray());
        assertEquals("DM2", view[2].getEDMPModuleName());
        assertTrue(view[2].isKvConnectReportRead());
    }

    @Test
    void kimDispatchesGetResultsReceiptsAndAcknowledgements() throws Exception {
        // The send request for package P1 leaves a KIM dispatch open until a callback for P1
        // arrives.
        assertTrue(dispatch.saveKIMSendRequest(DtoKIMSendRequest.builder().packageName("P1").build()));
        assertTrue(dispatch.hasOpenKIMDispatches());
        // A callback for the unknown package P9 is refused and leaves the dispatch open; the one
        // for P1 gives it message M1 and closes it.
        assertFalse(dispatch.updateKIMCallbackDataVital(callback("P9", "M9", "0")));
        assertTrue(dispatch.updateKIMCallbackDataVital(callback("P1", "M1", "0")));
        assertFalse(dispatch.hasOpenKIMDispatches());
        // Saved without a prior send request; its error code 5 later appears as the status of M2.
        assertTrue(dispatch.saveKIMCallback(callback("session2", "M2", "5")));
        Thread.sleep(5); // times are kept to the millisecond: the receipt must come later than M2's sending

        KIMReceipt receipt = new KIMReceipt();
        receipt.setMessageId("M1");
        receipt.setReceiptPath("quittung.xml");
        assertTrue(dispatch.saveKIMReceipt(receipt));
        receipt.setMessageId("M9");
        // A receipt for the unknown id M9 throws rather than returning false.
        assertThrows(KIMUnkownMessageIdException.class, () -> dispatch.saveKIMReceipt(receipt));
        // After the receipt, M1 shows its path when read with true and a received date when read
        // with false.
        assertEquals("quittung.xml", dispatch.getMailsFromKIMMessageId("M1", true).get(0).getReceiptPath());
        assertNotNull(dispatch.getMailsFromKIMMessageId("M1", false).get(0).getDateReceived());
        assertEquals(Set.of("M1", "M2"), dispatch.getMailsFromKIMMessageIds(Set.of("M1", "M2", "M9")).keySet());

        DtoDispatch[] view = documentation.getAllKimDispatches();
        // The statuses are the callback error codes: 0 for M1 and 5 for M2.
        assertArrayEquals(new String[] {"0", "5"},
                Arrays.stream(view).map(DtoDispatch::getDispatchStatus).toArray());

        // Before any marks: 1 with false, 2 with true; marking M1's receipt read and setting M2's
        // acknowledgement brings the true count to 0.
        assertEquals(1, dispatch.getDocDispatchKimCount(false));
        assertEquals(2, dispatch.getDocDispatchKimCount(true));
        assertTrue(dispatch.setKimReceiptReadTime("M1"));
        assertTrue(dispatch.setKimAcknowledgementStatus("M2", "0"));
        // An unknown id gives false here, not an exception as saveKIMReceipt does.
        assertFalse(dispatch.setKimAcknowledgementStatus("M9", "0"));
        assertEquals(0, dispatch.getDocDispatchKimCount(true));
        // The acknowledgement status 0 replaces the 5 shown for M2.
        assertArrayEquals(new String[] {"0", "0"},
                Arrays.stream(documentation.getAllKimDispatches()).map(DtoDispatch::getDispatchStatus).toArray());
    }

    @Test
    void dispatchProtocolIsStoredWithItsListAndMessageIds() throws Exception {
        // One dispatch, document D1 of type DM2_ED, makes up the whole protocol.
        Dispatch d = new Dispatch();
        d.setDocId("D1");
        d.setModuleType(EDmpModuleType.DM2_ED);
        DtoDocumentationDispatchProtocol protocol = new DtoDocumentationDispatchProtocol();
        protocol.getDispatches().add(d);
        // K7 and M7 come back as the KV-Connect and KIM message ids of the row; P7 is not read
        // back here.
        assertTrue(documentation.insertDispatchList(protocol, "K7", "M7", "P7"));
        DtoDocumentationDispatch[] list = documentation.getDispatchList();
        assertEquals(1, list.length);
        assertEquals("D1", list[0].getDocumentId());
        assertEquals("K7", list[0].getKvConnectMessageId());
        assertEquals("M7", list[0].getKimMessageId());

        File pdf = home.resolve("list.pdf").toFile();
        Files.writeString(pdf.toPath(), "PDF");
        // The list PDF is attached only after the insert, and is then exported by document id D1
        // with its content unchanged.
        protocol.setDispatchList(pdf);
        documentation.updateProtocolAttachments(protocol);
        File export = home.resolve("export.pdf").toFile();
        assertTrue(new StatisticService().getDispatchFile(export, "D1", null));
        assertEquals("PDF", Files.readString(export.toPath()));
    }
}
