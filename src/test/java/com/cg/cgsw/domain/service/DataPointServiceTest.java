/*
 * Exercises the cost unit and data acceptance point services against an embedded Derby database
 * created under a temp dmp.home. The setup builds the schema, sets the session practice number and
 * logs that practice in, so the practice-bound calls in the second test act on it. After all tests
 * the database is shut down. Both tests share the database; the second uses IK values different
 * from those of the first.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.utilities.path.EPathManager;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataPointServiceTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void createDatabaseAndPractice() throws Exception {
        // Set first, before StartupService creates or updates the database.
        System.setProperty("dmp.home", home.toString());
        StartupService startup = new StartupService();
        startup.updateDatabase();
        // The session number and the logged-in practice carry the same BSNR, so the assignments
        // made later belong to this practice.
        DtoStartParameter.setSessionBSNR("381234500");
        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setBsnr("381234500");
        startup.User_loginAis(practice, null, EAis.DATA_VITAL);
    }

    @AfterAll
    static void shutdownDatabase() {
        try {
            // A shutdown=true URL closes this Derby database, so its files are released before the
            // temp directory is removed.
            DriverManager.getConnection("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath() + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby reports a shutdown as an exception
        }
    }

    /**
     * The name is derived from the IK, e.g. ik 104212505 gives "Kasse 104212505", which the first
     * test reads back.
     */
    private static DtoKbvInsuranceShow insurance(String ik, String kvArea, String costGroup) {
        DtoKbvInsuranceShow dto = new DtoKbvInsuranceShow();
        dto.setIk(ik);
        dto.setName("Kasse " + ik);
        dto.setKvArea(kvArea);
        dto.setInsuranceGroup("AOK");
        dto.setCostGroup(costGroup);
        return dto;
    }

    @Test
    void costUnitsAreCreatedShownGroupedAndLinkedToTheirResidence() {
        CostunitService service = new CostunitService();
        assertTrue(service.createIncurance(insurance("104212505", "38", "Primärkassen")));
        assertTrue(service.createIncurance(insurance("101575519", "20", "Ersatzkassen")));
        // Expected as Ersatzkassen before Primärkassen, the reverse of creation order, with one
        // entry per group.
        assertArrayEquals(new String[] {"Ersatzkassen", "Primärkassen"}, service.getInsuranceGroupList());
        // Links the first insurance to the second as its residence; for an unknown IK the update
        // returns false and showing it returns null.
        assertTrue(service.updateIncuranceResidence("104212505", "101575519"));
        DtoKbvInsuranceShow shown = service.showIncurance("104212505");
        assertEquals("Kasse 104212505", shown.getName());
        assertEquals("101575519", shown.getResidence());
        assertNull(service.showIncurance("999999999"));
        assertFalse(service.updateIncuranceResidence("999999999", "101575519"));
    }

    @Test
    void dataAcceptancePointIsCreatedAndAssignedToThePractice() {
        DataPointService service = new DataPointService();
        DtoKbvSddaShow nordrhein = new DtoKbvSddaShow();
        nordrhein.setId("38");
        nordrhein.setName("DA Nordrhein");
        nordrhein.setKimEmail("dmp@da-nordrhein.kim.telematik");
        DtoKbvSddaShow westfalen = new DtoKbvSddaShow();
        westfalen.setId("20");
        westfalen.setName("DA Westfalen");
        assertTrue(service.createSdda(nordrhein) > 0);
        assertTrue(service.createSdda(westfalen) > 0);
        // A new point returns a positive value; creating id 20 a second time returns -1.
        assertEquals(-1, service.createSdda(westfalen));
        nordrhein.setLongName("Datenannahmestelle Nordrhein");
        assertTrue(service.updateDataPoint(nordrhein));
        // One name per point, in this order.
        assertArrayEquals(new String[] {"DA Nordrhein", "DA Westfalen"}, service.getAllDatapoint());
        assertEquals(2, service.getSddaList().length);
        assertEquals("DA Westfalen", service.getDataacceptanceName("20"));

        DtoKbvSddaPractice assignment = new DtoKbvSddaPractice();
        assignment.setSddaId("20");
        // First saves the assignment to point 20, then the update switches the same assignment to
        // 38, so the practice keeps a single assignment.
        assertTrue(service.saveDatapoint(assignment, true, false));
        assignment.setSddaId("38");
        assertTrue(service.updateSddaConnection(assignment, false, false));
        assertEquals(1, service.getAllDatapointByPractice().size());
        String assigned = service.getAllDatapointByPractice().iterator().next().getSddaId();
        assertEquals("Datenannahmestelle Nordrhein", service.showAssignedDataacceptance(assigned).getLongName());
        // The KIM address is found through the assignment's point id, now 38.
        assertEquals("dmp@da-nordrhein.kim.telematik", service.getKimEmailForDataacceptance(assignment));
        assertTrue(service.setOrganizationUseKvConnect());

        new CostunitService().createIncurance(insurance("103411401", "38", null));
        new CostunitService().createIncurance(insurance("103170002", "20", null));
        // The insurance with KV area 38, the assigned point's id, passes; the one with area 20
        // does not.
        assertTrue(service.checkInsuranceKvArea("103411401"));
        assertFalse(service.checkInsuranceKvArea("103170002"));
        assertEquals("AOK", service.getIncuranceGroup("103170002"));
        // With the flags false, true the save leaves the practice with no assignment, as the check
        // after it shows.
        assertTrue(service.saveDatapoint(assignment, false, true));
        assertTrue(service.getAllDatapointByPractice().isEmpty());
    }
}
