/*
 * Builds the nested request map for a scan of one patient: host id, a dmpscan flag, the SQL
 * statements, a restriction to the patient id and a set of data restrictions. The SQL strings come
 * back as keys of the scan answer, and CgmAssistScanCallbackListener compares them against its own
 * copies of the same literals, so a statement changed here must be changed there too.
 */
package com.cg.cgsw.domain.cgmAssist;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CgmAssistScanParameters {

    // @formatter:off
    public static final String SCAN_SQL_MEDICATION  = "select * from patientfilemedicationrecord";
    public static final String SCAN_SQL_DIAGNOSIS   = "select * from patientfilediagnosisrecord"; // diagnosistext + lastmodified are essential

    public static final String SCAN_SQL_ALLERGY     = "select * from patientfileallergyrecord";
    public static final String SCAN_SQL_FINDINGS    = "select * from patientfilefindingsrecord";
    public static final String SCAN_SQL_LABORATORY  = "select * from patientfilelaboratoryrecord";
    // @formatter:on

    public Map<String, Object> getMap(final String patId, final String hostId) {
        // Each call returns fresh maps, so callers may change them without affecting later
        // requests.
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("host", hostId);
        param.put("dmpscan", "true");

        param.put("sql", getSQL());

        Map<String, Object> restrictions = new HashMap<String, Object>();
        restrictions.put("patientid", patId);
        param.put("restrictions", restrictions);

        Map<String, Object> dataRestrictions = new HashMap<String, Object>();
        dataRestrictions.put("formprescription", "true");
        dataRestrictions.put("patientfile.diagnosisrecord", "true");
        dataRestrictions.put("patientfile.allergyrecord", "true");
        dataRestrictions.put("patientfile.findingsrecord", "true");
        dataRestrictions.put("labrecord.testIdent", "all");
        dataRestrictions.put("steadydiagnose", "true");
        param.put("datarestrictions", dataRestrictions);
        return param;
    }

    /**
     * The five statements are added in a fixed order; the listener dispatches by key, not by
     * position.
     */
    protected Vector<String> getSQL() {
        Vector<String> ret = new Vector<String>();
        ret.add(SCAN_SQL_MEDICATION);
        ret.add(SCAN_SQL_DIAGNOSIS);
        ret.add(SCAN_SQL_ALLERGY);
        ret.add(SCAN_SQL_FINDINGS);
        ret.add(SCAN_SQL_LABORATORY);
        return ret;
    }
}
