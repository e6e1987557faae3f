/*
 * Checks that one key keeps separate values in each storage scope of the unrelated-data service,
 * including a scope tied to the logged-in user. It also checks that loading a health pass overlays
 * the stored pass values on values taken from a saved documentation. The database and session BSNR
 * are set up once and shared by both tests.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnrelatedDataAndHealthPassTest {

    /**
     * One key is used in every scope, so the assertions show that the scopes do not overwrite one
     * another.
     */
    private static final EUnrelatedType FORM = EUnrelatedType.PARAM_EWE_FORM_DM2;

    @TempDir
    static Path home;

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        new StartupService().updateDatabase();
        DtoStartParameter.setSessionBSNR("381234500");
    }

    @Test
    void valuesAreKeptPerScope() throws Exception {
        var s = new UnrelatedDataService();
        DateTime date = new DateTime(2024, 3, 1, 12, 30);
        // The same key gets a string, a number and a string in three different scopes, and each is
        // read back unchanged from its own scope.
        s.saveUnrelatedDataWithoutMac(FORM, "DM2");
        s.saveUnrelatedData(FORM, 42);
        s.saveUnrelatedDataWithMandant(FORM, "MULTI");
        assertEquals("DM2", s.getUnrelatedDataWithoutMac(FORM));
        assertEquals(42, s.getIntUnrelatedData(FORM));
        assertEquals("MULTI", s.getStringUnrelatedDataWithMandant(FORM));
        // A date stored under the key in the plain scope and the mandant scope reads back equal to
        // the DateTime it was saved from.
        s.saveUnrelatedData(FORM, date);
        assertEquals(date, s.getDateUnrelatedData(FORM));
        s.saveUnrelatedDataWithMandant(FORM, date);
        assertEquals(date, s.getDateUnrelatedDataWithMandant(FORM));
        assertTrue(s.DalUnrelatedQueries_doesUnrelatedEntryExist(FORM));

        DtoDoctorShow doctor = new DtoDoctorShow();
        doctor.setId("7");
        // The login with only a doctor and no practice sets the current user. That user has no
        // entry yet, although the key already exists in the other scopes.
        new StartupService().User_loginAis(null, doctor, EAis.DATA_VITAL);
        assertFalse(s.DalUnrelatedQueries_doesUnrelatedEntryExistForCurrentUser(FORM));
        assertTrue(s.saveUnrelatedDataWithMandantForCurrentUser(FORM, date));
        assertTrue(s.DalUnrelatedQueries_doesUnrelatedEntryExistForCurrentUser(FORM));
    }

    @Test
    void savedPassOverlaysTheDocumentation() throws Exception {
        DtoPatientShow patient = new DtoPatientShow();
        assertTrue(new PatientService().savePatientData(patient, true, false));
        DocumentationService docs = new DocumentationService();
        // The module map is copied into a HashMap, which accepts changes where the result of
        // Map.of does not.
        var doc = docs.createDocumentation(patient.getPatientId(), "999999901",
                new HashMap<>(Map.of(4, new DtoDocumentationModul("4", "DM1_ED", "DP"))), null);
        doc.getAnamnesisAll().setWeight("80");
        doc.getAnamnesisAll().setSerumKreatininUnit("mg/dl");
        doc.getAnamnesisDm1().setHba1c("7.1");
        doc.getDocumentationEnd().setDocumentationSignature("15.05.2024");
        assertTrue(docs.saveDocumentation(doc, doc.getModules(), true, false));

        HealthPassService service = new HealthPassService();
        String guid = patient.getPatUuid().toString();
        var pass = new DtoHealthPass(guid, 2024, null);
        // The stored pass holds only the Q2 HbA1c and the illness. The loaded Q2 entry must take
        // weight and date from the documentation, while the stored HbA1c 6.9 replaces the
        // documented 7.1.
        pass.createPassData(EHealthPassType.QUARTER_2).setHBA1C("6.9");
        pass.createPassData(EHealthPassType.GENERAL).setILLNESS("DM1");
        assertTrue(service.saveHealthpass(pass));
        var loaded = service.loadHealthpass(patient.getPatientId(), guid, 2024);
        var q2 = loaded.getInformation(EHealthPassType.QUARTER_2);
        assertEquals("80", q2.getWIEGHT());
        assertEquals("15.05.2024", q2.getPASS_DATE());
        assertEquals("6.9", q2.getHBA1C());
        assertEquals("DM1", loaded.getInformation(EHealthPassType.GENERAL).getILLNESS());
        // For 2023 nothing is stored, so the general entry stays null.
        pass = service.addHealthPassData(new DtoHealthPass(guid, 2023, null));
        assertNull(pass.getInformation(EHealthPassType.GENERAL));
        // An unknown patient id gives null both from a new service and from the service that
        // already loaded the first patient's pass.
        assertNull(new HealthPassService().loadHealthpass("999", guid, 2024));
        assertNull(service.loadHealthpass("999", guid, 2024)); // not the first patient's history
    }
}
