// Stand-in for the external Telemail program: a sent mail lands in <working folder>/Mailausgang/Telemail/.
package com.cg.cgsw.communication.mail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;

public class Telemail {

    private final int timeout;
    private String returnMessage = "";

    /** @param timeout seconds to wait for the program to take the mail; 0 or less waits without limit */
    public Telemail(int timeout) {
        this.timeout = timeout;
    }

    /** The program counts as installed when its outbox folder exists or can be made. */
    public boolean isTelemailInstalled() {
        try {
            return Files.isDirectory(Files.createDirectories(MailOutbox.folder("Mailausgang/Telemail")));
        } catch (IOException e) {
            return false;
        }
    }

    /** Returns 0 when the mail was taken, 1 on an error, 2 when the timeout passed first. */
    public int sendTelemailMail(String recipient, String subject, Collection<File> files) throws InterruptedException {
        IOException[] error = new IOException[1];
        Thread send = new Thread(() -> {
            try {
                MailOutbox.write("Mailausgang/Telemail", null, null, recipient, subject, null, files);
            } catch (IOException e) {
                error[0] = e;
            }
        }, "Telemail");
        send.start();
        send.join(timeout > 0 ? timeout * 1000L : 0);
        if (send.isAlive()) {
            returnMessage = "Zeitüberschreitung nach " + timeout + " Sekunden";
            return 2;
        }
        if (error[0] != null) {
            returnMessage = "Fehler beim Versand: " + error[0].getMessage();
            return 1;
        }
        returnMessage = "OK";
        return 0;
    }

    public String getTelemailReturnMessage() {
        return returnMessage;
    }
}
