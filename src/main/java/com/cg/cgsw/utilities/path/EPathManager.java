package com.cg.cgsw.utilities.path;

import java.io.File;

/**
 * The paths of the program. File-system paths lie under one working folder, the system property
 * {@code dmp.home} (default {@code <user.home>/DMP-Assist/}); resource paths name class-path resources.
 */
public enum EPathManager {

    /** Directory of the Derby database. */
    PATH_DATABASE(Kind.HOME, "Datenbank"),
    /** Property file of the user messages. */
    PATH_CLIENT_PROPERTY_MESSAGE(Kind.RESOURCE, "com/cg/cgsw/utilities/resource/message.properties"),
    /** Property file of the GUI labels. */
    PATH_CLIENT_PROPERTY_GUI(Kind.RESOURCE, "com/cg/cgsw/utilities/resource/gui.properties"),
    /** Class-loader folder of the large images. */
    PATH_IMAGE_LARGE(Kind.RESOURCE, "com/cg/cgsw/utilities/image/large/"),
    /** Class-loader folder of the small images. */
    PATH_IMAGE_SMALL(Kind.RESOURCE, "com/cg/cgsw/utilities/image/small/"),
    /** Property file of the KBV check module (XPM) paths and settings. */
    PATH_KBV_XPM_PROPERTY(Kind.RESOURCE, "com/cg/cgsw/utilities/resource/xpm.properties"),
    /** Property file of the KBV crypto module (XKM) paths and settings. */
    PATH_KBV_XKM_PROPERTY(Kind.RESOURCE, "com/cg/cgsw/utilities/resource/xkm.properties"),
    /** The working folder itself. */
    PATH_DMP_ASSIST_DIRECTORY(Kind.HOME, ""),
    /** Directory of the dispatch archive. */
    PATH_ARCHIVE(Kind.HOME, "Archiv" + File.separator),
    /** Class-path folder of the XSL style sheets. */
    PATH_XSL_DIRECTORY(Kind.RESOURCE, "/com/cg/cgsw/utilities/xsl/"),
    /** Directory of the serial-letter masters of the practices. */
    PATH_SERIAL_LETTER_DIRECTORY(Kind.HOME, "Serienbrief" + File.separator),
    /** The original serial-letter master. */
    PATH_SERIAL_LETTER_ORIGINAL(Kind.HOME, "Serienbrief" + File.separator + "SerialLetterMaster.doc"),
    /** Class-path folder of the print templates. */
    PATH_PRINT_EWE(Kind.RESOURCE, "/com/cg/cgsw/domain/service/printer/resources/");

    private enum Kind { HOME, RESOURCE }

    private final Kind kind;
    private final String path;

    EPathManager(Kind kind, String path) {
        this.kind = kind;
        this.path = path;
    }

    public String getPath() {
        // Home paths are resolved on each call, so setting dmp.home after class loading still
        // takes effect; resource paths are returned as given.
        return kind == Kind.HOME ? getHome() + path : path;
    }

    private static String getHome() {
        String home = System.getProperty("dmp.home",
                System.getProperty("user.home") + File.separator + "DMP-Assist");
        // Ensures exactly one separator between home and the relative path: "/tmp/x" and "Archiv/"
        // give "/tmp/x/Archiv/".
        return home.endsWith(File.separator) ? home : home + File.separator;
    }
}
