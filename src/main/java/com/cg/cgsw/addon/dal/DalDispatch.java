package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.list;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMReceipt;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.utilities.exception.KIMUnkownMessageIdException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.joda.time.DateTime;

/**
 * The dispatch store: KV-Connect mails sent and received (a received mail answers the sent mail its
 * RECEIVED_MESSAGE_ID names), KIM send requests, send callbacks and receipts. The KIM_MAIL writes are
 * synchronized: the host answers on several threads, and concurrent inserts can time out (40XL1) in
 * Derby's identity generation.
 */
public class DalDispatch {

    /** Ids per query of the bulk look-ups. */
    private static final int CHUNK = 500;

    /** The DMP module a sent KV-Connect message was saved with (KV_CONNECT_MODULE). */
    private static String moduleOf(String messageId) {
        // messageId is a column expression pasted into the SQL, not a bound value. MIN picks one
        // module if several rows match.
        return "(SELECT MIN(k.DMP_MODULE) FROM KV_CONNECT_MODULE k WHERE k.MESSAGE_ID = " + messageId + ")";
    }

    /**
     * MODULE is 0 when the sent mail has no module row.
     */
    private static final String SENT = "SELECT s.*, COALESCE(" + moduleOf("s.MESSAGE_ID")
            + ", 0) AS MODULE FROM KV_CONNECT_MAIL s ";
    /**
     * MODULE is the received mail's own DMP_MODULE unless it is null or 0, then that of the sent
     * mail it answers, else 0.
     */
    private static final String RECEIVED = "SELECT r.*, COALESCE(NULLIF(r.DMP_MODULE, 0), "
            + moduleOf("r.RECEIVED_MESSAGE_ID") + ", 0) AS MODULE FROM KV_CONNECT_MAIL_RECEIVED r ";
    /** A KIM or SMTP error code other than 0. */
    private static final String KIM_ERROR = "(COALESCE(ERROR_CODE, '0') NOT IN ('', '0') "
            + "OR COALESCE(ERROR_CODE_SMTP, '0') NOT IN ('', '0'))";

    /** Adds the rows for the ids (sql holds "%s" for their marks) to the map, each under its key. */
    private static <T> Map<String, List<T>> byIds(Map<String, List<T>> map, Collection<String> ids,
            Function<T, String> key, DalConnection.Row<T> mapper, String sql) throws Exception {
        // Example: 1200 ids run as three queries of 500, 500 and 200, keeping the number of marks
        // per statement bounded.
        List<String> all = new ArrayList<>(ids);
        for (int i = 0; i < all.size(); i += CHUNK) {
            Object[] part = all.subList(i, Math.min(i + CHUNK, all.size())).toArray();
            for (T row : list(String.format(sql, DalDocumentation.marks(part.length)), mapper, part)) {
                // Rows are grouped under their key; a row whose key is null goes into the list
                // under the null key.
                map.computeIfAbsent(key.apply(row), k -> new ArrayList<>()).add(row);
            }
        }
        return map;
    }

    private static int count(String sql) throws Exception {
        // COUNT(*) always yields one row, so the text is never null here.
        return Integer.parseInt(DalConnection.queryString(sql));
    }

    private static DateTime date(ResultSet rs, String column) throws SQLException {
        Timestamp t = rs.getTimestamp(column);
        return t == null ? null : new DateTime(t.getTime());
    }

    private static DtoKvConnectMailReceived sentMail(ResultSet rs) throws SQLException {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setMessageId(rs.getString("MESSAGE_ID"));
        // MODULE is the alias computed in SENT or RECEIVED; this mapper needs those queries.
        mail.setEDmpModule(rs.getInt("MODULE"));
        mail.setDateSent(date(rs, "DATE_SENT"));
        mail.setErrorCode(rs.getString("ERROR_CODE"));
        mail.setErrorMessage(rs.getString("ERROR_MESSAGE"));
        // Sent mails store IS_ERROR as a boolean; received mails store it as text.
        mail.setErrorBoolean(rs.getBoolean("IS_ERROR"));
        return mail;
    }

    private static DtoKvConnectMailReceived receivedMail(ResultSet rs) throws SQLException {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setMessageId(rs.getString("MESSAGE_ID"));
        mail.setReceivedMessageID(rs.getString("RECEIVED_MESSAGE_ID"));
        mail.setKvConnectId(rs.getString("KV_CONNECT_ID"));
        mail.setEDmpModule(rs.getInt("MODULE"));
        mail.setDateSent(date(rs, "DATE_SENT"));
        mail.setDateReceived(date(rs, "DATE_RECEIVED"));
        mail.setReadDate(date(rs, "READ_DATE"));
        mail.setErrorCode(rs.getString("ERROR_CODE"));
        mail.setErrorMessage(rs.getString("ERROR_MESSAGE"));
        mail.setIsError(rs.getString("IS_ERROR"));
        // Any non-empty IS_ERROR text counts as an error.
        mail.setErrorBoolean(mail.getIsError() != null && !mail.getIsError().isEmpty());
        mail.setDecryptedMimemessage(rs.getString("DECRYPTED_MIMEMESSAGE"));
        return mail;
    }

    private static DtoKIMMailReceived kimMail(ResultSet rs) throws SQLException {
        DtoKIMMailReceived mail = new DtoKIMMailReceived();
        mail.setMessageId(rs.getString("MESSAGE_ID"));
        mail.setDateSent(date(rs, "DATE_SENT"));
        mail.setDateReceived(date(rs, "DATE_RECEIVED"));
        // the combined code: the KIM error code, or the SMTP one if there is no KIM error
        String code = rs.getString("ERROR_CODE");
        String smtp = rs.getString("ERROR_CODE_SMTP");
        // Example: code "0" with SMTP "550" gives "550"; code "12" with SMTP "550" gives "12";
        // code "0" with no SMTP code stays "0".
        boolean noKimError = code == null || code.isEmpty() || "0".equals(code);
        mail.setErrorCode(noKimError && smtp != null && !smtp.isEmpty() ? smtp : code);
        mail.setErrorMessage(rs.getString("ERROR_MESSAGE"));
        mail.setReceiptPath(rs.getString("RECEIPT_PATH"));
        mail.setUserAcknowledgmentDate(date(rs, "ACKNOWLEDGEMENT_DATE"));
        // a status set by hand answers the mail: the view and the document state show it as its code
        String status = rs.getString("ACKNOWLEDGEMENT_STATUS");
        if (status != null) {
            // The manual status replaces the combined code. Without a received date, the
            // acknowledgement date is used.
            mail.setErrorCode(status);
            mail.setDateReceived(mail.getDateReceived() != null ? mail.getDateReceived()
                    : mail.getUserAcknowledgmentDate());
        }
        return mail;
    }

    // ---- KV-Connect ----

    /** True if no mail with the message id is stored yet. */
    public boolean Dispatch_checkIfNew(DtoKvConnectMail mail) {
        // The same id is bound twice, once per table. A database failure gives false, so the mail
        // is then treated as known.
        return call(this, false, () -> !DalConnection.exists("SELECT 1 FROM KV_CONNECT_MAIL_RECEIVED WHERE "
                + "MESSAGE_ID = ? UNION ALL SELECT 1 FROM KV_CONNECT_MAIL WHERE MESSAGE_ID = ?", mail.getMessageId(),
                mail.getMessageId()));
    }

    /** The sent mails still without an answer, then the received mails; newest first. */
    public List<DtoKvConnectMailReceived> Dispatch_getAllMail() {
        return call(this, new ArrayList<>(), () -> {
            // Sent mails that a received mail answers are left out, since the answer appears in
            // the second list. The unanswered sent mails come first, then the received ones, each
            // newest first.
            List<DtoKvConnectMailReceived> mails = list(SENT + "WHERE NOT EXISTS (SELECT 1 FROM "
                    + "KV_CONNECT_MAIL_RECEIVED a WHERE a.RECEIVED_MESSAGE_ID = s.MESSAGE_ID) ORDER BY s.ID_MAIL DESC",
                    DalDispatch::sentMail);
            mails.addAll(list(RECEIVED + "ORDER BY r.ID_MAIL DESC", DalDispatch::receivedMail));
            return mails;
        });
    }

    public boolean Dispatch_saveMailSend(DtoKvConnectMail mail) {
        // DATE_SENT is the database clock at insert, not a date from the mail.
        return call(this, false, () -> update("INSERT INTO KV_CONNECT_MAIL (MESSAGE_ID, DATE_SENT, ERROR_CODE, "
                + "ERROR_MESSAGE, IS_ERROR) VALUES (?, CURRENT_TIMESTAMP, ?, ?, ?)", mail.getMessageId(),
                mail.getErrorCode(), mail.getErrorMessage(), mail.isErrorBoolean()) == 1);
    }

    /** Stores the received mail as the answer to the sent mail receivedMessageId. */
    public boolean Dispatch_saveMailRecvieved(DtoKvConnectMailReceived mail, String receivedMessageId) {
        // Text from the mail wins; otherwise "true" when the flag is set, else null, which reads
        // back as no error.
        String isError = mail.getIsError() != null ? mail.getIsError() : mail.isErrorBoolean() ? "true" : null;
        return call(this, false, () -> update("INSERT INTO KV_CONNECT_MAIL_RECEIVED (MESSAGE_ID, "
                + "RECEIVED_MESSAGE_ID, KV_CONNECT_ID, DMP_MODULE, DATE_SENT, DATE_RECEIVED, READ_DATE, ERROR_CODE, "
                + "ERROR_MESSAGE, IS_ERROR, DECRYPTED_MIMEMESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                mail.getMessageId(), receivedMessageId, mail.getKvConnectId(), mail.getEDmpModule(),
                mail.getDateSent(), mail.getDateReceived() != null ? mail.getDateReceived() : DateTime.now(),
                mail.getReadDate(), mail.getErrorCode(), mail.getErrorMessage(), isError,
                mail.getDecryptedMimemessage()) == 1);
    }

    /** Marks the received mail as read now. */
    public void Dispatch_setKvConnectReadTime(DtoKvConnectMailReceived mailReceived) {
        DateTime now = DateTime.now();
        // '' stands for a null RECEIVED_MESSAGE_ID on both sides, because '=' never matches NULL.
        // On failure or no match, the DTO keeps its old read date.
        if (call(this, 0, () -> update("UPDATE KV_CONNECT_MAIL_RECEIVED SET READ_DATE = ? WHERE MESSAGE_ID = ? AND "
                + "COALESCE(RECEIVED_MESSAGE_ID, '') = ?", now, mailReceived.getMessageId(),
                mailReceived.getReceivedMessageID() == null ? "" : mailReceived.getReceivedMessageID())) > 0) {
            mailReceived.setReadDate(now);
        }
    }

    /** Unread received mails; those with a transport error only if countErrors. */
    public int DispatchDal_getDocDispatchKVConnectCount(boolean countErrors) {
        // Without countErrors, only rows whose IS_ERROR, ERROR_CODE and ERROR_MESSAGE are all null
        // or empty count.
        return call(this, 0, () -> count("SELECT COUNT(*) FROM KV_CONNECT_MAIL_RECEIVED WHERE READ_DATE IS NULL"
                + (countErrors ? "" : " AND COALESCE(IS_ERROR, '') = '' AND COALESCE(ERROR_CODE, '') = '' "
                        + "AND COALESCE(ERROR_MESSAGE, '') = ''")));
    }

    /** The sent mail with the message id and the mails answering it. */
    public List<DtoKvConnectMailReceived> DispatchDal_getMailsFromKvConnectMessageId(String kvConnectMessageId) {
        // An id with no rows gives a new empty list.
        return DispatchDal_getMailsFromKvConnectMessageIds(Collections.singleton(kvConnectMessageId))
                .getOrDefault(kvConnectMessageId, new ArrayList<>());
    }

    public Map<String, List<DtoKvConnectMailReceived>> DispatchDal_getMailsFromKvConnectMessageIds(
            Set<String> messageIds) {
        return call(this, new HashMap<>(), () -> {
            // One map for both look-ups: under each id, the sent mail (if stored) comes first,
            // then the mails answering it.
            Map<String, List<DtoKvConnectMailReceived>> map = byIds(new HashMap<>(), messageIds,
                    DtoKvConnectMailReceived::getMessageId, DalDispatch::sentMail,
                    SENT + "WHERE s.MESSAGE_ID IN (%s) ORDER BY s.ID_MAIL");
            return byIds(map, messageIds, DtoKvConnectMailReceived::getReceivedMessageID, DalDispatch::receivedMail,
                    RECEIVED + "WHERE r.RECEIVED_MESSAGE_ID IN (%s) ORDER BY r.ID_MAIL");
        });
    }

    // ---- KIM ----

    /** All sent KIM mails (not the receipts), newest first. */
    public List<DtoKIMMailReceived> Dispatch_getAllKimMail() {
        // KIM_MAIL also holds the receipts, marked by IS_RECEIPT.
        return call(this, new ArrayList<>(), () -> list("SELECT * FROM KIM_MAIL WHERE IS_RECEIPT = FALSE "
                + "ORDER BY ID_KIM_MAIL DESC", DalDispatch::kimMail));
    }

    /** True if a package handed to DataVital has no result yet. */
    public boolean Dispatch_hasOpenKIMDispatches() {
        // Open means a send request whose package has no sent (non-receipt) KIM_MAIL row.
        return call(this, false, () -> DalConnection.exists("SELECT 1 FROM KIM_SEND_REQUEST r WHERE NOT EXISTS "
                + "(SELECT 1 FROM KIM_MAIL m WHERE m.PACKAGE_NAME = r.PACKAGE_NAME AND m.IS_RECEIPT = FALSE)"));
    }

    /** A package handed to DataVital. */
    public boolean Dispatch_saveKIMSendRequest(DtoKIMSendRequest request) {
        return call(this, false, () -> update("INSERT INTO KIM_SEND_REQUEST (PACKAGE_NAME, SENDER_USERNAME, "
                + "RECIPIENT, CREATED) VALUES (?, ?, ?, CURRENT_TIMESTAMP)", request.getPackageName(),
                request.getSenderUsername(), request.getRecipient()) == 1);
    }

    /** The answer of the host to a KIM send: a sent mail. */
    public synchronized boolean Dispatch_saveKIMCallback(DtoKIMCallback callback) {
        // Synchronized on this instance, so only calls on the same DalDispatch object are
        // serialized.
        return call(this, false, () -> update("INSERT INTO KIM_MAIL (MESSAGE_ID, PACKAGE_NAME, DMP_MODULE, "
                + "DATE_SENT, ERROR_CODE, ERROR_CODE_SMTP, ERROR_MESSAGE) VALUES (?, ?, ?, CURRENT_TIMESTAMP, ?, ?, ?)",
                callback.getMessageId(), callback.getPackageName(), callback.getDmpModule(), callback.getErrorCode(),
                callback.getErrorCodeSmtp(), callback.getErrorMessage()) == 1);
    }

    /** The DataVital result of a package: sets the sent mail of its send request; false if it has none. */
    public synchronized boolean Dispatch_updateKIMCallbackDataVital(DtoKIMCallback callback) {
        Object[] values = {callback.getMessageId(), callback.getErrorCode(), callback.getErrorCodeSmtp(),
            callback.getErrorMessage(), callback.getPackageName()};
        // Updates every sent mail of the package. If there is none, inserts one built from its
        // send requests, with the earliest CREATED as DATE_SENT. Derby needs a CAST for a '?' in a
        // select list. With no send request, the SELECT yields no row, so the result is false. The
        // values order fits both statements.
        return call(this, false, () -> update("UPDATE KIM_MAIL SET MESSAGE_ID = ?, ERROR_CODE = ?, ERROR_CODE_SMTP = ?, "
                + "ERROR_MESSAGE = ? WHERE PACKAGE_NAME = ? AND IS_RECEIPT = FALSE", values) > 0
                || update("INSERT INTO KIM_MAIL (MESSAGE_ID, ERROR_CODE, ERROR_CODE_SMTP, ERROR_MESSAGE, PACKAGE_NAME, "
                        + "DATE_SENT) SELECT CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(50)), CAST(? AS VARCHAR(50)), "
                        + "CAST(? AS VARCHAR(4000)), PACKAGE_NAME, MIN(CREATED) FROM KIM_SEND_REQUEST WHERE "
                        + "PACKAGE_NAME = ? GROUP BY PACKAGE_NAME", values) == 1);
    }

    /** Stores the receipt and marks the sent mail received; the message id must be one of a sent mail. */
    public synchronized boolean Dispatch_saveKIMReceipt(KIMReceipt receipt) throws KIMUnkownMessageIdException {
        DateTime now = DateTime.now();
        // null means a database failure, false an unknown message id, true stored.
        Boolean known = call(this, null, () -> DalConnection.inTransaction(c -> {
            if (DalConnection.update(c, "UPDATE KIM_MAIL SET DATE_RECEIVED = ? WHERE MESSAGE_ID = ? AND "
                    + "IS_RECEIPT = FALSE", now, receipt.getMessageId()) == 0) {
                // Nothing was written yet, so the commit changes nothing.
                return false;
            }
            DalConnection.update(c, "INSERT INTO KIM_MAIL (MESSAGE_ID, IS_RECEIPT, DATE_RECEIVED, RECEIPT_PATH) "
                    + "VALUES (?, TRUE, ?, ?)", receipt.getMessageId(), now, receipt.getReceiptPath());
            return true;
        }));
        // Only an unknown id throws; a database failure returns false.
        if (Boolean.FALSE.equals(known)) {
            throw new KIMUnkownMessageIdException("KIM-Quittung zu unbekannter Message-ID " + receipt.getMessageId());
        }
        return known != null;
    }

    public boolean Dispatch_setKimReceiptReadTime(String messageID, DateTime readTime) {
        // Only receipt rows get the read time; failure gives 0 and so false.
        return call(this, 0, () -> update("UPDATE KIM_MAIL SET READ_TIME = ? WHERE MESSAGE_ID = ? AND "
                + "IS_RECEIPT = TRUE", readTime, messageID)) > 0;
    }

    /** The status the user gave the sent mail by hand. */
    public boolean Dispatch_setKimAcknowledgementStatus(String kimId, String acknowledgementStatus, DateTime readTime) {
        return call(this, 0, () -> update("UPDATE KIM_MAIL SET ACKNOWLEDGEMENT_STATUS = ?, ACKNOWLEDGEMENT_DATE = ? "
                + "WHERE MESSAGE_ID = ? AND IS_RECEIPT = FALSE", acknowledgementStatus, readTime, kimId)) > 0;
    }

    /** Unread receipts; with countErrors also the faulty sent mails the user did not acknowledge. */
    public int DispatchDal_getDocDispatchKimCount(boolean countErrors) {
        // AND binds tighter than OR: unread receipts, or sent mails that are unacknowledged and
        // faulty. KIM_ERROR is parenthesized, so its own OR stays inside.
        return call(this, 0, () -> count("SELECT COUNT(*) FROM KIM_MAIL WHERE IS_RECEIPT = TRUE AND READ_TIME IS NULL"
                + (countErrors ? " OR IS_RECEIPT = FALSE AND ACKNOWLEDGEMENT_DATE IS NULL AND " + KIM_ERROR : "")));
    }

    /** The KIM mails with the message id: its receipts if readReceipt, else the sent mails. */
    public List<DtoKIMMailReceived> DispatchDal_getMailsFromKIMMessageId(String kimMessageId, boolean readReceipt) {
        // readReceipt is bound to IS_RECEIPT: true selects receipts, false the sent mails.
        return call(this, new ArrayList<>(), () -> list("SELECT * FROM KIM_MAIL WHERE MESSAGE_ID = ? AND "
                + "IS_RECEIPT = ? ORDER BY ID_KIM_MAIL", DalDispatch::kimMail, kimMessageId, readReceipt));
    }

    /** The sent KIM mails per message id. */
    public Map<String, List<DtoKIMMailReceived>> DispatchDal_getMailsFromKIMMessageIds(Set<String> messageIds) {
        return call(this, new HashMap<>(), () -> byIds(new HashMap<>(), messageIds, DtoKIMMailReceived::getMessageId,
                DalDispatch::kimMail, "SELECT * FROM KIM_MAIL WHERE MESSAGE_ID IN (%s) AND IS_RECEIPT = FALSE "
                        + "ORDER BY ID_KIM_MAIL"));
    }
}
