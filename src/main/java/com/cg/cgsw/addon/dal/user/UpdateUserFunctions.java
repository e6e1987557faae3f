package com.cg.cgsw.addon.dal.user;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Users, their practices and profiles. The logged-in user is kept for the whole process.
 */
public class UpdateUserFunctions {

    public enum EUserDal_userState {
        USER_OK, USER_ERROR, USER_EXISTS, USER_ALREADY_CONNECTED
    }

    /** Id (USERLIST) of the user logged in in this process, or null. */
    private static volatile Integer currentUser;

    /** The user-list id of the logged-in user, or null if nobody is logged in. */
    public String getIdUserListForCurrentUser() {
        Integer id = currentUser;
        return id == null ? null : id.toString();
    }

    /** SHA-256 of the password, as stored in USERLIST.PASSWORD. */
    static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks name and password of an active user of the practice; on success the user is logged in. */
    public boolean UserDal_loginUser(String userName, String password, String bsnr, String mac) {
        return call(this, false, () -> {
            String[] user = queryRow("SELECT u.ID_USERLIST, u.PASSWORD FROM USERLIST u JOIN USER_PRACTICE p "
                    + "ON p.ID_USERLIST = u.ID_USERLIST WHERE u.USERNAME = ? AND p.BSNR = ? AND u.ACTIVE = TRUE",
                    userName, bsnr);
            if (user == null || password == null || !hash(password).equals(user[1])) {
                return false;
            }
            Integer id = Integer.valueOf(user[0]);
            update("INSERT INTO USER_LOGIN (ID_USERLIST, USERNAME, BSNR, MAC, LOGIN_TIME) "
                    + "VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", id, userName, bsnr, mac);
            currentUser = id;
            return true;
        });
    }

    /** Assigns the user to the practice, or removes the assignment with delete. */
    public boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete) {
        return call(this, false, () -> {
            String id = queryString("SELECT ID_USERLIST FROM USERLIST WHERE USERNAME = ?", username);
            if (id == null) {
                return false;
            }
            Integer userId = Integer.valueOf(id);
            if (delete) {
                return update("DELETE FROM USER_PRACTICE WHERE ID_USERLIST = ? AND BSNR = ?", userId, bsnr) == 1;
            }
            return exists("SELECT 1 FROM USER_PRACTICE WHERE ID_USERLIST = ? AND BSNR = ?", userId, bsnr)
                    || update("INSERT INTO USER_PRACTICE (ID_USERLIST, BSNR) VALUES (?, ?)", userId, bsnr) == 1;
        });
    }

    /** Names of the system profiles (true) or of the other profiles (false). */
    public String[] UserDal_listUserProfile(boolean systemProfiles) {
        return call(this, new String[0], () -> queryStrings("SELECT PROFILE_NAME FROM USER_PROFILE "
                + "WHERE SYSTEM_PROFILE = ? ORDER BY PROFILE_NAME", systemProfiles).toArray(new String[0]));
    }

    /** Names of the profiles the logged-in user may choose: the system profiles and the user's own. */
    public String[] UserDal_listUserProfile() {
        return call(this, new String[0], () -> queryStrings("SELECT PROFILE_NAME FROM USER_PROFILE "
                + "WHERE SYSTEM_PROFILE = TRUE OR ID_USERLIST = ? ORDER BY PROFILE_NAME", currentUser)
                .toArray(new String[0]));
    }

    /** Makes the existing profile the logged-in user's profile. */
    public boolean UserDal_setUserProfile(String userProfileName) {
        return call(this, false, () -> update("UPDATE USERLIST SET PROFILE_NAME = ? WHERE ID_USERLIST = ? "
                + "AND EXISTS (SELECT 1 FROM USER_PROFILE WHERE PROFILE_NAME = ?)", userProfileName, currentUser,
                userProfileName) == 1);
    }

    /** The visible patient-list columns of the logged-in user, else the default ones (user 0), in order. */
    public DtoPatientTableHeader UserDal_getPatientTableHeader() {
        DtoPatientTableHeader header = new DtoPatientTableHeader();
        return call(this, header, () -> {
            String user = queryString("SELECT MAX(ID_USERLIST) FROM PATIENT_TABLE_HEADER WHERE ID_USERLIST IN (?, 0)",
                    currentUser == null ? 0 : currentUser);
            String from = " FROM PATIENT_TABLE_HEADER WHERE VISIBLE = TRUE AND ID_USERLIST = ? ORDER BY COLUMN_POS";
            header.setColumnNames(queryStrings("SELECT COLUMN_NAME" + from, user).toArray(new String[0]));
            header.setColumnWidths(queryStrings("SELECT WIDTH" + from, user).stream().mapToInt(Integer::parseInt)
                    .toArray());
            return header;
        });
    }

    /** Stores the columns as those of the logged-in user (the default ones if nobody is logged in). */
    public boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader header) {
        Integer user = currentUser == null ? 0 : currentUser;
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            DalConnection.update(c, "DELETE FROM PATIENT_TABLE_HEADER WHERE ID_USERLIST = ?", user);
            for (int i = 0; i < header.getColumnNames().length; i++) {
                DalConnection.update(c, "INSERT INTO PATIENT_TABLE_HEADER (ID_USERLIST, COLUMN_NAME, COLUMN_POS, "
                        + "WIDTH) VALUES (?, ?, ?, ?)", user, header.getColumnNames()[i], i,
                        header.getColumnWidths()[i]);
            }
            return true;
        }));
    }
}
