package com.cg.cgsw.dmp.objectcollection.dto.kvConnect;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

import lombok.Data;

/**
 * A sent KV-Connect mail as reported by the connector, XML root element "mail" with the child
 * elements named like the fields (readDate in ISO 8601).
 */
@Data
@XmlRootElement(name = "mail")
@XmlAccessorType(XmlAccessType.FIELD)
public class DtoKvConnectMail {
    private String messageId;
    private String errorCode;
    private String errorMessage;
    private boolean errorBoolean;
    @XmlJavaTypeAdapter(IsoDateTimeAdapter.class)
    private DateTime readDate;

    /** Binds a Joda date to its ISO 8601 text. */
    static class IsoDateTimeAdapter extends XmlAdapter<String, DateTime> {
        @Override
        public DateTime unmarshal(String text) {
            // Uses the subclass's parser: null and "" give null, and any other text that is not
            // ISO 8601 throws.
            return DtoKvConnectMailReceived.readDateFromString(text);
        }

        @Override
        public String marshal(DateTime date) {
            // Joda's DateTime.toString prints ISO 8601, which unmarshal reads back.
            return date == null ? null : date.toString();
        }
    }
}
