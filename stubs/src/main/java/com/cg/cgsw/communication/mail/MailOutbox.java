// Stand-in for the outside mail programs and the host's mail plug-ins: the outbox folders into which they "send" their mails.
package com.cg.cgsw.communication.mail;

import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public final class MailOutbox {

    private MailOutbox() {
    }

    /** An outbox folder under the working folder, e.g. Mailausgang/<program>. */
    static Path folder(String outbox) {
        return new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), outbox).toPath();
    }

    /**
     * Writes mail.txt and copies the attachments into a new folder <outbox>/<name> (name null: the time);
     * returns the folder's name.
     */
    public static String write(String outbox, String name, String sender, String recipient, String subject, String body,
            Collection<File> attachments) throws IOException {
        if (attachments != null) {
            for (File file : attachments) {
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
            }
        }
        Path base = Files.createDirectories(folder(outbox));
        String stamp = name != null ? name : new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        Path dir = null;
        for (int i = 0; dir == null; i++) {
            try {
                dir = Files.createDirectory(base.resolve(i == 0 ? stamp : stamp + "_" + i));
            } catch (FileAlreadyExistsException e) {
                // another mail in the same millisecond: take the next name
            }
        }
        StringBuilder text = new StringBuilder();
        text.append("Von: ").append(sender == null ? "" : sender).append('\n');
        text.append("An: ").append(recipient).append('\n');
        text.append("Betreff: ").append(subject).append('\n');
        if (attachments != null) {
            for (File file : attachments) {
                Files.copy(file.toPath(), dir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
                text.append("Anhang: ").append(file.getName()).append('\n');
            }
        }
        text.append('\n').append(body == null ? "" : body).append('\n');
        Files.write(dir.resolve("mail.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        return dir.getFileName().toString();
    }

    static Collection<File> files(Collection<MailAttachment> attachments) {
        return attachments == null ? null : attachments.stream().map(MailAttachment::getFile).toList();
    }
}
