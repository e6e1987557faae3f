package com.cg.cgsw.utilities.converter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Text conversions.
 */
public final class StringConverter {

    private StringConverter() {
    }

    /** @return the text with HTML special characters escaped, "" for null */
    public static String escapeHtml(String text) {
        // Null becomes "" so the result can go straight into HTML text.
        return text == null ? "" : StringEscapeUtils.escapeHtml(text);
    }
}
