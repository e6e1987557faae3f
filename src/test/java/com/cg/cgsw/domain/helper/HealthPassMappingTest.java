/*
 * Checks how HealthPassMapping.convertHistory2Pass turns a documentation history into per-quarter
 * health-pass entries. The doc helper builds one-module documentations dated by their signature.
 * The pass helper wraps them in a history and converts it against a new 2023 pass, and each test
 * reads the entries back by quarter. The first test covers which documentation fills a quarter,
 * the second how values from the DM1, DM2, KHK and shared anamneses merge into one entry.
 */
package com.cg.cgsw.domain.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPassData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HealthPassMappingTest {

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    static DtoDocumentation doc(EDmpModule module, String signature) {
        DtoDocumentation doc = new DtoDocumentation();
        doc.getModules().add(module);
        // A null signature leaves the documentation unsigned, which the first test relies on.
        doc.getDocumentationEnd().setDocumentationSignature(signature);
        return doc;
    }

    static DtoHealthPass pass(DtoDocumentation... docs) throws Exception {
        DtoDocumentationHistory history = new DtoDocumentationHistory();
        history.getDocumentationList().addAll(List.of(docs));
        // The 2022 documentation in the first test leaves QUARTER_4 of this 2023 pass empty.
        return HealthPassMapping.convertHistory2Pass(history, new DtoHealthPass("p", 2023, null));
    }

    @Test
    void quarterTakesItsEarliestDiabetesDocu() throws Exception {
        DtoDocumentation createdOnly = doc(EDmpModule.DM2, null);
        // It is unsigned, so its created date 20.08.2023 is what places it in QUARTER_3.
        createdOnly.getState(EDmpModule.DM2).setCreated("20.08.2023");
        DtoHealthPass pass = pass(doc(EDmpModule.DM2, "15.03.2023"), doc(EDmpModule.DM1, "01.02.2023"),
                createdOnly, doc(EDmpModule.KHK, "01.05.2023"), doc(EDmpModule.DM1, "01.11.2022"));
        // QUARTER_1 has DM2 on 15.03 and DM1 on 01.02 and keeps the earlier 01.02.2023; the KHK
        // documentation of 01.05 fills no QUARTER_2 entry.
        assertEquals(List.of("01.02.2023", "20.08.2023"), List.of(pass.getInformation(EHealthPassType.QUARTER_1)
                .getPASS_DATE(), pass.getInformation(EHealthPassType.QUARTER_3).getPASS_DATE()));
        assertNull(pass.getInformation(EHealthPassType.QUARTER_2));
        assertNull(pass.getInformation(EHealthPassType.QUARTER_4));
    }

    @Test
    void typeOneValuesWinOverTypeTwo() throws Exception {
        DtoDocumentation doc = doc(EDmpModule.DM1, "01.10.2023");
        doc.getAnamnesisAll().setSerumKreatininUnit("nicht bestimmt");
        doc.getAnamnesisDm1().setHba1c("7,1");
        doc.getAnamnesisDm2().setHba1c("8,0");
        doc.getAnamnesisDm2().setHba1cUnit("%");
        doc.getAnamnesisDm2().setNephropathie(true);
        doc.getAnamnesisDm2().setRetinopathie(true);
        doc.getAnamnesisKhk().setLdl("120");
        // 01.10.2023 falls in QUARTER_4. The entry takes DM1's HbA1c 7,1 over DM2's 8,0 and DM2's
        // unit where DM1 has none. It joins DM2's flags with a comma, gives an empty serum
        // creatinine unit for nicht bestimmt, and takes KHK's LDL.
        DtoPassData data = pass(doc).getInformation(EHealthPassType.QUARTER_4);
        assertEquals(List.of("7,1", "%", "Nephropathie, Retinopathie", "", "120"), List.of(data.getHBA1C(),
                data.getHBA1C_UNIT(), data.getILLNESS(), data.getSERUM_KREATININ_UNIT(), data.getLDL_CHOLESTERIN()));
    }
}
