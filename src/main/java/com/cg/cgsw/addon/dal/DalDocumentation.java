/*
 * Reads and writes DMP documentations in a relational database through the static query helpers of
 * DalConnection. Each documentation has a DOCUMENTATION row, one DOCUMENTATION_MODULE row per
 * module holding its state, recall, print and dispatch times and XML file path, and
 * DOCUMENTATION_VALUE rows holding the non-null section fields as text. Section values move
 * between the database and DtoDocumentation by bean introspection, so load and saveValues follow
 * whatever section and field properties the DTO classes declare. Most public methods wrap their
 * work in call, and writes of several statements run inside DalConnection.inTransaction on one
 * connection. Dispatch protocols, recall lists and statistics share SQL fragments built on the
 * same join, and their results can be written out as XML through DalInterface.writeXml.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.concat;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationOldData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationRegistrationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationShort;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvisible;
import com.cg.cgsw.utilities.path.EPathManager;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Documentations with their modules and section values, their XML files, dispatch protocols,
 * statistics and recall lists.
 */
public class DalDocumentation {

    /** States of a documentation module. */
    static final String STATE_OPEN = "OFFEN";
    /**
     * Set on each saved module when the documentation carries a signature date; STATE_OPEN is used
     * when the signature is missing or blank.
     */
    static final String STATE_COMPLETED = "ABGESCHLOSSEN";
    /**
     * Written by DocumentationDal_setDispatchedDate together with DISPATCHED; once DISPATCHED is
     * set, DocumentationDal_updateDocumentation leaves the state as it is.
     */
    static final String STATE_SENT = "VERSENDET";
    /** DMP version of new documentations. */
    static final String DMP_VERSION = "5";
    /**
     * Sub-directory under the DMP assist directory where blobPath puts the XML files, with one
     * folder per BSNR.
     */
    private static final String BLOB_DIRECTORY = "XmlBlob";
    /**
     * Pattern of the dd.MM.yyyy strings the callers pass; sqlDate parses with it, and german
     * builds the same shape by slicing.
     */
    private static final DateTimeFormatter GERMAN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /**
     * A module counts as visible when its INVISIBLE column is null or holds anything other than
     * 'INVISIBLE'. The condition needs the alias m from DM, and the writers store
     * EInvisible.INVISIBLE.name(), which is the same text.
     */
    private static final String VISIBLE = "(m.INVISIBLE IS NULL OR m.INVISIBLE <> 'INVISIBLE')";
    /** Documentations (d) joined with their modules (m). */
    static final String DM = " FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m ON m.ID_DOCUMENTATION = "
            + "d.ID_DOCUMENTATION ";
    /**
     * Base query of the statistic and recall lists. It ends inside a WHERE clause, so the where
     * helper can append further ' AND ...' conditions. The LEFT JOIN keeps modules whose patient
     * row is missing, with null patient columns, and statistic reads the columns by index in this
     * order.
     */
    private static final String STATISTIC_SELECT = "SELECT d.ID_DOCUMENTATION, d.CASE_NUMBER, m.DMP_MODULE, "
            + "p.PATIENT_ID_AIS, p.LASTNAME, p.FIRSTNAME, d.LANR, d.DOCUMENTATION_DATE, m.RECALL_DATE" + DM
            + "LEFT JOIN PATIENT p ON p.ID_PATIENT = d.ID_PATIENT WHERE d.DUMMY = FALSE AND " + VISIBLE;

    /** Filter of {@link #DocumentationDal_getDocumentationStatistic}; dates dd.MM.yyyy, null for any. */
    @Data
    public static class DocumentationStatisticParameter {
        /**
         * Exact documentation date; if datefrom and dateupto are also set, all of them must hold.
         */
        private String date;
        /**
         * Inclusive lower bound of the documentation date; blank or null means no bound.
         */
        private String datefrom;
        /**
         * Inclusive upper bound of the documentation date; blank or null means no bound.
         */
        private String dateupto;
        /**
         * Modules to keep; null or empty applies no module filter.
         */
        private Collection<EDmpModule> dmpModules;
        /**
         * Patient id; null or empty means all patients.
         */
        private String patientId;
        /** True: only with a recall date, false: only without. */
        private Boolean recall;
        /**
         * Module states to keep, such as STATE_OPEN; null or empty keeps every state.
         */
        private List<String> stateList;
    }

    // ---- helpers ----

    /** "yyyy-MM-dd..." as dd.MM.yyyy; null stays null. */
    static String german(String iso) {
        // Slices by position, so only the first ten characters matter: yyyy-MM-dd followed by a
        // time still yields dd.MM.yyyy and the time is dropped. Input shorter than ten characters
        // makes substring throw.
        return iso == null ? null : iso.substring(8, 10) + "." + iso.substring(5, 7) + "." + iso.substring(0, 4);
    }

    /** A date dd.MM.yyyy as SQL date; null for none. */
    static java.sql.Date sqlDate(String german) {
        // Blank counts as none, so empty filter fields add no condition. Surrounding spaces are
        // trimmed before parsing, and text in any other shape makes LocalDate.parse throw.
        return german == null || german.isBlank() ? null
                : java.sql.Date.valueOf(LocalDate.parse(german.trim(), GERMAN));
    }

    /**
     * BSNR of the current session from DtoStartParameter; callers fall back to a stored BSNR when
     * it is null.
     */
    static String sessionBsnr() {
        return DtoStartParameter.getSessionBSNR();
    }

    /**
     * Builds the parameter markers of an IN list, e.g. 3 gives '?, ?, ?'; the caller must bind
     * exactly n values to them.
     */
    static String marks(int n) {
        return String.join(", ", Collections.nCopies(n, "?"));
    }

    /**
     * Module numbers in the collection's iteration order, which is the order they are bound to the
     * markers of an IN list.
     */
    private static Integer[] numbers(Collection<EDmpModule> modules) {
        return modules.stream().map(EDmpModule::getModuleNumber).toArray(Integer[]::new);
    }

    /**
     * Maps a DMP_MODULE column value back to its enum constant; the text must be an integer or
     * parseInt throws.
     */
    private static EDmpModule module(String number) {
        return EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(number));
    }

    /** The module a section of DtoDocumentation belongs to, by its name (e.g. anamnesisDm1Old: DM1). */
    static EDmpModule sectionModule(String section) {
        // Strips any run of the suffixes Old, Pnp and Vd, so a name ending in 'OldVd' loses both
        // suffixes before matching.
        String name = section.replaceAll("(Old|Pnp|Vd)+$", "");
        for (EDmpModule m : EDmpModule.values()) {
            // Compares against the constant name with only its first letter upper case, e.g. a
            // constant ABC matches a name ending in 'Abc'. Constants numbered 0 or less are
            // skipped, so a section that matches no numbered module falls to GENERAL.
            if (m.getModuleNumber() > 0 && name.endsWith(m.name().charAt(0) + m.name().substring(1).toLowerCase())) {
                return m;
            }
        }
        return EDmpModule.GENERAL;
    }

    /** The section properties of DtoDocumentation, or the value properties of a section. */
    static List<PropertyDescriptor> properties(Class<?> type, boolean sections) throws Exception {
        List<PropertyDescriptor> list = new ArrayList<>();
        // Introspection stops at Object, so getClass is not reported as a property.
        for (PropertyDescriptor p : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
            Class<?> t = p.getPropertyType();
            // A section is any property whose type lives in the documentation DTO package; its
            // read method returns the section bean.
            boolean section = t != null && t.getName().startsWith(
                    "com.cg.cgsw.dmp.objectcollection.dto.documentation.");
            // Only text and boolean fields count as values, because values are stored as text and
            // read back either as is or with Boolean.valueOf.
            boolean value = t == String.class || t == boolean.class || t == Boolean.class;
            // Properties without both a getter and a setter are left out, since load writes
            // through them and saveValues reads through them.
            if (p.getReadMethod() != null && p.getWriteMethod() != null && (sections ? section : value)) {
                list.add(p);
            }
        }
        return list;
    }

    private static PropertyDescriptor property(Class<?> type, boolean sections, String name) throws Exception {
        // Runs properties again on every call and picks the first property with the name; null
        // when the name is unknown.
        return properties(type, sections).stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Loads a documentation with the modules the filters let through; null if there is none. */
    private static DtoDocumentation load(String number, EDmpModule only, EInvisible filter) throws Exception {
        // Head row first, so an unknown id returns null before any module is read.
        String[] head = queryRow("SELECT PAT_UUID, DMP_VERSION, VERSION_NUMBER FROM DOCUMENTATION "
                + "WHERE ID_DOCUMENTATION = ?", number);
        if (head == null) {
            return null;
        }
        DtoDocumentation dto = new DtoDocumentation();
        dto.setDocumentNumber(number);
        dto.setPatientGuid(head[0]);
        dto.setDmpVersion(head[1]);
        // VERSION_NUMBER must be present and numeric, otherwise parseInt throws.
        dto.setVersionNumber(Integer.parseInt(head[2]));
        // Modules arrive in module-number order, which is the order they are added to the DTO.
        for (String[] m : queryRows("SELECT DMP_MODULE, INVISIBLE, CREATED, RECALL_DATE FROM DOCUMENTATION_MODULE "
                + "WHERE ID_DOCUMENTATION = ? ORDER BY DMP_MODULE", number)) {
            EDmpModule module = module(m[0]);
            // The module is invisible only when its column holds exactly INVISIBLE; null counts as
            // visible, as in the VISIBLE condition.
            boolean invisible = EInvisible.INVISIBLE.name().equals(m[1]);
            // With filter VISIBLE only visible modules pass, with INVISIBLE only invisible ones,
            // and with null all of them; 'only' narrows to one module. E.g. only = null, filter =
            // VISIBLE and two module rows, one hidden, loads just the other.
            if ((only == null || only == module) && (filter == null || invisible == (filter == EInvisible.INVISIBLE))) {
                dto.getModules().add(module);
                // Created and recall dates are kept as dd.MM.yyyy, or null when the column is
                // null.
                dto.getState(module).setCreated(german(m[2]));
                dto.getState(module).setRecall(german(m[3]));
            }
        }
        // A documentation none of whose modules passed the filters is treated as absent.
        if (dto.getModules().isEmpty()) {
            return null;
        }
        for (String[] v : queryRows("SELECT DMP_MODULE, SECTION_NAME, FIELD, FIELD_VALUE FROM DOCUMENTATION_VALUE "
                + "WHERE ID_DOCUMENTATION = ?", number)) {
            PropertyDescriptor section = property(DtoDocumentation.class, true, v[1]);
            // Rows of unknown sections are ignored. Module 0 rows always apply and the others only
            // when their module was loaded, so values of filtered-out modules never reach the DTO.
            if (section == null || !("0".equals(v[0]) || dto.getModules().contains(module(v[0])))) {
                continue;
            }
            // The section bean comes from the DTO's own getter, so the value lands in the object
            // the DTO holds.
            Object bean = section.getReadMethod().invoke(dto);
            PropertyDescriptor field = property(bean.getClass(), false, v[2]);
            if (field != null) {
                // Text fields get the stored string. Boolean fields get Boolean.valueOf, which
                // gives true only for 'true' in any case. A field name the section no longer
                // declares is skipped.
                field.getWriteMethod().invoke(bean, field.getPropertyType() == String.class ? v[3]
                        : (Object) Boolean.valueOf(v[3]));
            }
        }
        return dto;
    }

    /** Writes the section values of the modules (and the module-independent ones) anew. */
    private static void saveValues(Connection c, DtoDocumentation doc, Collection<EDmpModule> modules)
            throws Exception {
        String id = doc.getDocumentNumber();
        // Module number 0 is added so the module-independent values are rewritten together with
        // the chosen modules.
        List<Integer> numbers = new ArrayList<>(Arrays.asList(numbers(modules)));
        numbers.add(0);
        // Deletes before inserting, so a field that is now null disappears instead of keeping its
        // old value. The id comes first to match the marker order.
        DalConnection.update(c, "DELETE FROM DOCUMENTATION_VALUE WHERE ID_DOCUMENTATION = ? AND DMP_MODULE IN ("
                + marks(numbers.size()) + ")", concat(id, numbers.toArray()));
        for (PropertyDescriptor section : properties(DtoDocumentation.class, true)) {
            // The module follows from the section's property name, so a section that matches no
            // numbered module is stored under GENERAL's number.
            EDmpModule module = sectionModule(section.getName());
            Object bean = section.getReadMethod().invoke(doc);
            // Null section beans are skipped, and so are sections of modules not being saved. E.g.
            // saving one module of a two-module documentation leaves the other module's stored
            // values untouched.
            if (bean == null || !numbers.contains(module.getModuleNumber())) {
                continue;
            }
            for (PropertyDescriptor field : properties(bean.getClass(), false)) {
                Object value = field.getReadMethod().invoke(bean);
                // Null fields produce no row, so a later load leaves them as the fresh DTO has
                // them.
                if (value != null) {
                    DalConnection.update(c, "INSERT INTO DOCUMENTATION_VALUE (ID_DOCUMENTATION, DMP_MODULE, "
                            + "SECTION_NAME, FIELD, FIELD_VALUE) VALUES (?, ?, ?, ?, ?)", id,
                            module.getModuleNumber(), section.getName(), field.getName(), value.toString());
                }
            }
        }
    }

    private static String newId() throws SQLException {
        // Draws the next value of the SEQ_DOCUMENT_ID sequence. Sequence values are not given back
        // when a transaction rolls back, so ids can have gaps.
        return queryString("VALUES NEXT VALUE FOR SEQ_DOCUMENT_ID");
    }

    // ---- documentations ----

    public String DocumentDal_getNewDocumentId() {
        // Draws an id without creating a row, so the caller decides what is stored under it.
        return call(this, null, DalDocumentation::newId);
    }

    public DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules) {
        // Overload without old data, so the new documentation starts with no values.
        return DocumentationDal_createDocumentation(patientid, lanr, modules, null);
    }

    /** Stores a new documentation of the patient and doctor with the modules; old data prefill its values. */
    public DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules, DtoDocumentationOldData oldData) {
        return call(this, null, () -> {
            // PAT_UUID is copied into the documentation row; the patient's BSNR is the fallback
            // practice.
            String[] patient = queryRow("SELECT PAT_UUID, BSNR FROM PATIENT WHERE ID_PATIENT = ?", patientid);
            // Both checks run before newId, so an unknown patient or an empty module map draws no
            // id.
            if (patient == null || modules.isEmpty()) {
                return null;
            }
            String id = newId();
            // The case number is generated for the lowest module number in the map.
            String caseNumber = new DalSystem().SystemDal_generateDmpCaseNumber(patientid,
                    Collections.min(modules.keySet()));
            // The session practice wins, and the patient's stored BSNR is used only when no
            // session BSNR is set.
            String bsnr = sessionBsnr() != null ? sessionBsnr() : patient[1];
            DalConnection.inTransaction(c -> {
                // The documentation and its module rows are inserted in one transaction.
                DalConnection.update(c, "INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, ID_PATIENT, PAT_UUID, BSNR, "
                        + "LANR, CASE_NUMBER, DMP_VERSION, DOCUMENTATION_DATE, CREATED, CHANGED) VALUES (?, ?, ?, ?, "
                        + "?, ?, ?, CURRENT_DATE, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", id, patientid, patient[0],
                        bsnr, lanr, caseNumber, DMP_VERSION);
                for (Map.Entry<Integer, DtoDocumentationModul> m : modules.entrySet()) {
                    // Each map key becomes a module row in STATE_OPEN, with the module type and
                    // data point of its entry.
                    DalConnection.update(c, "INSERT INTO DOCUMENTATION_MODULE (ID_DOCUMENTATION, DMP_MODULE, "
                            + "MODULE_TYPE, DATA_POINT, STATE, CREATED) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", id,
                            m.getKey(), m.getValue().getModulTyp(), m.getValue().getDataPoint(), STATE_OPEN);
                }
                // Old values are copied inside the database for the new modules and module 0;
                // modules of the old documentation that are absent from the new map are not
                // copied.
                if (oldData != null && oldData.getDocumentNumber() != null) {
                    List<Object> keys = new ArrayList<>(modules.keySet());
                    keys.add(0);
                    // The cast gives the untyped parameter in the select list a type. The new id
                    // is bound first, then the old document number, then the module keys, in
                    // marker order.
                    DalConnection.update(c, "INSERT INTO DOCUMENTATION_VALUE SELECT CAST(? AS VARCHAR(20)), "
                            + "DMP_MODULE, SECTION_NAME, ROW_NR, FIELD, FIELD_VALUE FROM DOCUMENTATION_VALUE WHERE "
                            + "ID_DOCUMENTATION = ? AND DMP_MODULE IN (" + marks(keys.size()) + ")",
                            concat(id, concat(oldData.getDocumentNumber(), keys.toArray())));
                }
                return null;
            });
            // Read back after the transaction with no filters, so every module just created is in
            // the result.
            return load(id, null, null);
        });
    }

    /** A placeholder first documentation of the module type, so the next one is a follow-up. */
    public boolean DocumentationDal_createDummyDocumentation(String patientId, EDmpModuleType dmpModul)
            throws DalException {
        try {
            return DalConnection.inTransaction(c -> {
                // The id is drawn inside the transaction but comes from a sequence, so it is used
                // up even if the inserts fail.
                String id = newId();
                // INSERT ... SELECT copies the patient id, PAT_UUID and BSNR from the patient row;
                // zero rows inserted means the patient is unknown.
                if (DalConnection.update(c, "INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, ID_PATIENT, PAT_UUID, BSNR, "
                        + "DMP_VERSION, DOCUMENTATION_DATE, DUMMY, CREATED) SELECT CAST(? AS VARCHAR(20)), ID_PATIENT, "
                        + "PAT_UUID, BSNR, CAST(? AS VARCHAR(10)), CURRENT_DATE, TRUE, CURRENT_TIMESTAMP FROM PATIENT "
                        + "WHERE ID_PATIENT = ?", id, DMP_VERSION, patientId) == 0) {
                    return false;
                }
                // The module row is hidden, so lists and the history skip it.
                // DocumentationDal_checkFirstDocumentation still counts it, because that query
                // includes dummy documentations.
                return DalConnection.update(c, "INSERT INTO DOCUMENTATION_MODULE (ID_DOCUMENTATION, DMP_MODULE, "
                        + "MODULE_TYPE, INVISIBLE, CREATED) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", id,
                        dmpModul.getModule().getModuleNumber(), dmpModul.name(), EInvisible.INVISIBLE.name()) == 1;
            });
        } catch (Exception e) {
            // Any failure inside the transaction reaches the caller as DalException.
            throw new DalException("Dummy documentation could not be created", e);
        }
    }

    /**
     * Saves the documentation's values of the modules; create adds missing module rows, delete removes
     * the modules instead.
     */
    public boolean DocumentationDal_updateDocumentation(DtoDocumentation doc, Collection<EDmpModule> modules,
            boolean create, boolean delete) throws DalException {
        // Delete mode stores nothing; each module goes through
        // DocumentationDal_deleteDocumentation.
        if (delete) {
            boolean deleted = true;
            for (EDmpModule module : modules) {
                // &= keeps going after a failed module, so every listed module is tried; the
                // result is true only if all of them were deleted.
                deleted &= DocumentationDal_deleteDocumentation(doc.getDocumentNumber(), module);
            }
            return deleted;
        }
        try {
            // first or follow-up documentation per module, read before the transaction locks the rows
            ECreateDocumentation[] first = !create ? null : DocumentationDal_checkFirstDocumentation(queryString(
                    "SELECT ID_PATIENT FROM DOCUMENTATION WHERE ID_DOCUMENTATION = ?", doc.getDocumentNumber()));
            // The documentation row, the module rows and the values are written on the single
            // connection c.
            return DalConnection.inTransaction(c -> {
                String id = doc.getDocumentNumber();
                // The signature date decides the state of every saved module.
                String signature = doc.getDocumentationEnd().getDocumentationSignature();
                // COALESCE keeps the stored DMP version when the DTO has none, and a blank
                // signature stores a null SIGNATURE_DATE. Zero rows means the documentation does
                // not exist, so false is returned before any module is touched.
                if (DalConnection.update(c, "UPDATE DOCUMENTATION SET DMP_VERSION = COALESCE(?, DMP_VERSION), "
                        + "SIGNATURE_DATE = ?, CHANGED = CURRENT_TIMESTAMP WHERE ID_DOCUMENTATION = ?",
                        doc.getDmpVersion(), sqlDate(signature), id) == 0) {
                    return false;
                }
                for (EDmpModule module : modules) {
                    // E.g. a blank signature gives STATE_OPEN and any signature date gives
                    // STATE_COMPLETED.
                    String state = signature == null || signature.isBlank() ? STATE_OPEN : STATE_COMPLETED;
                    // values is ordered for the UPDATE markers. The INSERT below lists its columns
                    // with the same leading order, so state and values[1] fit it as well.
                    Object[] values = {state, sqlDate(doc.getState(module).getRecall()), id, module.getModuleNumber()};
                    // The CASE keeps the state of a module that was already dispatched, while the
                    // recall date is always overwritten.
                    if (DalConnection.update(c, "UPDATE DOCUMENTATION_MODULE SET STATE = CASE WHEN DISPATCHED IS "
                            + "NULL THEN ? ELSE STATE END, RECALL_DATE = ? WHERE ID_DOCUMENTATION = ? AND "
                            + "DMP_MODULE = ?", values) == 0) {
                        // Without create, a module row that does not exist aborts the save with
                        // false.
                        if (!create) {
                            return false;
                        }
                        // first is non-null here because this branch is reached only when create
                        // is true. MODULE_TYPE becomes the module name, an underscore and ED or
                        // VD, e.g. 'X_ED' for a module X the patient had no documentation of. The
                        // data point is taken from the documentation's existing module rows.
                        DalConnection.update(c, "INSERT INTO DOCUMENTATION_MODULE (STATE, RECALL_DATE, "
                                + "ID_DOCUMENTATION, DMP_MODULE, MODULE_TYPE, DATA_POINT, CREATED) VALUES (?, ?, ?, ?, "
                                + "?, (SELECT MAX(DATA_POINT) FROM DOCUMENTATION_MODULE WHERE ID_DOCUMENTATION = ?), "
                                + "CURRENT_TIMESTAMP)", state, values[1], id, module.getModuleNumber(),
                                module.name() + "_" + first[module.getModuleNumber()], id);
                    }
                }
                // Values are written after the module rows exist, in the same transaction.
                saveValues(c, doc, modules);
                return true;
            });
        } catch (Exception e) {
            throw new DalException("Documentation " + doc.getDocumentNumber() + " could not be saved", e);
        }
    }

    /** Counts up the version if the documentation was changed. */
    public boolean DocumentationDal_incrementVersionNumber(DtoDocumentation dtoNew, DtoDocumentation dtoOld) {
        // Equal DTOs need no new version, and this counts as success.
        if (dtoNew.equals(dtoOld)) {
            return true;
        }
        // The increment is done in SQL, so the stored value is raised even if the DTO's copy is
        // out of date.
        boolean done = call(this, false, () -> update("UPDATE DOCUMENTATION SET VERSION_NUMBER = VERSION_NUMBER + 1, "
                + "CHANGED = CURRENT_TIMESTAMP WHERE ID_DOCUMENTATION = ?", dtoNew.getDocumentNumber()) == 1);
        if (done) {
            // The DTO follows only after exactly one row was updated; e.g. a DTO at version 3
            // becomes 4.
            dtoNew.setVersionNumber(dtoNew.getVersionNumber() + 1);
        }
        return done;
    }

    public void setModuleInvisible(DtoDocumentation dto, EDmpModule modul) {
        // Hides the module without deleting it; loads with the VISIBLE filter then skip it.
        call(this, 0, () -> update("UPDATE DOCUMENTATION_MODULE SET INVISIBLE = ? WHERE ID_DOCUMENTATION = ? "
                + "AND DMP_MODULE = ?", EInvisible.INVISIBLE.name(), dto.getDocumentNumber(), modul.getModuleNumber()));
    }

    /** Hides the modules of documentations of an older DMP version that were never dispatched. */
    public boolean DocumentationDal_setOldDocumentationsAsInvisble() {
        // Only modules that were never dispatched are hidden, and documentations without a DMP
        // version count as old. An update count is never negative, so the result is true whenever
        // the statement completes.
        return call(this, false, () -> update("UPDATE DOCUMENTATION_MODULE SET INVISIBLE = ? WHERE DISPATCHED IS NULL "
                + "AND ID_DOCUMENTATION IN (SELECT ID_DOCUMENTATION FROM DOCUMENTATION WHERE DMP_VERSION IS NULL OR "
                + "DMP_VERSION <> ?)", EInvisible.INVISIBLE.name(), DMP_VERSION) >= 0);
    }

    /** Deletes the module of the documentation with its XML file, and the documentation with its last module. */
    public boolean DocumentationDal_deleteDocumentation(String doc, EDmpModule module) {
        return call(this, false, () -> {
            // The path is read before the row is deleted, since it would be gone afterwards.
            String blob = queryString("SELECT XML_BLOB_PATH FROM DOCUMENTATION_MODULE WHERE ID_DOCUMENTATION = ? AND "
                    + "DMP_MODULE = ?", doc, module.getModuleNumber());
            boolean deleted = DalConnection.inTransaction(c -> {
                int rows = 0;
                // Child tables are cleared before the module row. rows ends up holding the count
                // of the last statement, the DOCUMENTATION_MODULE delete.
                for (String table : new String[] {"DOCUMENTATION_VALUE", "QUESTIONNAIRE", "DOCUMENTATION_MODULE"}) {
                    rows = DalConnection.update(c, "DELETE FROM " + table + " WHERE ID_DOCUMENTATION = ? AND "
                            + "DMP_MODULE = ?", doc, module.getModuleNumber());
                }
                for (String table : new String[] {"DOCUMENTATION_VALUE", "DOCUMENTATION"}) {
                    // Runs after the module deletes so that NOT EXISTS sees the new state: once
                    // the last module is gone, the remaining module-independent values and then
                    // the documentation row are removed.
                    DalConnection.update(c, "DELETE FROM " + table + " WHERE ID_DOCUMENTATION = ? AND NOT EXISTS "
                            + "(SELECT 1 FROM DOCUMENTATION_MODULE WHERE ID_DOCUMENTATION = ?)", doc, doc);
                }
                // True only when exactly one module row was deleted; the value and questionnaire
                // counts do not matter.
                return rows == 1;
            });
            // The file is removed only after the transaction has returned, so a delete that fails
            // keeps the XML file its row still points to.
            if (blob != null) {
                Files.deleteIfExists(Paths.get(blob));
            }
            return deleted;
        });
    }

    public DtoDocumentation DocumentationDal_getDocumentation(String number) {
        // Default view: only visible modules.
        return DocumentationDal_getDocumentation(number, EInvisible.VISIBLE);
    }

    /** The documentation with its modules of the given visibility; null for all modules. */
    public DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EInvisible invisible) {
        // A null invisible filter loads every module, hidden or not.
        return call(this, null, () -> load(documentNumber, null, invisible));
    }

    public DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EDmpModule module,
            EInvisible invisible) {
        // Narrows the load to one module; null if that module is missing or does not match the
        // visibility.
        return call(this, null, () -> load(documentNumber, module, invisible));
    }

    public DtoDocumentation DocumentationDal_getDocumentation(String number, EDmpModule module) {
        return DocumentationDal_getDocumentation(number, module, EInvisible.VISIBLE);
    }

    public DtoDocumentationHistory DocumentationDal_getDocumentationHistory(String patientNumber) {
        // Without a BSNR the history covers every practice.
        return DocumentationDal_getDocumentationHistoryWithBSNR(patientNumber, null);
    }

    /** All documentations of the patient (in the practice, if given); null if the patient is unknown. */
    public DtoDocumentationHistory DocumentationDal_getDocumentationHistoryWithBSNR(String patientNumber,
            String bsnr) {
        return call(this, null, () -> {
            // An unknown patient gives null, whereas a known patient without documentations gives
            // an empty history.
            if (!exists("SELECT 1 FROM PATIENT WHERE ID_PATIENT = ?", patientNumber)) {
                return null;
            }
            DtoDocumentationHistory history = new DtoDocumentationHistory();
            // The cast gives the parameter a type so that IS NULL can be tested. A null bsnr
            // matches every row; otherwise BSNR must equal it. Dummy documentations are left out,
            // and the oldest comes first.
            for (String[] id : queryRows("SELECT ID_DOCUMENTATION FROM DOCUMENTATION WHERE ID_PATIENT = ? AND DUMMY = "
                    + "FALSE AND (CAST(? AS VARCHAR(9)) IS NULL OR BSNR = ?) ORDER BY DOCUMENTATION_DATE, CREATED",
                    patientNumber, bsnr, bsnr)) {
                // Documentations whose modules are all hidden load as null and are skipped.
                DtoDocumentation doc = load(id[0], null, EInvisible.VISIBLE);
                if (doc != null) {
                    history.getDocumentationList().add(doc);
                }
            }
            return history;
        });
    }

    /** Per module (index = module number): ED if the patient has no documentation of it yet, else VD. */
    public ECreateDocumentation[] DocumentationDal_checkFirstDocumentation(String patientId) {
        // The array is indexed by module number, so every module number found must be below the
        // count of EDmpModule constants.
        ECreateDocumentation[] result = new ECreateDocumentation[EDmpModule.values().length];
        // Every module starts as ED, and only modules found by the query below switch to VD.
        Arrays.fill(result, ECreateDocumentation.ED);
        call(this, null, () -> {
            // Dummy documentations count even though their modules are hidden, which is how
            // DocumentationDal_createDummyDocumentation makes the next documentation a follow-up.
            // Other documentations count only through a visible module.
            for (String[] m : queryRows("SELECT DISTINCT m.DMP_MODULE" + DM + "WHERE d.ID_PATIENT = ? AND "
                    + "(d.DUMMY = TRUE OR " + VISIBLE + ")", patientId)) {
                result[Integer.parseInt(m[0])] = ECreateDocumentation.VD;
            }
            return null;
        });
        return result;
    }

    /** The LANR and BSNR of the patient's last documentation in the module, null if there is none. */
    public String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul) {
        // Newest first by date and then by creation time, so the row taken is the latest; dummies
        // are excluded.
        return call(this, null, () -> queryRow("SELECT d.LANR, d.BSNR" + DM + "WHERE d.ID_PATIENT = ? AND "
                + "m.DMP_MODULE = ? AND d.DUMMY = FALSE ORDER BY d.DOCUMENTATION_DATE DESC, d.CREATED DESC", patientId,
                dmpModul));
    }

    public void DocumentationDal_enrollModules(String patientId, Collection<EnrolledModule> modules) {
        // Delete and then insert in one transaction: the stored enrollment becomes exactly the
        // given modules, each dated today, and an empty collection removes all of them.
        call(this, null, () -> DalConnection.inTransaction(c -> {
            DalConnection.update(c, "DELETE FROM ENROLLED_MODULE WHERE ID_PATIENT = ?", patientId);
            for (EnrolledModule m : modules) {
                DalConnection.update(c, "INSERT INTO ENROLLED_MODULE (ID_PATIENT, DMP_MODULE, ENROLLED) VALUES "
                        + "(?, ?, CURRENT_DATE)", patientId, m.getModule().getModuleNumber());
            }
            return null;
        }));
    }

    public Collection<EnrolledModule> DocumentationDal_getEnrolledModules(String patientId) {
        // Only modules not deregistered, in module-number order; each row becomes an
        // EnrolledModule of its enum.
        return call(this, new ArrayList<>(), () -> queryRows("SELECT DMP_MODULE FROM ENROLLED_MODULE "
                + "WHERE ID_PATIENT = ? AND DEREGISTERED IS NULL ORDER BY DMP_MODULE", patientId).stream()
                .map(r -> new EnrolledModule(module(r[0]))).collect(Collectors.toList()));
    }

    /** Stores the DAS28 questionnaire; the marked joints are kept as their indexes. */
    public boolean DocumentationDal_saveQuestionnaire(String documentNumber, EDmpModule dmpModule,
            QuestionnaireData data) {
        List<String> marked = new ArrayList<>();
        // Stores the indexes of non-zero entries, e.g. values {0, 2, 0, 1} give '1,3'; the
        // non-zero numbers themselves are not kept.
        for (int i = 0; i < data.getValues().length; i++) {
            if (data.getValues()[i] != 0) {
                marked.add(String.valueOf(i));
            }
        }
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // The old questionnaire of the module is deleted first, so one save leaves a single
            // row per documentation and module.
            DalConnection.update(c, "DELETE FROM QUESTIONNAIRE WHERE ID_DOCUMENTATION = ? AND DMP_MODULE = ?",
                    documentNumber, dmpModule.getModuleNumber());
            return DalConnection.update(c, "INSERT INTO QUESTIONNAIRE (ID_DOCUMENTATION, DMP_MODULE, DAS28_SLIDER, "
                    + "DAS28_SPINNER, JOINT_VALUES) VALUES (?, ?, ?, ?, ?)", documentNumber,
                    dmpModule.getModuleNumber(), data.getDas28SliderValue(), data.getDas28SpinnerValue(),
                    String.join(",", marked)) == 1;
        }));
    }

    public QuestionnaireData DocumentationDal_getQuestionnaire(String documentId) {
        return call(this, null, () -> {
            // Only the first row is used, which is the lowest module when a documentation has
            // several.
            String[] row = queryRow("SELECT DAS28_SLIDER, DAS28_SPINNER, JOINT_VALUES FROM QUESTIONNAIRE WHERE "
                    + "ID_DOCUMENTATION = ? ORDER BY DMP_MODULE", documentId);
            if (row == null) {
                return null;
            }
            QuestionnaireData data = new QuestionnaireData();
            // Slider and spinner columns must hold integers, otherwise parseInt throws.
            data.setDas28SliderValue(Integer.parseInt(row[0]));
            data.setDas28SpinnerValue(Integer.parseInt(row[1]));
            // Null or empty JOINT_VALUES leaves every joint unmarked. Each stored index is set to
            // 1, so '1,3' marks entries 1 and 3, and the indexes must fit the values array of a
            // new QuestionnaireData.
            for (String i : row[2] == null || row[2].isEmpty() ? new String[0] : row[2].split(",")) {
                data.getValues()[Integer.parseInt(i)] = 1;
            }
            return data;
        });
    }

    // ---- print and dispatch dates ----

    public boolean DocumentationDal_setPrintTime(String documentationId, EDmpModule module) {
        // Overwrites any earlier print time with the current one; true only if the module row
        // exists.
        return call(this, false, () -> update("UPDATE DOCUMENTATION_MODULE SET PRINTED = CURRENT_TIMESTAMP WHERE "
                + "ID_DOCUMENTATION = ? AND DMP_MODULE = ?", documentationId, module.getModuleNumber()) == 1);
    }

    private String printed(String documentationId, EDmpModule module, String pattern) {
        // Empty string rather than null when the module row is missing or was never printed.
        return call(this, "", () -> {
            String[] row = queryRow("SELECT PRINTED FROM DOCUMENTATION_MODULE WHERE ID_DOCUMENTATION = ? AND "
                    + "DMP_MODULE = ?", documentationId, module.getModuleNumber());
            // Timestamp.valueOf expects the text in JDBC timestamp form, yyyy-mm-dd hh:mm:ss with
            // optional fractions; the pattern then picks the date or the time part.
            return row == null || row[0] == null ? ""
                    : Timestamp.valueOf(row[0]).toLocalDateTime().format(DateTimeFormatter.ofPattern(pattern));
        });
    }

    /** Date of the last print, dd.MM.yyyy; empty if never printed. */
    public String DocumentationDal_getPrintDate(String documentationId, EDmpModule module) {
        return printed(documentationId, module, "dd.MM.yyyy");
    }

    /** Time of the last print, HH:mm; empty if never printed. */
    public String DocumentationDal_getPrintTime(String documentationId, EDmpModule module) {
        return printed(documentationId, module, "HH:mm");
    }

    public boolean DocumentationDal_setDispatchedDate(String documentId, EDmpModule dmpModule) {
        // Sets the dispatch time and STATE_SENT together; after this,
        // DocumentationDal_updateDocumentation no longer changes the state.
        return call(this, false, () -> update("UPDATE DOCUMENTATION_MODULE SET DISPATCHED = CURRENT_TIMESTAMP, "
                + "STATE = ? WHERE ID_DOCUMENTATION = ? AND DMP_MODULE = ?", STATE_SENT, documentId,
                dmpModule.getModuleNumber()) == 1);
    }

    /** The dispatch dates (of the dispatch protocols) within the days from and to, dd.MM.yyyy. */
    public Date[] DocumentationDal_selectDispatchDates(String datefrom, String dateto) {
        // The upper bound is the day after dateto and is exclusive, so dispatches at any time on
        // dateto are included. E.g. from and to on the same day cover that whole day. dateto must
        // be given.
        return call(this, new Date[0], () -> queryRows("SELECT DISTINCT DISPATCH_DATE FROM DISPATCH_PROTOCOL WHERE "
                + "DISPATCH_DATE >= ? AND DISPATCH_DATE < ? ORDER BY DISPATCH_DATE", sqlDate(datefrom),
                java.sql.Date.valueOf(sqlDate(dateto).toLocalDate().plusDays(1))).stream()
                .map(r -> new Date(Timestamp.valueOf(r[0]).getTime())).toArray(Date[]::new));
    }

    // ---- lists ----

    private static final String NOT_SENT = "SELECT m.ID_DOCUMENTATION, m.DMP_MODULE, m.CREATED" + DM
            + "WHERE m.DISPATCHED IS NULL AND d.DUMMY = FALSE AND " + VISIBLE;

    private static DtoDocumentationList[] list(String where, Object... params) throws SQLException {
        // Ordered by documentation and then module; only the id and module number are copied.
        return queryRows(NOT_SENT + where + " ORDER BY m.ID_DOCUMENTATION, m.DMP_MODULE", params).stream().map(r -> {
            DtoDocumentationList l = new DtoDocumentationList();
            l.setDocumentNumber(r[0]);
            l.setModuleNumber(r[1]);
            return l;
        }).toArray(DtoDocumentationList[]::new);
    }

    /** Not dispatched documentation modules of the session practice. */
    public DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentations() {
        // Limited to the session BSNR.
        return call(this, new DtoDocumentationList[0], () -> list(" AND d.BSNR = ?", sessionBsnr()));
    }

    public DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations() {
        // An empty condition lists every practice.
        return call(this, new DtoDocumentationList[0], () -> list(""));
    }

    private DtoDocumentationShort[] shortList(String where, Object... params) {
        // Unlike list, no ORDER BY is added, so the rows come in whatever order the database
        // returns.
        return call(this, new DtoDocumentationShort[0], () -> queryRows(NOT_SENT + where, params).stream().map(r -> {
            DtoDocumentationShort s = new DtoDocumentationShort();
            s.setDocumentNumber(r[0]);
            s.setModule(module(r[1]));
            s.setCreated(german(r[2]));
            return s;
        }).toArray(DtoDocumentationShort[]::new));
    }

    public DtoDocumentationShort[] DocumentationDal_getNotSentDocumentations(String patientId) {
        // All modules of the patient that are not yet dispatched, in any state.
        return shortList(" AND d.ID_PATIENT = ?", patientId);
    }

    /** Documentations of the patient that are not completed (not signed). */
    public DtoDocumentationShort[] DocumentationDal_getOpenDocumentations(String patientId) {
        return shortList(" AND d.ID_PATIENT = ? AND m.STATE = ?", patientId, STATE_OPEN);
    }

    /** Counts of the session practice: documented on the day (dd.MM.yyyy), open, not dispatched. */
    public DtoDocumentationStartState DocumentationDal_getDocumentationStartState(String today) {
        return call(this, new DtoDocumentationStartState(), () -> {
            // One pass over the visible, not-dispatched modules of the practice gives all three
            // counts: the two SUM expressions count matches, and COUNT(*) counts every row.
            String[] r = queryRow("SELECT SUM(CASE WHEN d.DOCUMENTATION_DATE = ? THEN 1 ELSE 0 END), SUM(CASE WHEN "
                    + "m.STATE = ? THEN 1 ELSE 0 END), COUNT(*)" + DM + "WHERE m.DISPATCHED IS NULL AND "
                    + "d.DUMMY = FALSE AND " + VISIBLE + " AND d.BSNR = ?", sqlDate(today), STATE_OPEN, sessionBsnr());
            DtoDocumentationStartState state = new DtoDocumentationStartState();
            // SUM over no rows is NULL, so those two fall back to 0; COUNT(*) is 0 in that case
            // and needs no check.
            state.setDocumented(r[0] == null ? 0 : Integer.parseInt(r[0]));
            state.setOpen(r[1] == null ? 0 : Integer.parseInt(r[1]));
            state.setNotSent(Integer.parseInt(r[2]));
            return state;
        });
    }

    // ---- XML files ----

    static Path blobPath(String bsnr, String documentNumber, EDmpModule module) {
        // Layout: assist directory, then XmlBlob, then the BSNR or '0' without one, then
        // documentNumber_MODULE.xml; e.g. document 42 of module X under BSNR 123 becomes
        // XmlBlob/123/42_X.xml.
        return Paths.get(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), BLOB_DIRECTORY,
                bsnr == null ? "0" : bsnr, documentNumber + "_" + module.name() + ".xml");
    }

    /** Where the XML file of the documentation module is (or would be) stored. */
    public Path DocumentationDal_getDocumentationXMLBlobPath(String documentNumber, EDmpModule module) {
        return call(this, null, () -> {
            String[] row = queryRow("SELECT m.XML_BLOB_PATH, d.BSNR" + DM + "WHERE d.ID_DOCUMENTATION = ? AND "
                    + "m.DMP_MODULE = ?", documentNumber, module.getModuleNumber());
            // Three cases: no row uses the session practice, a stored path wins, and otherwise the
            // path is built from the documentation's own BSNR.
            return row == null ? blobPath(sessionBsnr(), documentNumber, module)
                    : row[0] != null ? Paths.get(row[0]) : blobPath(row[1], documentNumber, module);
        });
    }

    /** Copies the file to the blob path (of the session practice or the documentation's) and notes it. */
    private boolean saveExport(String documentId, EDmpModule module, File exportFile, boolean keepBsnr) {
        return call(this, false, () -> {
            String[] row = queryRow("SELECT m.XML_BLOB_PATH, d.BSNR" + DM + "WHERE d.ID_DOCUMENTATION = ? AND "
                    + "m.DMP_MODULE = ?", documentId, module.getModuleNumber());
            if (row == null) {
                return false;
            }
            // keepBsnr, or a missing session BSNR, keeps the documentation's own practice;
            // otherwise the session practice is used.
            String bsnr = keepBsnr || sessionBsnr() == null ? row[1] : sessionBsnr();
            Path blob = blobPath(bsnr, documentId, module);
            // Creates the practice folder on first use.
            Files.createDirectories(blob.getParent());
            // The copy comes before the old file is touched, so a failed copy leaves the stored
            // file in place.
            Files.copy(exportFile.toPath(), blob, StandardCopyOption.REPLACE_EXISTING);
            // An old file at another path is deleted; a file at the same path was already
            // overwritten by the copy.
            if (row[0] != null && !row[0].equals(blob.toString())) {
                Files.deleteIfExists(Paths.get(row[0]));
            }
            // BLOB_BSNR records which practice folder holds the file, and
            // DocumentationDal_getXmlBlobConsistencyProblems selects by it.
            return update("UPDATE DOCUMENTATION_MODULE SET XML_BLOB_PATH = ?, BLOB_BSNR = ? WHERE "
                    + "ID_DOCUMENTATION = ? AND DMP_MODULE = ?", blob.toString(), bsnr, documentId,
                    module.getModuleNumber()) == 1;
        });
    }

    /** Stores the XML file of the documentation module under the session practice. */
    public boolean DocumentationDal_saveExportFile(String documentId, EDmpModule dmpModule, File exportFile) {
        return saveExport(documentId, dmpModule, exportFile, false);
    }

    /** Stores the XML file of the documentation module under the documentation's own practice. */
    public boolean DocumentationDal_saveExportFileKeepBSNR(String docId, EDmpModule module, File docXml) {
        return saveExport(docId, module, docXml, true);
    }

    /** Copies the stored XML file of the documentation module into exportFile. */
    public boolean DocumentationDal_getExportFile(String documentId, EDmpModule dmpModule, File exportFile,
            boolean toShow) {
        return call(this, false, () -> {
            String path = queryString("SELECT XML_BLOB_PATH FROM DOCUMENTATION_MODULE WHERE ID_DOCUMENTATION = ? "
                    + "AND DMP_MODULE = ?", documentId, dmpModule.getModuleNumber());
            // False when no path is stored or the file is gone, and exportFile is then left
            // untouched.
            if (path == null || !new File(path).isFile()) {
                return false;
            }
            Files.copy(Paths.get(path), exportFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        });
    }

    /** Rows whose XML file is missing and XML files of the practice that no row refers to. */
    public List<DtoXmlBlobConsistencyEntry> DocumentationDal_getXmlBlobConsistencyProblems(String bsnr) {
        return call(this, new ArrayList<>(), () -> {
            List<DtoXmlBlobConsistencyEntry> problems = new ArrayList<>();
            Set<Path> known = new HashSet<>();
            // First pass: every stored path of the practice is remembered and checked on disk.
            for (String[] r : queryRows("SELECT ID_DOCUMENTATION, DMP_MODULE, XML_BLOB_PATH FROM DOCUMENTATION_MODULE "
                    + "WHERE XML_BLOB_PATH IS NOT NULL AND BLOB_BSNR = ?", bsnr)) {
                Path path = Paths.get(r[2]);
                // Paths are made absolute both here and for the listed files, so a stored relative
                // path and the file found on disk compare equal.
                known.add(path.toAbsolutePath());
                if (!Files.isRegularFile(path)) {
                    problems.add(new DtoXmlBlobConsistencyEntry(r[0], module(r[1]).name(), r[2], "Datei fehlt"));
                }
            }
            // The practice folder is found by building a path for a throwaway document name and
            // taking its parent; listFiles gives null when the folder does not exist.
            File[] files = blobPath(bsnr, "x", EDmpModule.GENERAL).getParent().toFile().listFiles();
            for (File f : files == null ? new File[0] : files) {
                // Second pass: a file in the folder that no row of this practice points to is
                // reported without a document or module.
                if (!known.contains(f.toPath().toAbsolutePath())) {
                    problems.add(new DtoXmlBlobConsistencyEntry(null, null, f.getPath(), "Datei ohne Dokumentation"));
                }
            }
            return problems;
        });
    }

    // ---- dispatch protocols ----

    /** Stores the dispatch protocol with its documentations, lists and message ids. */
    public boolean DocumentationDal_insertDispatchList(DtoDocumentationDispatchProtocol protocol,
            String kvConnectMessageId, String kimMessageId, String kimPackageName) {
        java.sql.Date day = sqlDate(protocol.getDate()); // the protocol's day at the time of storing
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // The protocol's day is combined with the current time of day; without a day, COALESCE
            // uses the database's current timestamp. The BSNR is the session's.
            DalConnection.update(c, "INSERT INTO DISPATCH_PROTOCOL (DISPATCH_DATE, BSNR, ID_SDDA, "
                    + "KV_CONNECT_MESSAGE_ID, KIM_MESSAGE_ID, KIM_PACKAGE_NAME, DISPATCH_LIST, DISPATCH_LIST_ORIGINAL, "
                    + "DISPATCH_LIST_INFORMATION, ATTACHMENTS) VALUES (COALESCE(?, CURRENT_TIMESTAMP), ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?)", day == null ? null : Timestamp.valueOf(day.toLocalDate().atTime(LocalTime.now())),
                    sessionBsnr(), protocol.getIdSdda(), kvConnectMessageId, kimMessageId, kimPackageName,
                    bytes(protocol.getDispatchList()), bytes(protocol.getDispatchListOriginal()),
                    information(protocol.getDispatchListInformation()), attachments(protocol));
            // IDENTITY_VAL_LOCAL reads the identity generated by the insert on the same
            // connection, so it must follow that insert on c. The id is set on the protocol before
            // the child rows use it.
            protocol.setId(String.valueOf(DalConnection.list(c, "VALUES IDENTITY_VAL_LOCAL()", rs -> rs.getInt(1))
                    .get(0)));
            for (Dispatch d : protocol.getDispatches()) {
                // Links each dispatched documentation, with its module number, to the new
                // protocol.
                DalConnection.update(c, "INSERT INTO DISPATCH_PROTOCOL_DOCUMENTATION (ID_PROTOCOL, ID_DOCUMENTATION, "
                        + "DMP_MODULE) VALUES (?, ?, ?)", Integer.valueOf(protocol.getId()), d.getDocId(),
                        d.getModuleType().getModule().getModuleNumber());
            }
            return true;
        }));
    }

    /** Replaces the stored dispatch lists and the attachment names of the protocol. */
    public void updateProtocolAttachments(DtoDocumentationDispatchProtocol protocol) {
        // Reads both list files again from disk; a missing file stores null in its column.
        call(this, 0, () -> update("UPDATE DISPATCH_PROTOCOL SET DISPATCH_LIST = ?, DISPATCH_LIST_ORIGINAL = ?, "
                + "ATTACHMENTS = ? WHERE ID_PROTOCOL = ?", bytes(protocol.getDispatchList()),
                bytes(protocol.getDispatchListOriginal()), attachments(protocol), Integer.valueOf(protocol.getId())));
    }

    private static byte[] bytes(File file) throws java.io.IOException {
        // Null for a null or missing file instead of failing, so a protocol can be stored without
        // lists.
        return file == null || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    private static String attachments(DtoDocumentationDispatchProtocol protocol) {
        // One export file name per line; dispatches without a name are skipped.
        return protocol.getDispatches().stream().map(Dispatch::getExportFileName).filter(n -> n != null)
                .collect(Collectors.joining("\n"));
    }

    /** The dispatch list as text: a head of practice and data acceptance point, then one line per dispatch. */
    private static String information(DispatchList list) {
        if (list == null) {
            return null;
        }
        // The head ends with a blank line, which writeInformation uses to cut off the medium
        // label; the data-medium count is the size of the collection.
        StringBuilder text = new StringBuilder("BSNR: " + list.getBsrn() + "\nPraxis: " + list.getPracticeStreet() + " "
                + list.getPracticeHouseNumber() + ", " + list.getPracticeZip() + " " + list.getPracticeCity()
                + "\nIK Datenannahmestelle: " + list.getSddaIk() + "\nErstellt: " + list.getCreationDate()
                + "\nHinweise: " + list.getSpecialHints() + "\nDatenträger: " + list.getDataMediumCollection().size()
                + "\n\n");
        // Each dispatch adds one line: case number, module, name and creation date, separated by
        // spaces.
        for (Dispatch d : list.getDispatchCollection()) {
            text.append(d.getCaseNr()).append(' ').append(d.getModule()).append(' ').append(d.getName()).append(' ')
                    .append(d.getCreateDate()).append('\n');
        }
        return text.toString();
    }

    /**
     * Joins each protocol with its documentations, so one protocol yields one row per
     * documentation; dispatch reads the columns by index 1 to 4.
     */
    private static final String PROTOCOL = "SELECT p.ID_PROTOCOL, p.DISPATCH_DATE, pd.ID_DOCUMENTATION, "
            + "p.KV_CONNECT_MESSAGE_ID, p.KIM_MESSAGE_ID FROM DISPATCH_PROTOCOL p JOIN DISPATCH_PROTOCOL_DOCUMENTATION "
            + "pd ON pd.ID_PROTOCOL = p.ID_PROTOCOL ";

    /** A timestamp as dd.MM.yyyy HH:mm. */
    private static String dispatchDate(String timestamp) {
        // Appends characters 10 to 16 of the timestamp, the space and HH:mm after the date, so
        // yyyy-MM-dd HH:mm:ss becomes dd.MM.yyyy HH:mm.
        return german(timestamp) + timestamp.substring(10, 16);
    }

    /**
     * Maps one PROTOCOL row; the protocol id in r[0] is not copied.
     */
    private static DtoDocumentationDispatch dispatch(String[] r) {
        DtoDocumentationDispatch d = new DtoDocumentationDispatch();
        d.setDispatchDate(dispatchDate(r[1]));
        d.setDocumentId(r[2]);
        d.setKvConnectMessageId(r[3]);
        d.setKimMessageId(r[4]);
        return d;
    }

    private DtoDocumentationDispatch[] dispatches(String where, Object... params) {
        // Newest dispatch first; DocumentationDal_getDispatchProtocolList relies on this order
        // when it keeps one row per documentation.
        return call(this, new DtoDocumentationDispatch[0], () -> queryRows(PROTOCOL + where
                + " ORDER BY p.DISPATCH_DATE DESC", params).stream().map(DalDocumentation::dispatch)
                .toArray(DtoDocumentationDispatch[]::new));
    }

    public DtoDocumentationDispatch[] DocumentationDal_getDispatchList() {
        // Every dispatch of every protocol.
        return dispatches("");
    }

    /** The dispatches of the patient's documentations. */
    public DtoDocumentationDispatch[] DocumentationDal_getDispatchList(String patient) {
        // The join to DOCUMENTATION comes before WHERE, so this text goes straight after PROTOCOL.
        return dispatches("JOIN DOCUMENTATION d ON d.ID_DOCUMENTATION = pd.ID_DOCUMENTATION WHERE d.ID_PATIENT = ?",
                patient);
    }

    /** The dispatches to the data acceptance point (lkrnr, any if empty) of the modules in the days. */
    public DtoDocumentationDispatch[] DocumentationDal_getDispatchProtocolList(String lkrnr, int[] module,
            String dateFrom, String dateTo, boolean ignoreDuplicates) {
        // 'WHERE 1 = 1' lets every optional filter be appended as ' AND ...'.
        StringBuilder where = new StringBuilder("WHERE 1 = 1");
        List<Object> params = new ArrayList<>();
        if (lkrnr != null && !lkrnr.isEmpty()) {
            where(where, params, "p.ID_SDDA = ?", lkrnr);
        }
        // Dates are compared on the day part of the dispatch timestamp, with both bounds
        // inclusive.
        between(where, params, "DATE(p.DISPATCH_DATE)", dateFrom, dateTo);
        if (module != null && module.length > 0) {
            where(where, params, "pd.DMP_MODULE IN (" + marks(module.length) + ")",
                    Arrays.stream(module).boxed().toArray());
        }
        DtoDocumentationDispatch[] list = dispatches(where.toString(), params.toArray());
        if (!ignoreDuplicates) {
            return list;
        }
        // The list is newest first, so putIfAbsent keeps the newest dispatch of each
        // documentation, and LinkedHashMap keeps that order; e.g. two dispatches of one
        // documentation leave only the later one.
        Map<String, DtoDocumentationDispatch> newest = new LinkedHashMap<>();
        for (DtoDocumentationDispatch d : list) {
            newest.putIfAbsent(d.getDocumentId(), d);
        }
        return newest.values().toArray(new DtoDocumentationDispatch[0]);
    }

    /** The newest dispatch of the documentation with its message ids; null if it was not dispatched. */
    public DtoDocumentationDispatch DocumentationDal_getDocumentationDispatchOnlyMessageId(String idDocumentation)
            throws SQLException {
        // Not wrapped in call, so SQL failures reach the caller; queryRow takes the first and
        // therefore newest row.
        String[] r = queryRow(PROTOCOL + "WHERE pd.ID_DOCUMENTATION = ? ORDER BY p.DISPATCH_DATE DESC",
                idDocumentation);
        return r == null ? null : dispatch(r);
    }

    public void DocumentationDal_saveKvConnectModule(String messageId, EDmpModule dmpModule) {
        // Records the module sent under the message id.
        call(this, 0, () -> update("INSERT INTO KV_CONNECT_MODULE (MESSAGE_ID, DMP_MODULE) VALUES (?, ?)", messageId,
                dmpModule.getModuleNumber()));
    }

    /** The protocol column of the newest dispatch of the documentation on the date (dd.MM.yyyy...). */
    private static String[] protocolOf(String column, String documentId, String dispatchDate) throws SQLException {
        // Returns the dispatch timestamp and the requested column of the newest matching dispatch.
        // The column name is pasted into the SQL text, so only the fixed names used in this class
        // are passed.
        for (String[] r : queryRows("SELECT p.DISPATCH_DATE, p." + column + " FROM DISPATCH_PROTOCOL p JOIN "
                + "DISPATCH_PROTOCOL_DOCUMENTATION pd ON pd.ID_PROTOCOL = p.ID_PROTOCOL WHERE pd.ID_DOCUMENTATION = ? "
                + "ORDER BY p.DISPATCH_DATE DESC", documentId)) {
            // dispatchDate is matched as a prefix of dd.MM.yyyy HH:mm, so a day alone selects that
            // day's newest dispatch and a full time selects one exactly; null takes the newest of
            // all.
            if (dispatchDate == null || dispatchDate(r[0]).startsWith(dispatchDate.trim())) {
                return r;
            }
        }
        return null;
    }

    /** Writes the stored dispatch list (PDF) of the dispatch into exportFile. */
    public boolean DocumentationDal_getDispatchProtokoll(File exportFile, String documentId, String dispatchDate) {
        return call(this, false, () -> {
            String[] r = protocolOf("ID_PROTOCOL", documentId, dispatchDate);
            if (r == null) {
                return false;
            }
            // r[1] holds ID_PROTOCOL as text; the list bytes are read separately because they are
            // binary.
            byte[] pdf = DalConnection.first("SELECT DISPATCH_LIST FROM DISPATCH_PROTOCOL WHERE ID_PROTOCOL = ?",
                    rs -> rs.getBytes(1), Integer.valueOf(r[1]));
            if (pdf != null) {
                // The file is written only when a list was stored; otherwise the result is false
                // and exportFile stays as it was.
                Files.write(exportFile.toPath(), pdf);
            }
            return pdf != null;
        });
    }

    private void writeInformation(File exportFile, String documentId, String dispatchDate, boolean headOnly) {
        call(this, null, () -> {
            String[] r = protocolOf("DISPATCH_LIST_INFORMATION", documentId, dispatchDate);
            // Nothing is written when no dispatch matches or no text was stored.
            if (r != null && r[1] != null) {
                // headOnly cuts at the first blank line, which information places after the head,
                // leaving the practice and acceptance-point lines without the dispatch lines.
                Files.writeString(exportFile.toPath(), headOnly ? r[1].substring(0, r[1].indexOf("\n\n")) : r[1],
                        StandardCharsets.UTF_8);
            }
            return null;
        });
    }

    /** Writes the data-medium label (head of the stored dispatch list) as text. */
    public void DocumentationDal_getDispatchMediumLabel(File exportFile, String documentId, String dispatchDate) {
        writeInformation(exportFile, documentId, dispatchDate, true);
    }

    /** Writes the accompanying ticket (the stored dispatch list) as text. */
    public void DocumentationDal_getDispatchTransportLetter(File exportFile, String documentId, String dispatchDate) {
        writeInformation(exportFile, documentId, dispatchDate, false);
    }

    // ---- statistics and recall ----

    public DocumentationStatisticParameter DocumentationDal_getDocumentationStatisticParameterInstance() {
        // A fresh filter with every field null, which means no conditions.
        return new DocumentationStatisticParameter();
    }

    private static DtoDocumentationStatistic[] statistic(StringBuilder where, List<Object> params)
            throws SQLException {
        // Sorted by documentation date, then documentation and module.
        return queryRows(STATISTIC_SELECT + where + " ORDER BY d.DOCUMENTATION_DATE, d.ID_DOCUMENTATION, m.DMP_MODULE",
                params.toArray()).stream().map(r -> {
                    DtoDocumentationStatistic s = new DtoDocumentationStatistic();
                    s.setIdDocumentation(r[0]);
                    // Both id fields carry the documentation id.
                    s.setDocumentId(r[0]);
                    s.setCaseNumber(r[1]);
                    s.setDmpModul(module(r[2]).name());
                    s.setPatientIdAis(r[3]);
                    s.setLastname(r[4]);
                    s.setFirstname(r[5]);
                    s.setDoctorLanr(r[6]);
                    s.setCreated(german(r[7]));
                    // RecallUntil is set to the documentation date, not to the recall date.
                    s.setRecallUntil(s.getCreated());
                    // Recall stays null when the module has no recall date.
                    s.setRecall(german(r[8]));
                    return s;
                }).toArray(DtoDocumentationStatistic[]::new);
    }

    /**
     * Appends one condition and its values in marker order, so the order of calls must match the
     * order of '?' in the assembled text.
     */
    private static void where(StringBuilder where, List<Object> params, String condition, Object... values) {
        where.append(" AND ").append(condition);
        params.addAll(Arrays.asList(values));
    }

    private static void modules(StringBuilder where, List<Object> params, Collection<EDmpModule> modules) {
        // Null or empty adds no condition, so all modules are kept.
        if (modules != null && !modules.isEmpty()) {
            where(where, params, "m.DMP_MODULE IN (" + marks(modules.size()) + ")", (Object[]) numbers(modules));
        }
    }

    private static void between(StringBuilder where, List<Object> params, String column, String from, String upto) {
        // Blank bounds add nothing; each bound that is set is inclusive.
        if (sqlDate(from) != null) {
            where(where, params, column + " >= ?", sqlDate(from));
        }
        if (sqlDate(upto) != null) {
            where(where, params, column + " <= ?", sqlDate(upto));
        }
    }

    /** The documentation modules of the practice (all if null) that match the filter. */
    public DtoDocumentationStatistic[] DocumentationDal_getDocumentationStatistic(
            DocumentationStatisticParameter param, String bsnr) {
        return call(this, null, () -> {
            StringBuilder where = new StringBuilder();
            List<Object> params = new ArrayList<>();
            // A null bsnr adds no practice condition, so every practice is included.
            if (bsnr != null) {
                where(where, params, "d.BSNR = ?", bsnr);
            }
            // An exact day, combined with any range below; e.g. date and datefrom both set must
            // both hold.
            if (sqlDate(param.getDate()) != null) {
                where(where, params, "d.DOCUMENTATION_DATE = ?", sqlDate(param.getDate()));
            }
            between(where, params, "d.DOCUMENTATION_DATE", param.getDatefrom(), param.getDateupto());
            modules(where, params, param.getDmpModules());
            if (param.getPatientId() != null && !param.getPatientId().isEmpty()) {
                where(where, params, "d.ID_PATIENT = ?", param.getPatientId());
            }
            // Null adds no condition; true keeps modules with a recall date and false those
            // without.
            if (param.getRecall() != null) {
                where(where, params, "m.RECALL_DATE IS " + (param.getRecall() ? "NOT NULL" : "NULL"));
            }
            // The states are bound as given, one marker each.
            if (param.getStateList() != null && !param.getStateList().isEmpty()) {
                where(where, params, "m.STATE IN (" + marks(param.getStateList().size()) + ")",
                        param.getStateList().toArray());
            }
            return statistic(where, params);
        });
    }

    /**
     * Recall list of the practice: modules with a recall date in the period, overdue ones, those without
     * a recall date documented in the period, or those last documented more than half a year ago.
     */
    public DtoDocumentationStatistic[] DocumentationDal_getRecallDocumentations(String bsnr,
            RecallQueryParameter parameter) {
        return call(this, new DtoDocumentationStatistic[0], () -> {
            StringBuilder where = new StringBuilder();
            List<Object> params = new ArrayList<>();
            where(where, params, "d.BSNR = ?", bsnr);
            modules(where, params, parameter.getDmpModules());
            String from = parameter.getDatefrom();
            String upto = parameter.getDateupto();
            switch (parameter.getQueryType()) {
            // Modules without a recall date, filtered by documentation date.
            case WITHOUT_RECALL:
                where(where, params, "m.RECALL_DATE IS NULL");
                between(where, params, "d.DOCUMENTATION_DATE", from, upto);
                break;
            // Recall date before today, further limited to the period.
            case OVERDUE_RECALL:
                where(where, params, "m.RECALL_DATE < CURRENT_DATE");
                between(where, params, "m.RECALL_DATE", from, upto);
                break;
            // Documented more than six months before today; the period is not used.
            case APPOINTMENT_DEREGISTRATION_DANGER:
                where(where, params, "d.DOCUMENTATION_DATE < ?", java.sql.Date.valueOf(LocalDate.now().minusMonths(6)));
                break;
            // Any other query type: modules with a recall date inside the period.
            default:
                where(where, params, "m.RECALL_DATE IS NOT NULL");
                between(where, params, "m.RECALL_DATE", from, upto);
            }
            return statistic(where, params);
        });
    }

    /** True if a later documentation of the case number in the module exists than the given one. */
    public boolean DocumentationDal_hasAlreadyNewDocuForRecallList(String caseNumber, String documentId,
            String module) {
        // o is the given documentation. A row qualifies when it has the same case number and
        // module and a later documentation date, or the same date and a later creation time.
        // module is an enum constant name; an unknown name makes valueOf throw.
        return call(this, false, () -> exists("SELECT 1" + DM + "JOIN DOCUMENTATION o ON o.ID_DOCUMENTATION = ? WHERE "
                + "d.CASE_NUMBER = ? AND m.DMP_MODULE = ? AND d.DUMMY = FALSE AND " + VISIBLE + " AND "
                + "(d.DOCUMENTATION_DATE > o.DOCUMENTATION_DATE OR (d.DOCUMENTATION_DATE = o.DOCUMENTATION_DATE AND "
                + "d.CREATED > o.CREATED))", documentId, caseNumber, EDmpModule.valueOf(module).getModuleNumber()));
    }

    public boolean DocumentationDal_hasBeenContactedForRecallList(String docGuid) {
        // CONTACTED is kept per documentation, not per module.
        return call(this, false, () -> exists("SELECT 1 FROM DOCUMENTATION WHERE ID_DOCUMENTATION = ? AND "
                + "CONTACTED = TRUE", docGuid));
    }

    public void DocumentationDal_saveContactedStatusForRecallList(String docGuid, boolean contacted) {
        // Sets or clears the flag; an unknown id updates nothing.
        call(this, 0, () -> update("UPDATE DOCUMENTATION SET CONTACTED = ? WHERE ID_DOCUMENTATION = ?", contacted,
                docGuid));
    }

    /** Date (dd.MM.yyyy) of the earliest documentation; null if there is none. */
    public String DocumentationDal_getDateOfFirstDocumentation() {
        // MIN over no rows is NULL, which german passes through as null.
        return call(this, null, () -> german(queryString("SELECT MIN(DOCUMENTATION_DATE) FROM DOCUMENTATION WHERE "
                + "DUMMY = FALSE")));
    }

    /** Number of first documentations per module in the year. */
    public DtoDocumentationRegistrationStatistic DocumentationDal_getRegistrationStatistic(String year) {
        return call(this, null, () -> {
            DtoDocumentationRegistrationStatistic statistic = new DtoDocumentationRegistrationStatistic();
            statistic.setYear(year);
            // Counts module rows whose MODULE_TYPE ends in ED, such as the name_ED types
            // DocumentationDal_updateDocumentation stores for first documentations.
            for (String[] r : queryRows("SELECT m.DMP_MODULE, COUNT(*)" + DM + "WHERE d.DUMMY = FALSE AND "
                    + "YEAR(d.DOCUMENTATION_DATE) = ? AND m.MODULE_TYPE LIKE '%ED' GROUP BY m.DMP_MODULE",
                    Integer.valueOf(year))) {
                // One entry per module; modules without a first documentation in that year are
                // absent.
                statistic.getEnrolments().put(module(r[0]), Integer.valueOf(r[1]));
            }
            return statistic;
        });
    }

    /** An element with one child per text property of the bean. */
    private static Element beanElement(String name, Object bean) throws Exception {
        Element e = new Element(name);
        // Only text and boolean properties become children, and null values give empty elements.
        for (PropertyDescriptor p : properties(bean.getClass(), false)) {
            Object value = p.getReadMethod().invoke(bean);
            e.addContent(new Element(p.getName()).setText(value == null ? "" : value.toString()));
        }
        return e;
    }

    /**
     * Builds a root element with the given attributes and one dokumentation element per row, then
     * hands the document to DalInterface.writeXml.
     */
    private static File statisticFile(String root, Map<String, String> attributes,
            List<DtoDocumentationStatistic> list, String path, String xslPath, String sorter) throws Exception {
        Element e = new Element(root);
        // Each option becomes an attribute of the root, with null as an empty string.
        attributes.forEach((k, v) -> e.setAttribute(k, v == null ? "" : v));
        List<Element> rows = new ArrayList<>();
        for (DtoDocumentationStatistic s : list) {
            rows.add(beanElement("dokumentation", s));
        }
        // Sorting happens only when the first row has a child of that name; values are compared as
        // text, so '10' sorts before '9'.
        if (sorter != null && !rows.isEmpty() && rows.get(0).getChild(sorter) != null) {
            rows.sort(Comparator.comparing(r -> r.getChildText(sorter)));
        }
        e.addContent(rows);
        File file = new File(path);
        // Null when DalInterface.writeXml reports failure.
        return DalInterface.writeXml(new Document(e), xslPath, file) ? file : null;
    }

    public File DocumentationDal_getDocuStatisticXml(List<DtoDocumentationStatistic> docuStatisticList, String path,
            String xslPath, Map<String, String> mapOption) {
        // Statistic rows keep the order of the given list.
        return call(this, null, () -> statisticFile("statistik", mapOption, docuStatisticList, path, xslPath,
                null));
    }

    public File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate) {
        // Overload without a sorter, so rows keep the array order.
        return DocumentationDal_getRecallXml(recallList, path, xslPath, fromDate, untilDate, null);
    }

    /** Writes the recall list, sorted by the named row property if given. */
    public File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate, String rowSorter) {
        // von and bis become attributes of the root, in that order.
        Map<String, String> period = new LinkedHashMap<>();
        period.put("von", fromDate);
        period.put("bis", untilDate);
        return call(this, null, () -> statisticFile("recall", period, Arrays.asList(recallList), path, xslPath,
                rowSorter));
    }

    public File DocumentationDal_getRegistrationStatisticXml(DtoDocumentationRegistrationStatistic dto, String path,
            String xslPath, String year) {
        return call(this, null, () -> {
            Element e = new Element("anmeldestatistik").setAttribute("jahr", year);
            // One modul element per map entry, carrying the module name and its count.
            dto.getEnrolments().forEach((m, n) -> e.addContent(new Element("modul").setAttribute("name", m.name())
                    .setAttribute("anzahl", n.toString())));
            File file = new File(path);
            return DalInterface.writeXml(new Document(e), xslPath, file) ? file : null;
        });
    }
}
