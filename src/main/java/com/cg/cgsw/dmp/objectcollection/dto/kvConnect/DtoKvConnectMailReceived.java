package com.cg.cgsw.dmp.objectcollection.dto.kvConnect;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A KV-Connect mail in the dispatch store: an outgoing mail has a sent date, an incoming one
 * (acknowledgment or error) a received date and the decrypted MIME message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DtoKvConnectMailReceived extends DtoKvConnectMail {

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves all calls.
     */
    private static final DateTimeFormatter GERMAN_DATE = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    private String kvConnectId;
    private String receivedMessageID;
    private DateTime dateSent;
    private DateTime dateReceived;
    private String decryptedMimemessage;
    /** DMP module number, 0 for none. */
    private int eDmpModule;
    /** Non-empty if the transport reported an error. */
    private String isError;

    /** The date as "dd.MM.yyyy HH:mm", "" for none. */
    public static String getAsGermanDate(DateTime date) {
        return date == null ? "" : GERMAN_DATE.print(date);
    }

    /** Parses an ISO 8601 date (as in the acknowledgment), null for none. */
    public static DateTime readDateFromString(String date) {
        // Accepts a date alone or a date with time, with an optional offset. Unparsable text
        // throws IllegalArgumentException.
        return date == null || date.isEmpty() ? null : ISODateTimeFormat.dateTimeParser().parseDateTime(date);
    }
}
