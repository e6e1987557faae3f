package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The dispatch store: KV-Connect and KIM mails.
 */
public class DalDispatch {

    /** A piece of work that makes one list element of a result row. */
    private interface RowMapper<T> {
        T map(ResultSet rs) throws Exception;
    }

    private static <T> List<T> list(RowMapper<T> mapper, String sql, Object... params) throws Exception {
        List<T> list = new ArrayList<>();
        try (Connection c = DalConnection.getConnection(); PreparedStatement ps = DalConnection.prepare(c, sql, params);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(mapper.map(rs));
            }
        }
        return list;
    }

    private static DateTime date(ResultSet rs, String column) throws Exception {
        Timestamp t = rs.getTimestamp(column);
        return t == null ? null : new DateTime(t.getTime());
    }

    private static DtoKvConnectMailReceived kvConnectMail(ResultSet rs) throws Exception {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setMessageId(rs.getString("MESSAGE_ID"));
        mail.setReceivedMessageID(rs.getString("RECEIVED_MESSAGE_ID"));
        mail.setKvConnectId(rs.getString("KV_CONNECT_ID"));
        mail.setEDmpModule(rs.getInt("DMP_MODULE"));
        mail.setDateSent(date(rs, "DATE_SENT"));
        mail.setDateReceived(date(rs, "DATE_RECEIVED"));
        mail.setReadDate(date(rs, "READ_DATE"));
        mail.setErrorCode(rs.getString("ERROR_CODE"));
        mail.setErrorMessage(rs.getString("ERROR_MESSAGE"));
        mail.setIsError(rs.getString("IS_ERROR"));
        mail.setErrorBoolean(mail.getIsError() != null && !mail.getIsError().isEmpty());
        mail.setDecryptedMimemessage(rs.getString("DECRYPTED_MIMEMESSAGE"));
        return mail;
    }

    private static DtoKIMMailReceived kimMail(ResultSet rs) throws Exception {
        DtoKIMMailReceived mail = new DtoKIMMailReceived();
        mail.setMessageId(rs.getString("MESSAGE_ID"));
        mail.setDateSent(date(rs, "DATE_SENT"));
        mail.setDateReceived(date(rs, "DATE_RECEIVED"));
        mail.setErrorCode(rs.getString("ERROR_CODE"));
        mail.setErrorMessage(rs.getString("ERROR_MESSAGE"));
        mail.setReceiptPath(rs.getString("RECEIPT_PATH"));
        mail.setUserAcknowledgmentDate(date(rs, "ACKNOWLEDGEMENT_DATE"));
        return mail;
    }

    /** All stored KV-Connect mails, newest first. */
    public List<DtoKvConnectMailReceived> Dispatch_getAllMail() {
        return call(this, new ArrayList<>(), () -> list(DalDispatch::kvConnectMail,
                "SELECT * FROM KV_CONNECT_MAIL_RECEIVED ORDER BY ID_MAIL DESC"));
    }

    /** All sent KIM mails (not the receipts), newest first. */
    public List<DtoKIMMailReceived> Dispatch_getAllKimMail() {
        return call(this, new ArrayList<>(), () -> list(DalDispatch::kimMail,
                "SELECT * FROM KIM_MAIL WHERE IS_RECEIPT = FALSE ORDER BY ID_KIM_MAIL DESC"));
    }

    /** Marks the received mail as read now. */
    public void Dispatch_setKvConnectReadTime(DtoKvConnectMailReceived mailReceived) {
        DateTime now = DateTime.now();
        if (call(this, 0, () -> update("UPDATE KV_CONNECT_MAIL_RECEIVED SET READ_DATE = ? WHERE MESSAGE_ID = ? AND "
                + "COALESCE(RECEIVED_MESSAGE_ID, '') = ?", now, mailReceived.getMessageId(),
                mailReceived.getReceivedMessageID() == null ? "" : mailReceived.getReceivedMessageID())) > 0) {
            mailReceived.setReadDate(now);
        }
    }

    /** The KIM mails with the message id: its receipts if readReceipt, else the sent mails. */
    public List<DtoKIMMailReceived> DispatchDal_getMailsFromKIMMessageId(String kimMessageId, boolean readReceipt) {
        return call(this, new ArrayList<>(), () -> list(DalDispatch::kimMail,
                "SELECT * FROM KIM_MAIL WHERE MESSAGE_ID = ? AND IS_RECEIPT = ? ORDER BY ID_KIM_MAIL", kimMessageId,
                readReceipt));
    }
}
