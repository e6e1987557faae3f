/*
 * Keeps the insurance funds (table INSURANCE) and the data acceptance points (table SDDA, with
 * their assignments to practices in PRACTICE_SDDA) in the database, offering lookups, checks and
 * edits on them. Most methods run one SQL statement through DalConnection.call with a default
 * result (false, null, -1, or an empty array or list). The import methods read master-data files
 * through open, which prefers the working folder over the class path, and create or update rows by
 * key with upsertRow. Practice-specific methods use the session BSNR from DtoStartParameter. The
 * module information checks only whether a jar file exists.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;
import static com.cg.cgsw.addon.dal.DalConnection.upsertRow;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvModulVersion;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * KBV master data: insurance funds (cost units) and data acceptance points (SDDA). The master-data files are
 * read from the working folder, else from the class path next to this class: the SDDA file is XML, one
 * {@code <sdda sdda_id=".." name=".." .../>} per point under the root, attributes named like the SDDA columns
 * in lower case; the cost units are {@value #COST_UNIT_FILE}, one line {@code IK;NAME;VKNR;KV_AREA;
 * INSURANCE_GROUP;COST_GROUP} per fund, a first line starting with "IK" is a header.
 */
public class DalKbv {

    static final String COST_UNIT_FILE = "kostentraeger.csv";
    /**
     * The order matters: sddaValues, the INSERT and UPDATE statements and
     * KbvDal_showAssignedDataacceptance all rely on these nine columns in this order.
     */
    private static final String SDDA_COLUMNS = "NAME,LONG_NAME,IK_NUMBER,EMAIL,EMAIL_ORGA,KIM_EMAIL,KV_CONNECT,"
            + "CONTACT_PHONE_PREFIX,CONTACT_PHONE";
    /**
     * KbvDal_showIncurance reads these columns at indexes 1 to 6, after IK; KbvDal_updateIncurance
     * passes its values in the same order, with the key IK last for upsertRow.
     */
    private static final String INSURANCE_COLUMNS = "NAME,VKNR,KV_AREA,INSURANCE_GROUP,COST_GROUP,RESIDENCE_IK";

    /** Results of {@link #KbvDal_checkKvk}. */
    static final int KVK_OK = 0;
    static final int KVK_UNKNOWN_IK = 1;
    static final int KVK_INVALID_INSURANCE_KIND = 2;
    /**
     * The default handed to call, so -1 stands for a failed check rather than a check result.
     */
    static final int KVK_ERROR = -1;

    /** Checks the card data: the IK must be known and the insurance kind, if given, 1, 3 or 5. */
    public int KbvDal_checkKvk(String ikNumber, String insuranceKind) {
        return call(this, KVK_ERROR, () -> {
            // An unknown IK is reported before the insurance kind is looked at, so an unknown IK
            // with an invalid kind still gives KVK_UNKNOWN_IK.
            if (queryString("SELECT IK FROM INSURANCE WHERE IK = ?", ikNumber) == null) {
                return KVK_UNKNOWN_IK;
            }
            // Null or empty passes; the pattern accepts "1", "3", "5" and, with a leading zero,
            // "01", "03", "05". For example "2" or "13" gives KVK_INVALID_INSURANCE_KIND.
            boolean kindOk = insuranceKind == null || insuranceKind.isEmpty() || insuranceKind.matches("0?[135]");
            return kindOk ? KVK_OK : KVK_INVALID_INSURANCE_KIND;
        });
    }

    public String[] KbvDal_getCostGroupList() {
        return call(this, new String[0], () -> queryStrings("SELECT DISTINCT COST_GROUP FROM INSURANCE "
                + "WHERE COST_GROUP IS NOT NULL ORDER BY COST_GROUP").toArray(new String[0]));
    }

    public String KbvDal_getIncuranceGroup(String ikNumber) {
        return call(this, null, () -> queryString("SELECT INSURANCE_GROUP FROM INSURANCE WHERE IK = ?", ikNumber));
    }

    public boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence) {
        // True only if exactly one row changed, so an unknown IK gives false.
        return call(this, false, () -> update("UPDATE INSURANCE SET RESIDENCE_IK = ? WHERE IK = ?", residence,
                insuranceNumber) == 1);
    }

    public String KbvDal_getDataacceptanceName(String dataacceptanceId) {
        return call(this, null, () -> queryString("SELECT NAME FROM SDDA WHERE SDDA_ID = ?", dataacceptanceId));
    }

    public String[] KbvDal_getSddaNameList() {
        return call(this, new String[0], () -> queryStrings("SELECT NAME FROM SDDA ORDER BY NAME")
                .toArray(new String[0]));
    }

    /** True if the fund belongs to the KV area of the session practice (the first two digits of its BSNR). */
    public boolean KbvDal_checkIncuranceKvArea(String ikNumber) {
        String bsnr = DtoStartParameter.getSessionBSNR();
        // Without a session BSNR, or with one shorter than two characters, the result is false
        // with no query. For example, BSNR "721234500" compares KV_AREA with "72".
        return bsnr != null && bsnr.length() >= 2 && call(this, false, () -> exists("SELECT 1 FROM INSURANCE "
                + "WHERE IK = ? AND KV_AREA = ?", ikNumber, bsnr.substring(0, 2)));
    }

    public DtoKbvInsuranceShow KbvDal_showIncurance(String insuranceNumber) {
        return call(this, null, () -> {
            // IK comes first, so the INSURANCE_COLUMNS values sit at r[1] (NAME) through r[6]
            // (RESIDENCE_IK).
            String[] r = queryRow("SELECT IK, " + INSURANCE_COLUMNS + " FROM INSURANCE WHERE IK = ?",
                    insuranceNumber);
            if (r == null) {
                return null;
            }
            DtoKbvInsuranceShow dto = new DtoKbvInsuranceShow();
            dto.setIk(r[0]);
            dto.setName(r[1]);
            dto.setVknr(r[2]);
            dto.setKvArea(r[3]);
            dto.setInsuranceGroup(r[4]);
            dto.setCostGroup(r[5]);
            dto.setResidence(r[6]);
            return dto;
        });
    }

    /** Creates or updates the fund (by IK). */
    public boolean KbvDal_updateIncurance(DtoKbvInsuranceShow incurance) {
        return call(this, false, () -> upsertRow("INSURANCE", INSURANCE_COLUMNS, "IK", incurance.getName(),
                incurance.getVknr(), incurance.getKvArea(), incurance.getInsuranceGroup(), incurance.getCostGroup(),
                incurance.getResidence(), incurance.getIk()));
    }

    /** Takes IK and VKNR of the patient's fund from the master data (found by IK, else by VKNR). */
    public boolean KbvDal_correctIkAndVkNr(DtoPatientShow patient) {
        return call(this, false, () -> {
            String[] r = queryRow("SELECT IK, VKNR FROM INSURANCE WHERE IK = ?", patient.getIk());
            // The VKNR lookup runs only when no fund has the patient's IK.
            r = r == null ? queryRow("SELECT IK, VKNR FROM INSURANCE WHERE VKNR = ?", patient.getVknr()) : r;
            // If the master data has no VKNR, the patient keeps the one they have.
            String vknr = r == null || r[1] == null ? patient.getVknr() : r[1];
            // && binds tighter than ||: false when no fund was found, or when IK and VKNR already
            // match the patient. For example, IK X unknown with VKNR 12345 found as (Y, 12345)
            // makes the patient Y/12345 and returns true.
            if (r == null || r[0].equals(patient.getIk()) && Objects.equals(vknr, patient.getVknr())) {
                return false;
            }
            // The DTO is changed before the PATIENT row is written.
            patient.setIk(r[0]);
            patient.setVknr(vknr);
            update("UPDATE PATIENT SET IK = ?, VKNR = ? WHERE ID_PATIENT = ?", r[0], vknr, patient.getPatientId());
            return true;
        });
    }

    /** Reads the cost-unit file into the funds (by IK). */
    public void SystemDal_updateCostUnit() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(COST_UNIT_FILE),
                StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                // Splitting with -1 keeps trailing empty fields, and copyOf pads with null or cuts
                // to six. For example "123;Name" gives [123, Name, null, null, null, null].
                String[] f = Arrays.copyOf(line.split(";", -1), 6);
                // Any line starting with "IK" is skipped as a header, not only the first. Only the
                // key is trimmed; the other fields are stored as they are.
                if (!line.isBlank() && !line.startsWith("IK")) {
                    upsertRow("INSURANCE", "NAME,VKNR,KV_AREA,INSURANCE_GROUP,COST_GROUP", "IK", f[1], f[2], f[3],
                            f[4], f[5], f[0].trim());
                }
            }
        } catch (SQLException e) {
            // Database errors are wrapped so callers handle a single IOException; the reader is
            // already closed when this runs.
            throw new IOException("Cost units could not be stored", e);
        }
    }

    /** Reads the SDDA file into the data acceptance points (by SDDA id). */
    public void KbvDal_importSdda(String fileName) throws IOException {
        String[] columns = SDDA_COLUMNS.split(",");
        try (InputStream in = open(fileName)) {
            for (Element e : new SAXBuilder().build(in).getRootElement().getChildren("sdda")) {
                // One extra slot holds the SDDA id, passed last as the upsert key; a missing
                // attribute yields null for its column.
                Object[] values = new Object[columns.length + 1];
                for (int i = 0; i < columns.length; i++) {
                    // Attribute names are the column names in lower case, e.g. LONG_NAME is read
                    // from long_name.
                    values[i] = e.getAttributeValue(columns[i].toLowerCase());
                }
                values[columns.length] = e.getAttributeValue("sdda_id");
                upsertRow("SDDA", SDDA_COLUMNS, "SDDA_ID", values);
            }
        } catch (JDOMException | SQLException e) {
            throw new IOException("SDDA file could not be imported: " + fileName, e);
        }
    }

    private static InputStream open(String fileName) throws IOException {
        // The working-folder copy overrides the resource bundled with the class.
        File file = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), fileName);
        // getResourceAsStream looks next to DalKbv's package unless the name starts with "/", and
        // returns null if nothing is found. The caller closes the stream.
        InputStream in = file.isFile() ? new FileInputStream(file) : DalKbv.class.getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException(fileName);
        }
        return in;
    }

    private static Object[] sddaValues(DtoKbvSddaShow d) {
        // Nine values in SDDA_COLUMNS order, then the SDDA id. This fits the INSERT, where SDDA_ID
        // is the tenth column, and the UPDATE, whose last placeholder is the WHERE key.
        return new Object[] {d.getName(), d.getLongName(), d.getIkNumber(), d.getEmail(), d.getEmailOrga(),
            d.getKimEmail(), d.getKvConnect(), d.getContactPhonePrefix(), d.getContactPhone(), d.getId()};
    }

    /** Creates the point; its database id, or -1 if the SDDA id exists already or it fails. */
    public int KbvDal_createSdda(DtoKbvSddaShow dtoKbvSddaShow) {
        return call(this, -1, () -> {
            // An existing SDDA id gives -1 before anything is written.
            if (exists("SELECT 1 FROM SDDA WHERE SDDA_ID = ?", dtoKbvSddaShow.getId())) {
                return -1;
            }
            // "?" plus nine times ", ?" makes the ten placeholders for the nine columns and
            // SDDA_ID.
            update("INSERT INTO SDDA (" + SDDA_COLUMNS + ", SDDA_ID) VALUES (?" + ", ?".repeat(9) + ")",
                    sddaValues(dtoKbvSddaShow));
            // The new row's database id is read back as the highest ID_SDDA carrying this SDDA id.
            return Integer.parseInt(queryString("SELECT MAX(ID_SDDA) FROM SDDA WHERE SDDA_ID = ?",
                    dtoKbvSddaShow.getId()));
        });
    }

    public boolean KbvDal_updateSdda(DtoKbvSddaShow dtoKbvSddaShow) {
        // The replace turns the column list into "NAME = ?, LONG_NAME = ?, …, CONTACT_PHONE", and
        // the appended " = ?" finishes the last column. True only if exactly one row matched the
        // SDDA id.
        return call(this, false, () -> update("UPDATE SDDA SET " + SDDA_COLUMNS.replace(",", " = ?, ")
                + " = ? WHERE SDDA_ID = ?", sddaValues(dtoKbvSddaShow)) == 1);
    }

    /** The point with this SDDA id, or null. */
    public DtoKbvSddaShow KbvDal_showAssignedDataacceptance(String kvOrgid) {
        return call(this, null, () -> {
            // SDDA_ID is not selected; the DTO takes the id from the argument.
            String[] r = queryRow("SELECT " + SDDA_COLUMNS + " FROM SDDA WHERE SDDA_ID = ?", kvOrgid);
            if (r == null) {
                return null;
            }
            DtoKbvSddaShow d = new DtoKbvSddaShow();
            d.setId(kvOrgid);
            d.setName(r[0]);
            d.setLongName(r[1]);
            d.setIkNumber(r[2]);
            d.setEmail(r[3]);
            d.setEmailOrga(r[4]);
            d.setKimEmail(r[5]);
            d.setKvConnect(r[6]);
            d.setContactPhonePrefix(r[7]);
            d.setContactPhone(r[8]);
            return d;
        });
    }

    public DtoKbvSddaList[] KbvDal_getSddaList() {
        return KbvDal_getSddaListCollection().toArray(new DtoKbvSddaList[0]);
    }

    public List<DtoKbvSddaList> KbvDal_getSddaListCollection() {
        return sddaList("SELECT SDDA_ID FROM SDDA ORDER BY NAME");
    }

    /** The points assigned to the session practice. */
    public List<DtoKbvSddaList> KbvDal_getSddaConnectedList() {
        return sddaList("SELECT s.SDDA_ID FROM SDDA s JOIN PRACTICE_SDDA p ON p.ID_SDDA = s.ID_SDDA "
                + "WHERE p.BSNR = ? ORDER BY s.NAME", DtoStartParameter.getSessionBSNR());
    }

    /**
     * Only the SDDA id is set on each DTO; names and addresses must be fetched separately, for
     * example with KbvDal_showAssignedDataacceptance.
     */
    private List<DtoKbvSddaList> sddaList(String sql, Object... params) {
        return call(this, new ArrayList<>(), () -> {
            List<DtoKbvSddaList> list = new ArrayList<>();
            for (String id : queryStrings(sql, params)) {
                DtoKbvSddaList dto = new DtoKbvSddaList();
                dto.setSddaId(id);
                list.add(dto);
            }
            return list;
        });
    }

    public String KbvDal_getKimEmailForDataacceptance(DtoKbvSddaPractice dtoKbvSddaPractice) {
        return call(this, null, () -> queryString("SELECT KIM_EMAIL FROM SDDA WHERE SDDA_ID = ?",
                dtoKbvSddaPractice.getSddaId()));
    }

    /**
     * Assigns the point to the session practice: in addition with create, instead of the other points
     * without; delete removes the assignment.
     */
    public boolean KbvDal_updateSddaConnection(DtoKbvSddaPractice dto, boolean create, boolean delete) {
        // The BSNR is read once, so all statements of the transaction use the same practice.
        String bsnr = DtoStartParameter.getSessionBSNR();
        // All statements run on the connection c given by inTransaction.
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            if (delete) {
                // Delete mode returns true if at least one assignment was removed, and inserts
                // nothing.
                return DalConnection.update(c, "DELETE FROM PRACTICE_SDDA WHERE BSNR = ? AND ID_SDDA IN "
                        + "(SELECT ID_SDDA FROM SDDA WHERE SDDA_ID = ?)", bsnr, dto.getSddaId()) > 0;
            }
            if (!create) {
                // Without create, all of the practice's assignments are cleared first, so the
                // point below becomes its only one.
                DalConnection.update(c, "DELETE FROM PRACTICE_SDDA WHERE BSNR = ?", bsnr);
            }
            // INSERT … SELECT inserts only if the SDDA id exists and the pair is not assigned yet;
            // the CAST gives the parameter a type in the select list. True only for exactly one
            // new row, so create on an already assigned point gives false.
            return DalConnection.update(c, "INSERT INTO PRACTICE_SDDA (BSNR, ID_SDDA) SELECT CAST(? AS VARCHAR(9)), "
                    + "s.ID_SDDA FROM SDDA s WHERE s.SDDA_ID = ? AND NOT EXISTS (SELECT 1 FROM PRACTICE_SDDA p "
                    + "WHERE p.BSNR = ? AND p.ID_SDDA = s.ID_SDDA)", bsnr, dto.getSddaId(), bsnr) == 1;
        }));
    }

    public boolean KbvDal_setOrganizationUseKvConnect() {
        // True only if the session practice's row exists and was updated.
        return call(this, false, () -> update("UPDATE PRACTICE SET USE_KV_CONNECT = TRUE WHERE BSNR = ?",
                DtoStartParameter.getSessionBSNR()) == 1);
    }

    /** The check-module versions whose jar is installed in the working folder (where XPMLoader looks). */
    public DtoKbvModulVersion KbvDal_getKbvModulInformations() {
        DtoKbvModulVersion dto = new DtoKbvModulVersion();
        for (XpmVersion v : XpmVersion.values()) {
            // The path is joined without a separator after the directory, so its getPath value
            // must end in one. It looks like …XPM\Module\<name>\Bin\xpm-dmp-<text>-<version>.jar;
            // only versions whose jar exists enter the map, keyed by enum name.
            if (new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + "XPM\\Module\\" + v.name()
                    + "\\Bin\\xpm-dmp-" + v.getModuleTextForJarFile() + "-" + v.getVersionNumber() + ".jar").isFile()) {
                dto.getVersions().put(v.name(), v.getVersionNumber());
            }
        }
        return dto;
    }
}
