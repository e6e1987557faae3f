package com.cg.cgsw.domain.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;

import java.nio.file.Path;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KvConnectDispatchMappingTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void acknowledgmentOfTheKvIsShownWithItsFiles() {
        DtoStartParameter.setDebugMode(true);
        try {
            DtoDispatch dispatch = KvConnectDispatchMapping.convertForView(received(
                    "<fehler>0</fehler></paket><inhalt_ziparchiv><dmpbogen><dateiname>DM2_1.xml</dateiname></dmpbogen>"
                            + "<dmpbogen><dateiname>DM2_2.xml</dateiname></dmpbogen></inhalt_ziparchiv>"));
            assertEquals("0", dispatch.getDispatchStatus());
            assertEquals("14.05.2024 11:00", dispatch.getCreateDate());
            assertEquals("DM2", dispatch.getEDMPModuleName());
            String message = dispatch.getDispatchMessage();
            assertTrue(message.contains("am 14.05.2024 10:30 von der KV verarbeitet"), message);
            assertTrue(message.contains("enthält 2 Datei(en).<br>  - DM2_1.xml<br>  - DM2_2.xml"), message);
            assertTrue(message.contains("AUDIT-ID: 4711-0815"), message);
        } finally {
            DtoStartParameter.setDebugMode(false);
        }
    }

    @Test
    void errorOfTheKvIsShownWithItsCode() {
        DtoDispatch dispatch = KvConnectDispatchMapping.convertForView(received(
                "<fehler>12</fehler><fehlertext>Archiv nicht lesbar</fehlertext></paket>"));
        assertEquals("12", dispatch.getDispatchStatus());
        assertTrue(dispatch.getDispatchMessage().contains("Fehlercode 12:<br>Archiv nicht lesbar"));
    }

    /** A received DM2 acknowledgment: a text part and the receipt XML, whose package ends with the given elements. */
    private static DtoKvConnectMailReceived received(String receiptEnd) {
        DtoKvConnectMailReceived mail = new DtoKvConnectMailReceived();
        mail.setKvConnectId("K1");
        mail.setDateReceived(new DateTime(2024, 5, 14, 11, 0));
        mail.setEDmpModule(1);
        mail.setDecryptedMimemessage("MIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"b1\"\n\n"
                + "--b1\nContent-Type: text/plain; charset=UTF-8\n\nIhre Lieferung ist eingegangen.\nAUDIT-ID: 4711-0815\n"
                + "--b1\nContent-Type: application/xml\nContent-Disposition: attachment; filename=\"quittung.xml\"\n\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dmp_empfangsquittung><paket><anzahl_dateien>2</anzahl_dateien>"
                + "<empfangsdatum>2024-05-14T10:30:00</empfangsdatum>" + receiptEnd + "</dmp_empfangsquittung>\n--b1--\n");
        return mail;
    }
}
