// Stand-in for the outside mail programs: the outbox folder into which the stand-ins "send" their mails.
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

final class MailOutbox {

    private MailOutbox() {
    }

    /** The folder of the program's sent mails: <working folder>/Mailausgang/<program>/. */
    static Path folder(String program) {
        return new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), "Mailausgang" + File.separator + program).toPath();
    }

    /** Writes mail.txt and copies the attachments into a new folder of the outbox; returns that folder. */
    static Path write(String program, String sender, String recipient, String subject, String body,
            Collection<File> attachments) throws IOException {
        if (attachments != null) {
            for (File file : attachments) {
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
            }
        }
        Path base = Files.createDirectories(folder(program));
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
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
        return dir;
    }

    static Collection<File> files(Collection<MailAttachment> attachments) {
        return attachments == null ? null : attachments.stream().map(MailAttachment::getFile).toList();
    }
}
