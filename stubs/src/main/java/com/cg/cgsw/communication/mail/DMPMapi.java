// Stand-in for the Windows MAPI mail client: a sent mail lands in <working folder>/Mailausgang/MAPI/.
package com.cg.cgsw.communication.mail;

import java.io.IOException;
import java.util.Collection;

public class DMPMapi {

    public boolean sendMail(String sender, String recipient, String body, String subject,
            Collection<MailAttachment> attachments) throws IOException {
        MailOutbox.write("Mailausgang/MAPI", null, sender, recipient, subject, body, MailOutbox.files(attachments));
        return true;
    }
}
