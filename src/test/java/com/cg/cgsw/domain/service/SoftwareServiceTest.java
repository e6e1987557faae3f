/*
 * Tests the software settings service against a fresh database in a temporary home. It covers user
 * accounts and their practice membership, head data under the standalone flag, and the workstation
 * options, activations and installed KBV modules. The database and one service instance are
 * created once before all tests. Rows written by one test therefore stay in place for the others,
 * and the session BSNR set at start names the current practice for the login checks.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoActivationCode;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCardReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EStatus;
import com.cg.cgsw.kbvJarManagement.XpmVersion;

import de.kbv.xpm.core.io.ModuleInstaller;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoftwareServiceTest {

    @TempDir
    static Path home;

    private static SoftwareService service;

    @BeforeAll
    static void createDatabase() throws Exception {
        // The home property and session BSNR are set before the database update, so the database
        // lives in the temporary directory and the current practice is 123456700.
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR("123456700");
        new StartupService().updateDatabase();
        service = new SoftwareService();
    }

    /**
     * Builds a head data entry from its type, product and version; the result is used both as data
     * to save and as the expected value.
     */
    private static DtoHeadData head(String type, String product, String version) {
        DtoHeadData data = new DtoHeadData(type);
        data.setProduct(product);
        data.setVersion(version);
        return data;
    }

    @Test
    void usersOfThePractice() {
        DtoUserShow user = new DtoUserShow();
        user.setUsername("anna");
        user.setPassword("geheim");
        // The first save of a new user returns STATE_OK; saving the same user again returns
        // STATE_EXIST_AND_CONNECTED, since the user now belongs to the current practice.
        assertEquals(EStatus.STATE_OK, service.saveUserData(user, null, true, false));
        assertEquals(EStatus.STATE_EXIST_AND_CONNECTED, service.saveUserData(user, null, true, false));
        assertTrue(service.loginUser("anna", "geheim", "123456700"));
        assertFalse(service.loginUser("anna", "falsch", "123456700"));

        // After these two calls the current practice lists no users. Saving again then reports
        // STATE_EXIST rather than STATE_EXIST_AND_CONNECTED, and the all-practices list still
        // holds the user.
        assertTrue(service.registerUserToPractice("anna", "999999900", true, false));
        assertTrue(service.registerUserToPractice("anna", false, true));
        assertEquals(0, service.getUsersDataForCurrentPractice().length);
        assertEquals(EStatus.STATE_EXIST, service.saveUserData(user, null, true, false));
        assertEquals("anna", service.getUsersDataForAllPractices()[0].getUsername());

        // With the flags false and true the save leaves no user in any practice, and a later save
        // with both flags false returns STATE_ERROR.
        assertEquals(EStatus.STATE_OK, service.saveUserData(user, null, false, true));
        assertEquals(0, service.getUsersDataForAllPractices().length);
        assertEquals(EStatus.STATE_ERROR, service.saveUserData(user, null, false, false));
    }

    @Test
    void headDataFollowTheStandaloneFlag() {
        // A fresh database starts with the standalone flag unset.
        assertFalse(service.isStandAloneSet());
        assertTrue(service.setStandalone(true));
        assertTrue(service.isStandAloneSet());
        DtoHeadData[] dmp = {head("DMP", "DMP-Programm", "2.1"), head("DMPREGIO", "Nord", "")};
        assertTrue(service.saveHeadData(dmp, true, false));
        assertEquals(List.of(dmp), List.of(service.getHeadData()));
        // In standalone mode the AIS name is built from the DMP entry as product and version in
        // parentheses: "DMP-Programm" and "2.1" give "DMP-Programm (2.1)".
        assertEquals("DMP-Programm (2.1)", service.getAisName());

        assertTrue(service.setStandalone(false));
        assertTrue(service.saveHeadData(head("AIS", "Praxis", ""), true, false));
        assertEquals("Praxis", service.getAisName());
        // After standalone is switched off, the second head entry is expected as an empty REGIO
        // entry, not the DMPREGIO entry saved before.
        assertEquals(head("REGIO", "", ""), service.getHeadData()[1]);
    }

    @Test
    void workstationSettingsActivationsAndKbvModules() throws Exception {
        DtoSystemPath path = new DtoSystemPath();
        path.setPath("C:/Export");
        assertTrue(service.savePathOption(path, true, false));
        assertEquals(path, service.getUserPath());

        DtoSystemPrinter printer = new DtoSystemPrinter();
        // Before any printer option is saved, the default printer reads as an empty string rather
        // than null.
        assertEquals("", service.getPrinterDefault());
        printer.setDefaultPrinter("Drucker 1");
        assertTrue(service.savePrinterOption(printer, true, false));
        assertEquals(printer, service.getPrinterOption());
        assertEquals("Drucker 1", service.getPrinterDefault());

        DtoSystemCardReader reader = new DtoSystemCardReader();
        reader.setCardReaderName("Leser");
        assertTrue(service.saveCardReader(reader, true, false));
        assertEquals(reader, service.getCardReader());

        DtoTelemail telemail = new DtoTelemail();
        telemail.setTelemail(true);
        telemail.setTimeout(30);
        assertTrue(service.setTelemail(telemail));
        assertEquals(telemail, service.getTelemail());

        DtoActivationCode code = new DtoActivationCode();
        code.setActivationCode("ABC-123");
        assertTrue(service.saveActivation(code));
        assertEquals(List.of(code), service.getActivations());

        // The database update runs again before the defaults are read. The default path is
        // expected as the home directory with a trailing separator, and the only system profile as
        // "Standard".
        new StartupService().updateDatabase();
        assertEquals(home + File.separator, service.getDefaultPath().getPath());
        assertArrayEquals(new String[] {"Standard"}, service.getSystemProfile());
        ModuleInstaller.install(XpmVersion.KHK_2026_2_0);
        // The module info maps each installed module's name to its dotted version, so KHK_2026_2_0
        // maps to "2026.2.0".
        assertEquals(Map.of("KHK_2026_2_0", "2026.2.0"), service.getKbvModulInfo().getVersions());
    }
}
