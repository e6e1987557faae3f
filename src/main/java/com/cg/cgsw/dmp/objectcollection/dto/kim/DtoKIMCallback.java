package com.cg.cgsw.dmp.objectcollection.dto.kim;

import com.cgm.cgmassist.common.MultiHashMap;

import lombok.Data;

/**
 * Result of a KIM send reported by the connector: parameters error_code, error_code_smtp,
 * error_msg and message_id; codes are numbers as text, empty or "0" for none.
 */
@Data
public class DtoKIMCallback {
    /** Identifies the sent package (its name or the session call id it was sent with). */
    private String packageName;
    /** DMP module number, null if not reported. */
    private Integer dmpModule;
    private String messageId;
    private String errorCode;
    private String errorCodeSmtp;
    private String errorMessage;

    public DtoKIMCallback(MultiHashMap<String, Object> params, String packageName, Integer dmpModule) {
        this.packageName = packageName;
        this.dmpModule = dmpModule;
        this.messageId = text(params, "message_id");
        this.errorCode = text(params, "error_code");
        this.errorCodeSmtp = text(params, "error_code_smtp");
        this.errorMessage = text(params, "error_msg");
    }

    /**
     * The KIM error code, or the SMTP error code if there is no KIM error; 0 without error.
     *
     * @throws NumberFormatException if the code is not a number
     */
    public int getCombinedErrorCode() {
        int code = number(errorCode);
        // The KIM code is parsed first, so a non-numeric KIM code throws before the SMTP code is
        // read. Example: KIM "0" and SMTP "550" give 550.
        return code != 0 ? code : number(errorCodeSmtp);
    }

    private static int number(String code) {
        // Trims before parsing, so " 42 " gives 42; null or "" count as 0.
        return code == null || code.isEmpty() ? 0 : Integer.parseInt(code.trim());
    }

    private static String text(MultiHashMap<String, Object> params, String key) {
        Object value = params.get(key);
        // A null value stays null instead of becoming the text "null".
        return value == null ? null : value.toString();
    }
}
