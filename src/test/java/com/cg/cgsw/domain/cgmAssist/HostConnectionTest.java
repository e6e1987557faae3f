package com.cg.cgsw.domain.cgmAssist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.LocalHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostConnectionTest {

    @TempDir
    static Path home;

    static LocalHost host;

    @BeforeAll
    static void connect() throws Exception {
        System.setProperty("dmp.home", home.toString());
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
        try {
            CgmAssistConnector.getInstance().initializeAssist(() -> { });
        } catch (ConnectorException e) {
            // until the data layer is merged, some function sets are not in the build
        }
        host = (LocalHost) CgmAssistConnector.getInstance().getCgmAssist();
    }

    @Test
    void scanOfThePatientFileReachesTheObserver() throws Exception {
        Path records = Files.createDirectories(home.resolve("HostPatientFile/4711"));
        Files.writeString(records.resolve("patientfilediagnosisrecord.csv"),
                "diagnosistext,lastmodified\nDiabetes mellitus Typ 2,20240102000000\n");
        Files.writeString(records.resolve("patientfilemedicationrecord.csv"),
                "prodname,atcname,lastmodified\nMetformin 500,Metformin,20240305000000\n");
        DtoStartParameter.setHostIdAis("1");
        CompletableFuture<List<MedicalData>> scanned = new CompletableFuture<>();

        new CgmAssistScanCaller().scanPatient((source, data) -> scanned.complete((List<MedicalData>) data), "4711");

        List<MedicalData> data = scanned.get(10, TimeUnit.SECONDS);
        assertEquals(2, data.size());
        Map<String, MedicalData> byType = data.stream().collect(Collectors.toMap(MedicalData::getType, d -> d));
        assertEquals("Diabetes mellitus Typ 2", byType.get(MedicalData.MEDICAL_DATA_TYPE_DIAGNOSIS).getText());
        assertEquals("2024-01-02", byType.get(MedicalData.MEDICAL_DATA_TYPE_DIAGNOSIS).getDate());
        assertEquals("Metformin 500 (Metformin)", byType.get(MedicalData.MEDICAL_DATA_TYPE_MEDICATION).getText());
    }

    @Test
    void hostKeepsItsDataInTheProgram() throws Exception {
        host.call("addData", "c1", args("id", "P1", "key", "letzterAbgleich", "value", "2024-05-14", "module", "DM2"));
        assertEquals("true", host.getResult("c1").get("result "));

        host.call("getData", "c2", args("key", "letzterAbgleich"));
        assertEquals(Map.of("result", "true", "value", "2024-05-14"), host.getResult("c2"));

        host.call("deleteData", "c3", args("id", "P1", "key", "letzterAbgleich"));
        host.call("getData", "c4", args("key", "letzterAbgleich"));
        assertEquals("-5", host.getResult("c4").get("errorcode"));
    }

    private static MultiHashMap<String, Object> args(String... keysAndValues) {
        MultiHashMap<String, Object> args = new MultiHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }
}
