// Stand-in for the hosting practice system (jdpconnect): the host's plug-in functions the program calls.
package com.compugroup.docportal.jdpconnect;

import com.cg.cgsw.communication.mail.MailOutbox;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cgm.cgmassist.common.MultiHashMap;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HostPlugins {

    private HostPlugins() {
    }

    /**
     * scanner/scan: one scan string per requested "select * from <table>" for which the patient's record file
     * HostPatientFile/<patientid>/<table>.csv exists (first line column names, then one row per line).
     */
    static MultiHashMap<String, Object> scan(Map<String, ?> parameters) {
        MultiHashMap<String, Object> answer = new MultiHashMap<>();
        Object restrictions = parameters.get("restrictions");
        Object patientId = restrictions instanceof Map ? ((Map<?, ?>) restrictions).get("patientid") : null;
        if (patientId == null || !(parameters.get("sql") instanceof Collection)) {
            return answer;
        }
        File records = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), "HostPatientFile" + File.separator + patientId);
        for (Object sql : (Collection<?>) parameters.get("sql")) {
            String query = sql.toString();
            String table = query.substring(query.toLowerCase().lastIndexOf(" from ") + 6).trim();
            File file = new File(records, table + ".csv");
            try {
                if (file.isFile()) {
                    List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
                    lines.removeIf(String::isBlank);
                    if (!lines.isEmpty()) {
                        answer.put(query, scanString(table, lines));
                    }
                }
            } catch (IOException e) {
                answer.put("errormessage", e.toString());
            }
        }
        return answer;
    }

    /** TABLE|<name>|<columns>|<rows incl. names>|N|<rows separated by ";", fields by ",", each URL-encoded>. */
    private static String scanString(String table, List<String> lines) {
        StringBuilder content = new StringBuilder();
        for (String line : lines) {
            List<String> fields = new ArrayList<>();
            for (String field : line.split(",", -1)) {
                fields.add(URLEncoder.encode(field.trim(), StandardCharsets.UTF_8));
            }
            content.append(content.length() == 0 ? "" : ";").append(String.join(",", fields));
        }
        return "TABLE|" + URLEncoder.encode(table, StandardCharsets.UTF_8) + "|" + lines.get(0).split(",", -1).length
                + "|" + lines.size() + "|N|" + content;
    }

    /** host:connect/SmartUpdate.setInstallationState: takes product name, version and state. */
    static MultiHashMap<String, Object> setInstallationState(Map<String, ?> parameters) {
        return checked(parameters, "productname", "productversion", "state");
    }

    /** networkdispatcher/setActiveState: takes "active" = true or false. */
    static MultiHashMap<String, Object> setActiveState(Map<String, ?> parameters) {
        Object active = parameters.get("active");
        if ("true".equals(active) || "false".equals(active)) {
            return checked(parameters);
        }
        return answer("-1", "Ungültiger Wert für active: " + active);
    }

    /** kim/sendMail: writes the mail with the XKM and index file into HostOutbox/KIM and answers with its message id. */
    static MultiHashMap<String, Object> sendKim(Map<String, ?> parameters) {
        MultiHashMap<String, Object> answer = new MultiHashMap<>();
        for (String key : new String[] { "sessioncallid", "xkmpath", "idxpath", "dmpmodule" }) {
            answer.put(key, parameters.get(key));
        }
        String recipients = (String) parameters.get("recipients");
        answer.put("error_code", "0");
        answer.put("error_code_smtp", "0");
        if (recipients == null || !recipients.contains("@")) {
            answer.put("error_code_smtp", "553");
            answer.put("error_msg", "Ungültige Empfängeradresse: " + recipients);
            return answer;
        }
        try {
            answer.put("message_id", MailOutbox.write("HostOutbox/KIM", UUID.randomUUID().toString(), (String) parameters.get("sender"), recipients,
                    "DMP-Lieferung Modul " + parameters.get("dmpmodule"), "",
                    Arrays.asList(new File((String) parameters.get("xkmpath")), new File((String) parameters.get("idxpath")))));
        } catch (IOException e) {
            answer.put("error_code", "1");
            answer.put("error_msg", "Versand fehlgeschlagen: " + e);
        }
        return answer;
    }

    /**
     * kvconnect/sendMail: writes the mail with the files of the directory into HostOutbox/KV-Connect and answers,
     * under the recipient's address, with the mail XML (root "mail") holding its message id.
     */
    static MultiHashMap<String, Object> sendKvConnect(Map<String, ?> parameters) {
        String recipient = (String) parameters.get("recipient");
        String login = (String) parameters.get("login");
        File[] files = new File(String.valueOf(parameters.get("directory"))).listFiles(File::isFile);
        MultiHashMap<String, Object> answer;
        if (login == null || login.isEmpty()) {
            answer = answer("-1", "Keine KV-Connect-Anmeldung angegeben");
        } else if (files == null || files.length == 0) {
            answer = answer("-1", "Keine Dateien im Verzeichnis " + parameters.get("directory"));
        } else {
            try {
                String id = MailOutbox.write("HostOutbox/KV-Connect", UUID.randomUUID().toString(), login, recipient, "DMP-Lieferung " + parameters.get("dmpmodule"),
                        "Absendersystem: " + parameters.get("sendersystem") + " " + parameters.get("sendersystemversion"),
                        Arrays.asList(files));
                answer = new MultiHashMap<>();
                answer.put(recipient, "<mail><messageId>" + id + "</messageId><errorBoolean>false</errorBoolean></mail>");
            } catch (IOException e) {
                answer = answer("-1", "Versand fehlgeschlagen: " + e);
            }
        }
        answer.put("function", "sendMail");
        answer.put("recipients", recipient);
        answer.put("dmpmodule", parameters.get("dmpmodule"));
        return answer;
    }

    /** An answer with errorcode 0, or -1 and an error message naming the first missing parameter. */
    private static MultiHashMap<String, Object> checked(Map<String, ?> parameters, String... keys) {
        for (String key : keys) {
            Object value = parameters.get(key);
            if (value == null || value.toString().isEmpty()) {
                return answer("-1", "Parameter fehlt: " + key);
            }
        }
        return answer("0", null);
    }

    private static MultiHashMap<String, Object> answer(String code, String message) {
        MultiHashMap<String, Object> answer = new MultiHashMap<>();
        answer.put("errorcode", code);
        if (message != null) {
            answer.put("errormessage", message);
            answer.put("error_msg", message);
        }
        return answer;
    }
}
