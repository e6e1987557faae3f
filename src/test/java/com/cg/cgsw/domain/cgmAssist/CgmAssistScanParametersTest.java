package com.cg.cgsw.domain.cgmAssist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CgmAssistScanParametersTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void buildsTheScanArgumentsForThePatient() {
        Map<String, Object> map = new CgmAssistScanParameters().getMap("4711", "1");

        assertEquals("1", map.get("host"));
        assertEquals("true", map.get("dmpscan"));
        assertEquals(List.of(CgmAssistScanParameters.SCAN_SQL_MEDICATION, CgmAssistScanParameters.SCAN_SQL_DIAGNOSIS,
                CgmAssistScanParameters.SCAN_SQL_ALLERGY, CgmAssistScanParameters.SCAN_SQL_FINDINGS,
                CgmAssistScanParameters.SCAN_SQL_LABORATORY), map.get("sql"));
        assertEquals(Map.of("patientid", "4711"), map.get("restrictions"));
        assertEquals("all", ((Map<?, ?>) map.get("datarestrictions")).get("labrecord.testIdent"));
    }
}
