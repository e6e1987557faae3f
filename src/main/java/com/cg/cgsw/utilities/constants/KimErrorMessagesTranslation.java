package com.cg.cgsw.utilities.constants;

import java.util.Map;

/**
 * German texts for the error codes of a KIM dispatch: the code of the receiving side and the SMTP
 * reply code of the mail server (RFC 5321).
 */
public final class KimErrorMessagesTranslation {

    /**
     * Map.of takes at most ten pairs. A further code needs Map.ofEntries. The map cannot be
     * changed.
     */
    private static final Map<Integer, String> SMTP = Map.of(
            421, "Der Mailserver ist nicht erreichbar.",
            450, "Das Postfach ist vorübergehend nicht erreichbar.",
            451, "Der Mailserver hat die Verarbeitung abgebrochen.",
            452, "Der Mailserver hat nicht genügend Speicherplatz.",
            530, "Die Anmeldung am Mailserver ist erforderlich.",
            535, "Die Anmeldung am Mailserver ist fehlgeschlagen.",
            550, "Das Postfach des Empfängers ist nicht verfügbar.",
            552, "Die Nachricht überschreitet den Speicherplatz des Empfängers.",
            553, "Die Empfängeradresse ist ungültig.",
            554, "Die Übertragung ist fehlgeschlagen.");

    private KimErrorMessagesTranslation() {
    }

    public static String getErrorTranslation(String errorCode) {
        return "Der Versand ist fehlgeschlagen (Fehlercode " + errorCode + ").";
    }

    /**
     * @return the text for both codes, "" if neither is set
     * @throws NumberFormatException if a code is not a number
     */
    public static String getCombinedErrorTranslation(String errorCode, String errorCodeSmtp) {
        // Both codes are parsed first, so a code that is not a number throws before any text is
        // built.
        int code = toInt(errorCode);
        int smtp = toInt(errorCodeSmtp);
        StringBuilder text = new StringBuilder();
        // A null, blank or "0" code counts as unset. A nonzero code here also means errorCode is
        // not null.
        if (code != 0) {
            text.append(getErrorTranslation(errorCode.trim()));
        }
        if (smtp != 0) {
            // The space is added only when both codes appear. E.g. ("", "999") gives "SMTP-Fehler
            // 999: Unbekannter Fehler des Mailservers.". The SMTP code is appended as parsed, so "
            // 0550" shows as 550.
            text.append(text.length() > 0 ? " " : "").append("SMTP-Fehler ").append(smtp).append(": ")
                    .append(SMTP.getOrDefault(smtp, "Unbekannter Fehler des Mailservers."));
        }
        return text.toString();
    }

    private static int toInt(String code) {
        // Surrounding spaces are trimmed. A negative code such as "-1" parses and counts as set.
        return code == null || code.trim().isEmpty() ? 0 : Integer.parseInt(code.trim());
    }
}
