/*
 * Tests startup tasks on a shared Derby database in a temporary home. It covers AIS login and the
 * partner installation type, the registration a migrated system needs, and the update-request
 * reminder with its date rule. The database is created before all tests and shut down after them,
 * so the embedded engine lets go of its files before the temporary directory is cleaned up.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;
import com.cg.cgsw.utilities.date.Quarter;
import com.cg.cgsw.utilities.path.EPathManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupServiceTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        new StartupService().updateDatabase();
    }

    @AfterAll
    static void shutdownDatabase() {
        try {
            // The URL names the database path, so only this database is shut down, not the whole
            // Derby system.
            DriverManager.getConnection("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath() + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby reports a shutdown as an exception
        }
    }

    @Test
    void aisLoginKeepsItsUserAndThePartnerIsReadBack() throws Exception {
        StartupService startup = new StartupService();
        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setBsnr("381234500");
        DtoDoctorShow doctor = new DtoDoctorShow();
        doctor.setId("7");
        doctor.getLanrs().add("123456601");
        // The first login creates a current user entry. The second login with the same practice
        // and doctor must reuse that user id instead of creating a new one.
        assertTrue(startup.User_loginAis(practice, doctor, EAis.DATA_VITAL));
        String user = new UpdateUserFunctions().getIdUserListForCurrentUser();
        assertNotNull(user);
        assertTrue(startup.User_loginAis(practice, doctor, EAis.DATA_VITAL));
        assertEquals(user, new UpdateUserFunctions().getIdUserListForCurrentUser());

        // Before a partner is set, a fresh database reports STANDALONE.
        assertEquals(EInstallationTypePartner.STANDALONE, startup.systemDal_getInstallationTypePartner());
        assertTrue(startup.SystemDal_setInstalltypePartner(EAis.DATA_VITAL));
        assertEquals(EInstallationTypePartner.DATA_VITAL, startup.systemDal_getInstallationTypePartner());
    }

    @Test
    void migratedSystemNeedsRegistrationUntilItIsRegistered() throws Exception {
        MigrationService migration = new MigrationService();
        // A fresh database is not migrated, so no registration is needed until the licence state
        // is set to "Migriert" below.
        assertFalse(migration.needsToBeRegistered());
        DtoLicence licence = new DtoLicence();
        licence.setBsnr("381234500");
        licence.setLicencestate("Migriert");
        new DalHandler().SystemDal_updateLicence(licence, true, false);
        assertTrue(migration.needsToBeRegistered());
        // The registration file is a small file starting with a PDF header, written into the
        // temporary home; handing it over marks the system registered and clears the need.
        migration.setRegistered(Files.writeString(home.resolve("registration.pdf"), "%PDF-1.4").toFile());
        assertTrue(migration.isRegistered());
        assertFalse(migration.needsToBeRegistered());

        DtoHeadData dmp = new DtoHeadData("DMP");
        dmp.setVersion("5.7");
        new DalHandler().SystemDal_updateSoftware(dmp, true, false);
        assertEquals("5.7", migration.getUpdateRegistrationData().getDmpAssistVersion());
        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setBsnr("381234500");
        // A login with only a practice, doctor and AIS null, adds the practice, so the
        // registration data list exactly its BSNR.
        new StartupService().User_loginAis(practice, null, null);
        assertArrayEquals(new String[] {"381234500"},
                migration.getUpdateRegistrationData().getAllPracticeInfos().getPractice());
    }

    @Test
    void updateRequestFlagSilencesOnlyTheStartReminder() {
        UpdateRequestService service = new UpdateRequestService();
        assertFalse(service.isRequested());
        // The menu check can be true or false on the day the test runs. The start check must match
        // it until the flag is set, and after that only the start check turns false.
        boolean due = service.updateRequestNeededforMenu();
        assertEquals(due, service.updateRequestNeededForProgrammStart());
        service.setUpdateRequested();
        assertTrue(service.isRequested());
        assertFalse(service.updateRequestNeededForProgrammStart());
        assertEquals(due, service.updateRequestNeededforMenu());
        // last Monday of the next quarter's first month; from the fourth quarter that is January
        assertEquals(new LocalDate(2026, 7, 27).toDate(), UpdateRequestService.getUpdateRequestDate(Quarter.Q2, 2026));
        // For the fourth quarter of 2026 the year rolls over to January 2027, whose last Monday is
        // the 25th; for Q2 July 2026 applies, whose last Monday is the 27th.
        assertEquals(new LocalDate(2027, 1, 25).toDate(), UpdateRequestService.getUpdateRequestDate(Quarter.Q4, 2026));
    }
}
