package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalPatient.bsnr;
import static com.cg.cgsw.addon.dal.DalPatient.date;
import static com.cg.cgsw.addon.dal.DalPatient.german;
import static com.cg.cgsw.addon.dal.DalPatient.list;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The documentation rows the patient, doctor and practice services read: a patient's history, the last
 * documentation of a patient in a module, the state of the practice's day.
 */
public class DalDocumentationHistory {

    private static final String VISIBLE = "(d.INVISIBLE IS NULL OR d.INVISIBLE <> 'INVISIBLE') AND "
            + "(m.INVISIBLE IS NULL OR m.INVISIBLE <> 'INVISIBLE')";

    public DtoDocumentationHistory DocumentationDal_getDocumentationHistory(String patientNumber) {
        return history(patientNumber, null);
    }

    public DtoDocumentationHistory DocumentationDal_getDocumentationHistoryWithBSNR(String patientNumber,
            String bsnr) {
        return history(patientNumber, bsnr);
    }

    /**
     * The visible documentations of the patient (of the practice, if bsnr is given), oldest first, with their
     * modules and each module's date; null if the patient is unknown.
     */
    private DtoDocumentationHistory history(String patientNumber, String bsnr) {
        return call(this, null, () -> {
            if (!exists("SELECT 1 FROM PATIENT WHERE ID_PATIENT = ?", patientNumber)) {
                return null;
            }
            Map<String, DtoDocumentation> docs = new LinkedHashMap<>();
            list("SELECT d.ID_DOCUMENTATION, d.PAT_UUID, d.DMP_VERSION, m.DMP_MODULE, COALESCE(d.DOCUMENTATION_DATE, "
                    + "DATE(m.CREATED)) FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m ON m.ID_DOCUMENTATION = "
                    + "d.ID_DOCUMENTATION WHERE d.ID_PATIENT = ? AND d.BSNR = COALESCE(CAST(? AS VARCHAR(9)), d.BSNR) "
                    + "AND " + VISIBLE + " ORDER BY d.DOCUMENTATION_DATE, d.CREATED, d.ID_DOCUMENTATION, m.DMP_MODULE",
                    rs -> {
                        DtoDocumentation doc = docs.computeIfAbsent(rs.getString(1), id -> new DtoDocumentation());
                        doc.setDocumentNumber(rs.getString(1));
                        doc.setPatientGuid(rs.getString(2));
                        doc.setDmpVersion(rs.getString(3));
                        EDmpModule module = EDmpModule.getEnumBasedOnModulNr(rs.getInt(4));
                        if (module != null) {
                            doc.getModules().add(module);
                            doc.getState(module).setCreated(german(rs.getString(5)));
                        }
                        return doc;
                    }, patientNumber, bsnr);
            DtoDocumentationHistory history = new DtoDocumentationHistory();
            history.setDocumentationList(new ArrayList<>(docs.values()));
            return history;
        });
    }

    /** LANR and name of the doctor, number and date (dd.MM.yyyy) of the patient's last documentation in the module. */
    public String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul) {
        return call(this, new String[0], () -> {
            String[] row = DalConnection.queryRow("SELECT d.LANR, TRIM(COALESCE(p.TITLE || ' ', '') || "
                    + "COALESCE(p.FIRSTNAME || ' ', '') || COALESCE(p.LASTNAME, '')), d.ID_DOCUMENTATION, "
                    + "d.DOCUMENTATION_DATE FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m ON m.ID_DOCUMENTATION = "
                    + "d.ID_DOCUMENTATION LEFT JOIN MEDICALPERSON_LANR l ON l.LANR = d.LANR AND l.BSNR = d.BSNR "
                    + "LEFT JOIN MEDICALPERSON p ON p.ID_MEDICALPERSON = COALESCE(d.ID_MEDICALPERSON, "
                    + "l.ID_MEDICALPERSON) WHERE d.ID_PATIENT = ? AND m.DMP_MODULE = ? AND " + VISIBLE
                    + " ORDER BY d.DOCUMENTATION_DATE DESC, d.CREATED DESC", patientId, dmpModul);
            if (row == null) {
                return new String[0];
            }
            row[3] = german(row[3]);
            return row;
        });
    }

    /** Counts of the practice: documentations of the day, unsigned documentations, signed modules not sent. */
    public DtoDocumentationStartState DocumentationDal_getDocumentationStartState(String today) {
        return call(this, null, () -> {
            String from = " FROM DOCUMENTATION d WHERE d.BSNR = ? AND d.DUMMY = FALSE AND (d.INVISIBLE IS NULL OR "
                    + "d.INVISIBLE <> 'INVISIBLE')";
            DtoDocumentationStartState state = new DtoDocumentationStartState();
            state.setDocumentedToday(Integer.parseInt(queryString("SELECT COUNT(*)" + from
                    + " AND d.DOCUMENTATION_DATE = ?", bsnr(), date(today))));
            state.setNotSigned(Integer.parseInt(queryString("SELECT COUNT(*)" + from + " AND d.SIGNATURE_DATE IS NULL",
                    bsnr())));
            state.setNotDispatched(Integer.parseInt(queryString("SELECT COUNT(*) FROM DOCUMENTATION d JOIN "
                    + "DOCUMENTATION_MODULE m ON m.ID_DOCUMENTATION = d.ID_DOCUMENTATION WHERE d.BSNR = ? AND "
                    + "d.DUMMY = FALSE AND d.SIGNATURE_DATE IS NOT NULL AND m.DISPATCHED IS NULL AND " + VISIBLE,
                    bsnr())));
            return state;
        });
    }
}
