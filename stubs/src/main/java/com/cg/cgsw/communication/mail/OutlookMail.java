// Stand-in for the Outlook automation: a sent mail lands in <working folder>/Mailausgang/Outlook/.
package com.cg.cgsw.communication.mail;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.util.Collection;

public class OutlookMail {

    /** showOutlook would show the mail window first; the stand-in has no window and only logs it. */
    public boolean sendOutlookMail(String sender, String recipient, String body, String subject,
            Collection<MailAttachment> attachments, boolean showOutlook) {
        try {
            Logger.getInstance().debug(this, "Outlook mail to " + recipient + (showOutlook ? " (angezeigt)" : ""));
            MailOutbox.write("Mailausgang/Outlook", null, sender, recipient, subject, body, MailOutbox.files(attachments));
            return true;
        } catch (IOException e) {
            Logger.getInstance().error(this, "Could not send the Outlook mail", e);
            return false;
        }
    }
}
