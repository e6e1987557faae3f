/*
 * Stores and reads users, their practice assignments, profiles and patient-table columns through
 * the static query helpers of DalConnection. Most public methods wrap their body in call(this,
 * fallback, ...) with a fallback of the return type, while UserDal_loginAis and
 * UserDal_updateProfile instead rethrow SQLException as DalException. The static volatile
 * currentUser is set by the two login methods and read by the profile and table-header methods, so
 * those give results for the logged-in user only after a login. Passwords are never stored or
 * compared in clear: both sides go through hash.
 */
package com.cg.cgsw.addon.dal.user;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserDuplicate;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserProfile;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.List;

/**
 * Users, their practices and profiles. The logged-in user is kept for the whole process.
 */
public class UpdateUserFunctions {

    /**
     * USER_EXISTS and USER_ALREADY_CONNECTED come only from a create whose name an active account
     * already has, telling whether that account is already assigned to the session practice;
     * USER_ERROR covers an unknown name and a failed practice assignment.
     */
    public enum EUserDal_userState {
        USER_OK, USER_ERROR, USER_EXISTS, USER_ALREADY_CONNECTED
    }

    /** Id (USERLIST) of the user logged in in this process, or null. */
    private static volatile Integer currentUser;

    /** The user-list id of the logged-in user, or null if nobody is logged in. */
    public String getIdUserListForCurrentUser() {
        // The volatile field is read once, so the null check and toString see the same value even
        // if another thread logs in meanwhile.
        Integer id = currentUser;
        return id == null ? null : id.toString();
    }

    /** SHA-256 of the password, as stored in USERLIST.PASSWORD. */
    static String hash(String password) {
        // HexFormat.of() writes lowercase hex, so the stored value is 64 lowercase characters; a
        // null password would throw, which is why every caller checks for null first.
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, and rethrowing unchecked spares callers a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Checks name and password of an active user of the practice; on success the user is logged in. */
    public boolean UserDal_loginUser(String userName, String password, String bsnr, String mac) {
        return call(this, false, () -> {
            // The join restricts the login to active users assigned to this BSNR, so a valid user
            // of another practice gets false.
            String[] user = queryRow("SELECT u.ID_USERLIST, u.PASSWORD FROM USERLIST u JOIN USER_PRACTICE p "
                    + "ON p.ID_USERLIST = u.ID_USERLIST WHERE u.USERNAME = ? AND p.BSNR = ? AND u.ACTIVE = TRUE",
                    userName, bsnr);
            // Unknown user, null password and wrong password all give the same false; a user
            // stored without a password (null column) can never match.
            if (user == null || password == null || !hash(password).equals(user[1])) {
                return false;
            }
            Integer id = Integer.valueOf(user[0]);
            // The login row is written before currentUser changes, so if the insert fails the
            // previously logged-in user stays current.
            update("INSERT INTO USER_LOGIN (ID_USERLIST, USERNAME, BSNR, MAC, LOGIN_TIME) "
                    + "VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", id, userName, bsnr, mac);
            // The field is static, so every instance of this class in the process sees this login.
            currentUser = id;
            return true;
        });
    }

    /** Assigns the user to the practice, or removes the assignment with delete. */
    public boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete) {
        return call(this, false, () -> {
            // This lookup does not filter on ACTIVE, unlike the login query.
            String id = queryString("SELECT ID_USERLIST FROM USERLIST WHERE USERNAME = ?", username);
            if (id == null) {
                return false;
            }
            Integer userId = Integer.valueOf(id);
            // True only if exactly one assignment row was removed; deleting an assignment that
            // does not exist gives false.
            if (delete) {
                return update("DELETE FROM USER_PRACTICE WHERE ID_USERLIST = ? AND BSNR = ?", userId, bsnr) == 1;
            }
            return assign(userId, bsnr);
        });
    }

    /**
     * True when the assignment already exists or one row was inserted; the short-circuit skips the
     * insert for an existing pair, so repeated calls add no duplicate rows.
     */
    private static boolean assign(Integer userId, String bsnr) throws SQLException {
        return exists("SELECT 1 FROM USER_PRACTICE WHERE ID_USERLIST = ? AND BSNR = ?", userId, bsnr)
                || update("INSERT INTO USER_PRACTICE (ID_USERLIST, BSNR) VALUES (?, ?)", userId, bsnr) == 1;
    }

    /** Names of the system profiles (true) or of the other profiles (false). */
    public String[] UserDal_listUserProfile(boolean systemProfiles) {
        return call(this, new String[0], () -> queryStrings("SELECT PROFILE_NAME FROM USER_PROFILE "
                + "WHERE SYSTEM_PROFILE = ? ORDER BY PROFILE_NAME", systemProfiles).toArray(new String[0]));
    }

    /** Names of the profiles the logged-in user may choose: the system profiles and the user's own. */
    public String[] UserDal_listUserProfile() {
        // With nobody logged in the id is null, and the SQL comparison with NULL matches no row,
        // so only system profiles are listed.
        return call(this, new String[0], () -> queryStrings("SELECT PROFILE_NAME FROM USER_PROFILE "
                + "WHERE SYSTEM_PROFILE = TRUE OR ID_USERLIST = ? ORDER BY PROFILE_NAME", currentUser)
                .toArray(new String[0]));
    }

    /** Makes the existing profile the logged-in user's profile. */
    public boolean UserDal_setUserProfile(String userProfileName) {
        // The EXISTS guard turns an unknown profile name into zero updated rows and thus false; a
        // null currentUser likewise matches no row.
        return call(this, false, () -> update("UPDATE USERLIST SET PROFILE_NAME = ? WHERE ID_USERLIST = ? "
                + "AND EXISTS (SELECT 1 FROM USER_PROFILE WHERE PROFILE_NAME = ?)", userProfileName, currentUser,
                userProfileName) == 1);
    }

    /**
     * Records the start from the practice system: stores the practice, logs in the doctor's user (created on
     * the first start, keyed by the doctor id as AIS user id) and records the login.
     */
    public boolean UserDal_loginAis(DtoPracticeShow practice, DtoDoctorShow doctor, String mac, EAis newSystemType)
            throws DalException {
        try {
            String bsnr = practice == null ? null : practice.getBsnr();
            if (bsnr != null) {
                // The practice row is written only when a BSNR is given.
                DalConnection.upsertRow("PRACTICE", "STREET,STREET_NR,ZIP_CODE,CITY,AIS", "BSNR", practice.getStreet(),
                        practice.getHouseNumber(), practice.getZip(), practice.getCity(), practice.getAis(), bsnr);
            }
            String aisUser = doctor == null ? null : doctor.getId();
            Integer id = null;
            if (aisUser != null) {
                // The same query serves for the lookup and for reading the id back after the
                // insert, so the id always comes from the table.
                String sql = "SELECT ID_USERLIST FROM USERLIST WHERE AIS_USER_ID = ? AND ACTIVE = TRUE";
                if (queryString(sql, aisUser) == null) {
                    // The doctor id becomes both username and AIS user id; no password is stored,
                    // so this account cannot pass UserDal_loginUser.
                    update("INSERT INTO USERLIST (USERNAME, FIRSTNAME, LASTNAME, AIS_USER_ID) VALUES (?, ?, ?, ?)",
                            aisUser, doctor.getFirstname(), doctor.getLastname(), aisUser);
                }
                id = Integer.valueOf(queryString(sql, aisUser));
                if (bsnr != null) {
                    // The result of assign is ignored, so a failed assignment does not stop the
                    // login.
                    assign(id, bsnr);
                }
            }
            // Only the first LANR is recorded; no doctor or an empty list gives null.
            String lanr = doctor == null || doctor.getLanrs().isEmpty() ? null : doctor.getLanrs().get(0);
            // A login row is written even without a doctor, with null user id and username.
            update("INSERT INTO USER_LOGIN (ID_USERLIST, USERNAME, BSNR, LANR, MAC, AIS, LOGIN_TIME) "
                    + "VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", id, aisUser, bsnr, lanr, mac,
                    newSystemType == null ? null : newSystemType.name());
            // Without a doctor id this sets currentUser to null, logging out whoever was logged in
            // before.
            currentUser = id;
            return true;
        } catch (SQLException e) {
            throw new DalException("The login could not be stored", e);
        }
    }

    /**
     * Creates the user (and assigns it to the session practice), updates names, profile and a given password,
     * or deletes the user.
     */
    public EUserDal_userState UserDal_updateUser(DtoUserShow user, String profileName, boolean create,
            boolean delete) {
        // The session BSNR is read outside call; when it is null a newly created user is assigned
        // to no practice but still reported USER_OK.
        String bsnr = DtoStartParameter.getSessionBSNR();
        return call(this, EUserDal_userState.USER_ERROR, () -> {
            String id = queryString("SELECT ID_USERLIST FROM USERLIST WHERE USERNAME = ? AND ACTIVE = TRUE",
                    user.getUsername());
            if (create && id != null) {
                return exists("SELECT 1 FROM USER_PRACTICE WHERE ID_USERLIST = ? AND BSNR = ?", Integer.valueOf(id),
                        bsnr) ? EUserDal_userState.USER_ALREADY_CONNECTED : EUserDal_userState.USER_EXISTS;
            }
            if (create) {
                // The password column stays null when none is given; otherwise only its hash is
                // stored.
                update("INSERT INTO USERLIST (USERNAME, PASSWORD, FIRSTNAME, LASTNAME, PROFILE_NAME) "
                        + "VALUES (?, ?, ?, ?, ?)", user.getUsername(), user.getPassword() == null ? null
                        : hash(user.getPassword()), user.getFirstname(), user.getLastname(), profileName);
                // Goes through UserDal_registerUserToPractice, which looks the user up again by
                // name and then assigns; if that fails the USERLIST row remains but USER_ERROR is
                // returned.
                return bsnr == null || UserDal_registerUserToPractice(user.getUsername(), bsnr, true, false)
                        ? EUserDal_userState.USER_OK : EUserDal_userState.USER_ERROR;
            }
            // Update and delete apply only to an active account of that name.
            if (id == null) {
                return EUserDal_userState.USER_ERROR;
            }
            Integer userId = Integer.valueOf(id);
            if (delete) {
                // Assignments are removed before the user row, so no USER_PRACTICE row is left
                // pointing at the deleted id.
                update("DELETE FROM USER_PRACTICE WHERE ID_USERLIST = ?", userId);
                update("DELETE FROM USERLIST WHERE ID_USERLIST = ?", userId);
            } else {
                // Names and profile are always overwritten, also with null values from the DTO.
                update("UPDATE USERLIST SET FIRSTNAME = ?, LASTNAME = ?, PROFILE_NAME = ? WHERE ID_USERLIST = ?",
                        user.getFirstname(), user.getLastname(), profileName, userId);
                // A null password keeps the stored hash.
                if (user.getPassword() != null) {
                    update("UPDATE USERLIST SET PASSWORD = ? WHERE ID_USERLIST = ?", hash(user.getPassword()), userId);
                }
            }
            // Delete and update report USER_OK whatever number of rows they changed.
            return EUserDal_userState.USER_OK;
        });
    }

    /** The active users of the session practice. */
    public DtoUserShow[] UserDal_getUserlist() {
        // A null session BSNR matches no row, so the list is then empty.
        return users("SELECT u.USERNAME, u.FIRSTNAME, u.LASTNAME FROM USERLIST u JOIN USER_PRACTICE p "
                + "ON p.ID_USERLIST = u.ID_USERLIST WHERE p.BSNR = ? AND u.ACTIVE = TRUE ORDER BY u.USERNAME",
                DtoStartParameter.getSessionBSNR());
    }

    /** The active users of all practices. */
    public DtoUserShow[] UserDal_getCompleteUserlist() {
        return users("SELECT USERNAME, FIRSTNAME, LASTNAME FROM USERLIST WHERE ACTIVE = TRUE ORDER BY USERNAME");
    }

    /**
     * Expects the query to return username, first name and last name in columns 0, 1 and 2.
     */
    private DtoUserShow[] users(String sql, Object... params) {
        return call(this, new DtoUserShow[0], () -> {
            List<String[]> rows = queryRows(sql, params);
            DtoUserShow[] users = new DtoUserShow[rows.size()];
            for (int i = 0; i < users.length; i++) {
                users[i] = new DtoUserShow();
                users[i].setUsername(rows.get(i)[0]);
                users[i].setFirstname(rows.get(i)[1]);
                users[i].setLastname(rows.get(i)[2]);
            }
            return users;
        });
    }

    /** Every active account whose name an older active account has already. */
    public DtoUserDuplicate[] UserDal_findDuplicate() {
        return call(this, new DtoUserDuplicate[0], () -> {
            // The lowest id of each active name is left out: active ids 3, 7 and 9 named "x" give
            // rows 7 and 9, keeping 3.
            List<String[]> rows = queryRows("SELECT u.ID_USERLIST, u.USERNAME FROM USERLIST u WHERE u.ACTIVE = TRUE "
                    + "AND EXISTS (SELECT 1 FROM USERLIST o WHERE o.USERNAME = u.USERNAME AND o.ACTIVE = TRUE "
                    + "AND o.ID_USERLIST < u.ID_USERLIST) ORDER BY u.USERNAME, u.ID_USERLIST");
            DtoUserDuplicate[] duplicates = new DtoUserDuplicate[rows.size()];
            for (int i = 0; i < duplicates.length; i++) {
                duplicates[i] = new DtoUserDuplicate();
                duplicates[i].setIdUserList(Integer.parseInt(rows.get(i)[0]));
                duplicates[i].setUsername(rows.get(i)[1]);
            }
            return duplicates;
        });
    }

    /** Deactivates the accounts; the number deactivated. */
    public int UserDal_deactivateDuplicateUsers(DtoUserDuplicate[] duplicates) {
        return call(this, 0, () -> {
            int count = 0;
            for (DtoUserDuplicate d : duplicates) {
                // ACTIVE = TRUE in the condition makes an already deactivated account count 0, so
                // passing the same entry twice counts it once.
                count += update("UPDATE USERLIST SET ACTIVE = FALSE WHERE ID_USERLIST = ? AND ACTIVE = TRUE",
                        d.getIdUserList());
            }
            return count;
        });
    }

    /** The profile of that name, or null. */
    public DtoUserProfile UserDal_findUserProfile(String name) {
        // The returned profile carries only its name.
        return call(this, null, () -> profile(queryString("SELECT PROFILE_NAME FROM USER_PROFILE "
                + "WHERE PROFILE_NAME = ?", name)));
    }

    /** The profile of the logged-in user, or null. */
    public DtoUserProfile UserDal_getUserProfile() {
        return call(this, null, () -> profile(queryString("SELECT PROFILE_NAME FROM USERLIST WHERE ID_USERLIST = ?",
                currentUser)));
    }

    private static DtoUserProfile profile(String name) {
        if (name == null) {
            return null;
        }
        DtoUserProfile profile = new DtoUserProfile();
        profile.setProfileName(name);
        return profile;
    }

    /** Creates a profile of the logged-in user, deletes a profile that is no system profile, or checks it exists. */
    public boolean UserDal_updateProfile(DtoUserProfile profile, boolean create, boolean delete) throws DalException {
        try {
            if (delete) {
                // System profiles are never deleted; true only when one row was removed.
                return update("DELETE FROM USER_PROFILE WHERE PROFILE_NAME = ? AND SYSTEM_PROFILE = FALSE",
                        profile.getProfileName()) == 1;
            }
            boolean exists = exists("SELECT 1 FROM USER_PROFILE WHERE PROFILE_NAME = ?", profile.getProfileName());
            // Create gives true only if the name was free and one row was inserted, owned by
            // currentUser; without create or delete the result just says whether the profile
            // exists.
            return create ? !exists && update("INSERT INTO USER_PROFILE (PROFILE_NAME, ID_USERLIST) VALUES (?, ?)",
                    profile.getProfileName(), currentUser) == 1 : exists;
        } catch (SQLException e) {
            throw new DalException("The profile could not be stored", e);
        }
    }

    /** The columns of the logged-in user, else the default columns (user 0). */
    public DtoPatientTableHeader UserDal_getPatientTableHeader() {
        return call(this, null, () -> {
            String sql = "SELECT COLUMN_NAME FROM PATIENT_TABLE_HEADER WHERE ID_USERLIST = ? ORDER BY COLUMN_POS";
            List<String> columns = queryStrings(sql, headerUser());
            DtoPatientTableHeader dto = new DtoPatientTableHeader();
            // Falls back to the columns of user 0 when the user has none; with nobody logged in
            // headerUser is already 0 and the same query runs twice.
            dto.setColumns((columns.isEmpty() ? queryStrings(sql, 0) : columns).toArray(new String[0]));
            return dto;
        });
    }

    public boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader dto) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // All columns of the user are removed and written again, so columns missing from the
            // DTO disappear; with nobody logged in this rewrites the default set of user 0.
            DalConnection.update(c, "DELETE FROM PATIENT_TABLE_HEADER WHERE ID_USERLIST = ?", headerUser());
            for (int i = 0; i < dto.getColumns().length; i++) {
                // The array index is stored as COLUMN_POS, so reading ordered by COLUMN_POS
                // returns the columns in the array's order.
                DalConnection.update(c, "INSERT INTO PATIENT_TABLE_HEADER (ID_USERLIST, COLUMN_NAME, COLUMN_POS) "
                        + "VALUES (?, ?, ?)", headerUser(), dto.getColumns()[i], i);
            }
            return true;
        }));
    }

    /**
     * 0 stands for the default column set when nobody is logged in.
     */
    private static int headerUser() {
        Integer id = currentUser;
        return id == null ? 0 : id;
    }
}
