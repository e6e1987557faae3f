package com.cg.cgsw.addon.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.utilities.path.EPathManager;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through the handler until UnrelatedDataService and HealthPassService join the build. */
class DalUnrelatedQueriesTest {

    private static final EUnrelatedType VERSION = EUnrelatedType.PARAM_SMART_UPDATE_LAST_VERSION;
    private static final EUnrelatedType FORM = EUnrelatedType.PARAM_EWE_FORM_DM2;

    @TempDir
    static Path home;

    private final IDalHandler dal = new DalHandler();

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
    }

    @AfterAll
    static void shutdownDatabase() {
        try {
            DriverManager.getConnection("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath() + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby reports a shutdown as an exception
        }
    }

    @Test
    void valuesRoundTripInEachScope() {
        DateTime date = new DateTime(2024, 3, 1, 12, 30);
        String mac = "00-11-22-33-44-55";
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedData(VERSION, "5.7.6003"));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedData(mac, VERSION, 42));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedData(mac, FORM, date));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedData("381234500", VERSION, "MULTI"));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedDataNew("381234500", FORM, date));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedDataNew("1", FORM, date));
        assertEquals("5.7.6003", dal.DalUnrelatedQueries_getUnrelatedData(VERSION));
        assertEquals(42, dal.DalUnrelatedQueries_getUnrelatedData(mac, VERSION));
        assertEquals(date, dal.DalUnrelatedQueries_getUnrelatedData(mac, FORM));
        assertEquals("MULTI", dal.DalUnrelatedQueries_getUnrelatedData("381234500", VERSION));
        assertEquals(date, new DateTime(dal.DalUnrelatedQueries_getUnrelatedData("381234500", FORM)));
        assertTrue(dal.DalUnrelatedQueries_doesUnrelatedEntryExist("1", FORM));
        assertFalse(dal.DalUnrelatedQueries_doesUnrelatedEntryExist("1", VERSION));
        // nobody logged in: no user-list id
        assertFalse(dal.DalUnrelatedQueries_doesUnrelatedEntryExist(null, FORM));
        assertFalse(dal.DalUnrelatedQueries_saveUnrelatedDataNew(null, FORM, date));
        assertTrue(dal.DalUnrelatedQueries_saveUnrelatedData(mac, VERSION, "neu"));
        assertEquals("neu", dal.DalUnrelatedQueries_getUnrelatedData(mac, VERSION));
    }

    @Test
    void savedHealthPassIsPutOverTheMappedOne() {
        DtoHealthPass pass = new DtoHealthPass("guid-1", 2024, null);
        pass.createPassData(EHealthPassType.QUARTER_1).setHBA1C("7.1");
        pass.createPassData(EHealthPassType.GENERAL).setILLNESS("DM2");
        assertTrue(dal.DalUnrelatedQueries_saveHealthpass(pass));
        DtoHealthPass mapped = new DtoHealthPass("guid-1", 2024, null);
        mapped.createPassData(EHealthPassType.QUARTER_1).setWIEGHT("80");
        DtoHealthPass loaded = dal.DalUnrelatedQueries_addHealthPassData(mapped);
        assertEquals("7.1", loaded.getInformation(EHealthPassType.QUARTER_1).getHBA1C());
        assertEquals("80", loaded.getInformation(EHealthPassType.QUARTER_1).getWIEGHT());
        assertEquals("DM2", loaded.getInformation(EHealthPassType.GENERAL).getILLNESS());
        DtoHealthPass otherYear = new DtoHealthPass("guid-1", 2023, null);
        assertNull(dal.DalUnrelatedQueries_addHealthPassData(otherYear).getInformation(EHealthPassType.GENERAL));
    }
}
