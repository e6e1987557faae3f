/*
 * Holds one immutable file reference for a mail attachment, fixed at construction.
 */
package com.cg.cgsw.communication.mail;

import java.io.File;

/**
 * A file attached to a mail.
 */
public class MailAttachment {

    private final File file;

    public MailAttachment(File file) {
        this.file = file;
    }

    /**
     * new File only wraps the path; nothing checks that the file exists.
     */
    public MailAttachment(String path) {
        this(new File(path));
    }

    public File getFile() {
        return file;
    }
}
