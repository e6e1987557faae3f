/*
 * Tests CheckForDifferences, which compares two DtoDocumentation objects and reports, per module
 * or for a list of modules, whether their fields differ. doc() builds a new baseline each time
 * with a patient GUID and a DM1 value. Each comparison therefore sees two separate objects whose
 * content is equal unless a test changes it.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckForDifferencesTest {

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    static DtoDocumentation doc() {
        DtoDocumentation doc = new DtoDocumentation();
        doc.setPatientGuid("g1");
        doc.getAnamnesisDm1().setHba1c("7,0");
        return doc;
    }

    @Test
    void changesCountInTheirModuleOnly() {
        DtoDocumentation changed = doc();
        changed.getAnamnesisDm1().setHba1c("7,5");
        changed.getAnamnesisDm2().setNeuropathie(true);
        changed.getAnamnesisKhk().setLdl("100");
        // One change each in the DM1, DM2 and KHK anamnesis: each of those modules reports a
        // difference, while GENERAL does not, as the GUID is unchanged.
        CheckForDifferences check = new CheckForDifferences(doc(), changed);
        assertEquals(List.of(true, true, true, false),
                List.of(check.hasDifferences(EDmpModule.DM1), check.hasDifferences(EDmpModule.DM2),
                        check.hasDifferences(EDmpModule.KHK), check.hasDifferences(EDmpModule.GENERAL)));
        assertFalse(new CheckForDifferences(doc(), doc()).hasDifferences(EDmpModule.DM1));
    }

    @Test
    void generalIsAlwaysChecked() {
        DtoDocumentation changed = doc();
        changed.setPatientGuid("g2");
        // Only DM1 is open, yet the changed GUID is reported by the list form; the check after it
        // shows the list passed in is left as it was.
        List<EDmpModule> open = new ArrayList<>(List.of(EDmpModule.DM1));
        assertTrue(new CheckForDifferences(doc(), changed).hasDifferences(open));
        assertEquals(List.of(EDmpModule.DM1), open);
        // Asked for DE alone, the same GUID change is not reported.
        assertFalse(new CheckForDifferences(doc(), changed).hasDifferences(EDmpModule.DE));
    }
}
