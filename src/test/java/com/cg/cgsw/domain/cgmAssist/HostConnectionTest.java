/*
 * Integration tests that drive the program's host interface and dispatch paths against a temporary
 * working folder, which serves as dmp.home for the whole class. connect sets that property, calls
 * the data layer update and initializes the connector once. Every test then works through the
 * shared LocalHost, or through services reading the same database and folder, so tests share
 * stored state and files. Dispatch answers arrive asynchronously and are awaited through futures
 * or waitUntil.
 */
package com.cg.cgsw.domain.cgmAssist;

import static com.cg.cgsw.domain.gui.Dialogs.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.DataVitalHandlerForAssist;
import com.cg.cgsw.communication.cgmAssist.KIMConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EKvConnectDispatchStatus;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKimOutboxEntry;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMReceipt;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.domain.gui.DisposableProgressBarDialog;
import com.cg.cgsw.domain.helper.ISendMailListener;
import com.cg.cgsw.domain.helper.KIMDispatchMapping;
import com.cg.cgsw.domain.helper.KvConnectDispatchMapping;
import com.cg.cgsw.domain.kbv.DispatchManager;
import com.cg.cgsw.domain.kbv.DtoDispatchData;
import com.cg.cgsw.domain.kbv.MailSender;
import com.cg.cgsw.domain.service.DispatchService;
import com.cg.cgsw.domain.service.KimOutboxService;
import com.cg.cgsw.domain.service.UnrelatedDataService;
import com.cg.cgsw.utilities.system.SystemExitHandler;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.LocalHost;

import java.awt.Window;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostConnectionTest {

    /**
     * Static, so one folder lives for the whole class and can be set as dmp.home in the static
     * setup.
     */
    @TempDir
    static Path home;

    static LocalHost host;

    private final DispatchService dispatches = new DispatchService();
    /** The dispatch step's callback arguments: [4] the KIM callback, or [3] message id, [4] module. */
    private final CompletableFuture<Object[]> answer = new CompletableFuture<>();
    /**
     * Any method called on this proxy completes answer with its argument array. Later calls are
     * ignored, since a future completes only once, so each test instance observes only the first
     * callback.
     */
    private final ISendMailListener controller = (ISendMailListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ISendMailListener.class}, (proxy, method, args) -> answer.complete(args));

    @BeforeAll
    static void connect() throws Exception {
        // Set first, because EPathManager reads dmp.home on each getPath; folders resolved from
        // here on lie in the temp folder.
        System.setProperty("dmp.home", home.toString());
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
        CgmAssistConnector.getInstance().initializeAssist(() -> { });
        // The cast holds only when the connector's assist object is a LocalHost; the tests drive
        // it through call and getResult.
        host = (LocalHost) CgmAssistConnector.getInstance().getCgmAssist();
    }

    /**
     * True while any DisposableProgressBarDialog window is on screen.
     */
    private static boolean progressShowing() {
        return List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof DisposableProgressBarDialog && w.isShowing());
    }

    @Test
    void scanOfThePatientFileReachesTheObserver() throws Exception {
        Path records = Files.createDirectories(home.resolve("HostPatientFile/4711"));
        Files.writeString(records.resolve("patientfilediagnosisrecord.csv"),
                "diagnosistext,lastmodified\nDiabetes mellitus Typ 2,20240102000000\n");
        Files.writeString(records.resolve("patientfilemedicationrecord.csv"),
                "prodname,atcname,lastmodified\nMetformin 500,Metformin,20240305000000\n");
        // The allergy file has no lastmodified column, which the test expects to end as an empty
        // date.
        Files.writeString(records.resolve("patientfileallergyrecord.csv"), "allergentext\nPollen\n");
        DtoStartParameter.setHostIdAis("1");
        CompletableFuture<List<MedicalData>> scanned = new CompletableFuture<>();

        new CgmAssistScanCaller().scanPatient((source, data) -> scanned.complete((List<MedicalData>) data), "4711");

        List<MedicalData> data = scanned.get(10, TimeUnit.SECONDS);
        // toMap throws on a repeated type, so the scan may yield at most one record per type, and
        // a missing type fails at get.
        Map<String, MedicalData> byType = data.stream().collect(Collectors.toMap(MedicalData::getType, d -> d));
        assertEquals("Diabetes mellitus Typ 2", byType.get(MedicalData.MEDICAL_DATA_TYPE_DIAGNOSIS).getText());
        // The compact timestamp column is expected back as year, month and day joined by dashes.
        assertEquals("2024-01-02", byType.get(MedicalData.MEDICAL_DATA_TYPE_DIAGNOSIS).getDate());
        // Medication text is expected as the product name followed by the ATC name in parentheses.
        assertEquals("Metformin 500 (Metformin)", byType.get(MedicalData.MEDICAL_DATA_TYPE_MEDICATION).getText());
        assertEquals("", byType.get(MedicalData.MEDICAL_DATA_TYPE_ALLERGY).getDate());
    }

    @Test
    void hostKeepsItsDataInTheProgram() throws Exception {
        // Each call carries a call id, and getResult reads that id's answer right after call
        // returns.
        host.call("addData", "c1", args("id", "P1", "key", "abgleich", "value", "2024-05-14", "module", "DM2"));
        assertEquals("true", host.getResult("c1").get("result "));

        host.call("updateData", "c2", args("id", "P1", "key", "abgleich", "value", "2024-06-01", "module", "DM2"));
        // The id c2 is reused, so the assertion sees the getData answer, which replaced the
        // update's.
        host.call("getData", "c2", args("key", "abgleich"));
        assertEquals(Map.of("result", "true", "value", "2024-06-01"), host.getResult("c2"));

        host.call("deleteData", "c3", args("id", "P1", "key", "abgleich"));
        host.call("getData", "c4", args("key", "abgleich"));
        // After deleteData the key is gone, and getData answers with an error code instead of a
        // value.
        assertEquals("-5", host.getResult("c4").get("errorcode"));
    }

    @Test
    void hostCallsTheGdprRecallAndExitFunctions() throws Exception {
        MultiHashMap<String, Object> unknown = args("patientidais", "9", "useridais", "u", "bsnr", "1", "firstname", "A",
                "lastname", "B", "insuranceid", "X", "lanr", "9", "lanrold", "9", "lanrnew", "8", "folder", home.toString());
        List<String> functions = List.of("deletePatient", "pseudonymizePatient", "pseudonymizeDoctor", "exportPatient",
                "exportDoctor");
        for (String function : functions) {
            host.call(function, function, unknown);
        }
        // The expected codes differ between the patient and the doctor functions, in the order of
        // the functions list.
        assertEquals(List.of(31, 31, 32, 31, 32), functions.stream().map(f -> host.getResult(f).get("errorcode")).toList());
        // remove changes the shared map, so the next call differs only by the missing bsnr.
        unknown.remove("bsnr");
        host.call("deletePatient", "g1", unknown);
        assertEquals(Map.of("errorcode", 30), host.getResult("g1"));

        DalConnection.update("INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, BSNR) VALUES ('D1', '1')");
        DalConnection.update("INSERT INTO DOCUMENTATION_MODULE (ID_DOCUMENTATION, DMP_MODULE, RECALL_DATE) VALUES ('D1', 2, '2024-04-10')");
        host.call("getDMPRecallExtended", "r1", args("bsnr", "1", "recallfrom", "2024-04-01", "recallto", ""));
        // Both queries are expected to answer with a single entry keyed 0.
        assertEquals(Set.of("0"), host.getResult("r1").keySet());
        host.call("getDMPRecallExtended", "r2", args("bsnr", "1", "dmpmodule", "2"));
        assertEquals(Set.of("0"), host.getResult("r2").keySet());

        AtomicInteger status = new AtomicInteger(-1);
        // The replaced handler records the status instead of ending the JVM, and passing null
        // restores System.exit before the assertions run.
        SystemExitHandler.setHandler(status::set);
        host.call("exitDMP", "e1", args());
        SystemExitHandler.setHandler(null);
        assertEquals(0, status.get());
        assertEquals(Map.of("errorcode", 0), host.getResult("e1"));
    }

    @Test
    void smartUpdateReachesItsListener() throws Exception {
        new SmartUpdateCaller().callSmartUpdate();
        // Waits until the stored last smart-update version equals the expected string.
        waitUntil(() -> "5.7.6003".equals(new UnrelatedDataService().getUnrelatedDataWithoutMac(
                EUnrelatedType.PARAM_SMART_UPDATE_LAST_VERSION)));
    }

    @Test
    void kvConnectSendIsStored() throws Exception {
        // fixed when the class loads, maybe in another test's folder
        Path prepared = Files.createDirectories(Path.of(DispatchManager.DISPATCH_PREPERATION_DIR));
        // The name follows the layout KvConnectDispatchFileManagement splits on underscores; its
        // fourth part DM2.XKM, cut at the dot, gives DM2.
        Files.writeString(prepared.resolve("1_2_3_DM2.XKM"), "xkm");
        DispatchListTransmission transmission = new DispatchListTransmission();
        transmission.setSdda(new DtoKbvSddaShow());
        transmission.getSdda().setKvConnect("dmp@kv.example");
        transmission.setDispatchMethodArguments("login");

        new MailSender().sendFilesAsKvConnect(DtoDispatchData.builder().stepThreeDispatchController(controller)
                .dispatchListTransmission(transmission).build(), EDmpModule.DM2);

        Object[] sent = answer.get(10, TimeUnit.SECONDS);
        // Per the answer layout, index 4 holds the module and index 3 the message id, which also
        // names the outbox folder.
        assertEquals(EDmpModule.DM2, sent[4]);
        assertTrue(Files.isRegularFile(home.resolve("HostOutbox/KV-Connect/" + sent[3] + "/1_2_3_DM2.XKM")));
        assertEquals(1, dispatches.getMailsFromKvConnectMessageId((String) sent[3]).size());
    }

    @Test
    void kimSendIsStoredAndItsReceiptShown() throws Exception {
        MailSender sender = new MailSender();
        sender.setStepThreeDispatchController(controller);
        // The counter is set before initKimDispatch, and the listener passed to sendMail comes
        // from this same sender.
        sender.setKimDispatchCounter(1);
        sender.initKimDispatch();
        Path xkm = Files.writeString(home.resolve("P1.zip.XKM"), "xkm");
        Path idx = Files.writeString(home.resolve("P1.idx"), "idx");

        KIMConnector.getInstance().sendMail("a@kim.example", "b@kim.example", xkm.toString(), idx.toString(),
                sender.getKIMSendMailListener(), "session1", EDmpModule.DM2);

        // Here index 4 holds a DtoKIMCallback, whose message id names the KIM outbox folder.
        String id = ((DtoKIMCallback) answer.get(10, TimeUnit.SECONDS)[4]).getMessageId();
        assertTrue(Files.isRegularFile(home.resolve("HostOutbox/KIM/" + id + "/P1.zip.XKM")));
        // The receipt is handled only once no progress dialog is showing.
        waitUntil(() -> !progressShowing());

        // the receipt arrives and is shown in the dispatch row
        KIMReceipt receipt = new KIMReceipt();
        receipt.setMessageId(id);
        // The receipt lists one file, which the dispatch message must show as a list item.
        receipt.setReceiptPath(Files.writeString(home.resolve("quittung.xml"), "<dmp_empfangsquittung><paket>"
                + "<anzahl_dateien>1</anzahl_dateien></paket><inhalt_ziparchiv><dmpbogen><dateiname>DM2_1.xml"
                + "</dateiname></dmpbogen></inhalt_ziparchiv></dmp_empfangsquittung>").toString());
        dispatches.saveKIMReceipt(receipt);
        // Takes the first stored mail for the id and maps it to its display text, which must
        // contain each part below.
        String row = KIMDispatchMapping.setSuccesfullDispatchMessage(dispatches.getMailsFromKIMMessageId(id, false).get(0))
                .getDispatchMessage();
        for (String part : new String[] {"fehlerfrei empfangen", "verarbeitet am: ", "lautet: " + id, "<li>DM2_1.xml</li>"}) {
            assertTrue(row.contains(part), row);
        }
    }

    @Test
    void dataVitalKimResultUpdatesQueueAndRequest() throws Exception {
        Path result = Files.createDirectories(home.resolve("bdt/KIM/Ergebnis")).resolve("P2.txt");
        // error_code is 0 but error_code_smtp is 550; the test expects the SMTP code to be stored
        // and the entry marked as a send error.
        Files.writeString(result, "message_id=M2\nerror_code=0\nerror_code_smtp=550\n");
        dispatches.saveKIMSendRequest(DtoKIMSendRequest.builder().packageName("P2").build());
        DtoKimOutboxEntry entry = new DtoKimOutboxEntry();
        entry.setPackageName("P2");
        KimOutboxService.getInstance().addDispatch(entry);
        DataVitalHandlerForAssist.setAis(EAis.DATA_VITAL);
        DataVitalHandlerForAssist.setBdtPath(home.resolve("bdt").toString());
        try {
            new MailSender().initKimDispatch();
            // The result file disappearing marks that it was processed.
            waitUntil(() -> !Files.exists(result));
        } finally {
            // Reset in finally so later tests do not run in DATA_VITAL mode; the bdt path stays
            // set.
            DataVitalHandlerForAssist.setAis(null);
        }
        assertEquals(EKvConnectDispatchStatus.SEND_ERROR, entry.getDispatchStatus());
        assertEquals(550, entry.getErrorCode());
        assertFalse(dispatches.hasOpenKIMDispatches());
    }

    @Test
    void kvConnectAcknowledgmentsAreShown() {
        // The debug mode is on only for this one conversion.
        DtoStartParameter.setDebugMode(true);
        DtoDispatch dispatch = KvConnectDispatchMapping.convertForView(received("<fehler>0</fehler></paket><inhalt_ziparchiv>"
                + "<dmpbogen><dateiname>DM2_1.xml</dateiname></dmpbogen><dmpbogen><dateiname>DM2_2.xml</dateiname></dmpbogen>"
                + "</inhalt_ziparchiv>"));
        DtoStartParameter.setDebugMode(false);
        assertEquals("0", dispatch.getDispatchStatus());
        // The create date is expected from the received time, formatted as day.month.year
        // hours:minutes.
        assertEquals("14.05.2024 11:00", dispatch.getCreateDate());
        // Module number 1 is expected to show as DM2.
        assertEquals("DM2", dispatch.getEDMPModuleName());
        for (String part : new String[] {"14.05.2024 10:30 von der KV", "AUDIT-ID: 4711-0815",
                "enthält 2 Datei(en).<br>  - DM2_1.xml<br>  - DM2_2.xml"}) {
            assertTrue(dispatch.getDispatchMessage().contains(part), dispatch.getDispatchMessage());
        }

        // A nonzero fehler code becomes the status and heads the message together with the
        // fehlertext.
        dispatch = KvConnectDispatchMapping.convertForView(received("<fehler>12</fehler><fehlertext>Archiv nicht lesbar</fehlertext></paket>"));
        assertEquals("12", dispatch.getDispatchStatus());
        assertTrue(dispatch.getDispatchMessage().contains("Fehlercode 12:<br>Archiv nicht lesbar"));
    }

    /** A KV-Connect acknowledgment: a text part and the receipt, its package ending with receiptEnd. */
    private static DtoKvConnectMailReceived received(String receiptEnd) {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setDateReceived(new DateTime(2024, 5, 14, 11, 0));
        mail.setEDmpModule(1);
        // receiptEnd must close the paket element opened here and may add the archive content
        // after it; the text part carries the audit id that the view shows.
        mail.setDecryptedMimemessage("MIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"b1\"\n\n"
                + "--b1\nContent-Type: text/plain\n\nAUDIT-ID: 4711-0815\n--b1\nContent-Type: application/xml\n\n<dmp_empfangsquittung><paket><anzahl_dateien>2</anzahl_dateien>"
                + "<empfangsdatum>2024-05-14T10:30:00</empfangsdatum>" + receiptEnd + "</dmp_empfangsquittung>\n--b1--\n");
        return mail;
    }

    private static MultiHashMap<String, Object> args(String... keysAndValues) {
        MultiHashMap<String, Object> args = new MultiHashMap<>();
        // Reads key and value pairs; an odd count overruns the array, and no arguments give an
        // empty map.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }
}
