/*
 * Lombok generates the accessors; the two icon getters delegate to the status helpers, and
 * compareTo ranks rows by one effective mail date taken from the attached KV-Connect or KIM mail.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.helpers.KimStatusHelper;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.KvConnectStatusHelper;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;

import java.util.Comparator;

import org.joda.time.DateTime;

import lombok.Data;

/** A row of the KV-Connect / KIM dispatch view. Natural order: newest mail first, rows without a date last. */
@Data
public class DtoDispatch implements Comparable<DtoDispatch> {

    /**
     * Reverse natural order puts later DateTime values first, and nullsLast places rows whose date
     * is null after all dated rows.
     */
    private static final Comparator<DateTime> NEWEST_FIRST = Comparator.nullsLast(Comparator.reverseOrder());

    private String idDocumentationDispatch;
    private String createDate;
    /** "0" ok, "PENDING", another code an error, empty no status. */
    private String dispatchStatus;
    private String dispatchMessage;
    private String eDMPModuleName;
    private boolean kvConnectReportRead;
    private DtoKvConnectMailReceived kvConnectMailReceived;
    private DtoKIMMailReceived kimMailReceived;

    public KvConnectStatusHelper.DispatchIconType getKvConnectIconType() {
        return KvConnectStatusHelper.getIconType(dispatchStatus);
    }

    public KimStatusHelper.DispatchIconType getKimIconType(DtoKIMMailReceived mail) {
        return KimStatusHelper.getIconType(mail);
    }

    @Override
    public int compareTo(DtoDispatch other) {
        return NEWEST_FIRST.compare(mailDate(), other.mailDate());
    }

    private DateTime mailDate() {
        // A KV-Connect mail is used whenever it is set, even if a KIM mail is also present. It
        // prefers the sent date, while KIM prefers the received date, so a KIM mail with only a
        // sent date still sorts by that date.
        if (kvConnectMailReceived != null) {
            DateTime sent = kvConnectMailReceived.getDateSent();
            return sent != null ? sent : kvConnectMailReceived.getDateReceived();
        }
        if (kimMailReceived != null) {
            DateTime received = kimMailReceived.getDateReceived();
            return received != null ? received : kimMailReceived.getDateSent();
        }
        // Rows without any mail get null, like a mail with neither date, and so sort last.
        return null;
    }
}
