/*
 * Sends a mail with attachments through Telemail when Telemail is both installed and enabled in
 * the stored settings, and otherwise through DMPMapi. On any exception it logs the error and shows
 * a German dialog asking the user to send the mail by hand. It then opens the folder of the
 * attachments. sendOutlookMail is a separate package-private route through OutlookMail. The
 * Telemail settings are read before the try block, so failures there propagate to the caller.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.communication.mail.DMPMapi;
import com.cg.cgsw.communication.mail.MailAttachment;
import com.cg.cgsw.communication.mail.OutlookMail;
import com.cg.cgsw.communication.mail.Telemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.domain.gui.OptionPane;
import com.cg.cgsw.domain.service.api.ISoftwareService;
import com.cg.cgsw.utilities.logger.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class CustomMail {
	private final ISoftwareService softwareService = new SoftwareService();
	
	public boolean sendMail(String sender, String recipient, String body, String subject, Collection<MailAttachment> attachmentCollection) {
		DtoTelemail dto = softwareService.getTelemail();
		Telemail telemail = new Telemail(dto.getTimeout());

		try{
			if (telemail.isTelemailInstalled() && dto.isTelemail()) {
				Collection<File> col = new ArrayList<File>();
				for (MailAttachment mailAttachment : attachmentCollection) {
					col.add(mailAttachment.getFile());
				}
				
				// Only the recipient, subject and attachment files are passed on this path; sender
				// and body are not. A non-zero return code shows the Telemail message, and the
				// thrown exception then leads into the same fallback as any other error.
				int returnCode = telemail.sendTelemailMail(recipient, subject, col);
				if (returnCode != 0) {
					new OptionPane("Telemail meldet:\n" + telemail.getTelemailReturnMessage(), "Fehler", OptionPane.ERROR_MESSAGE);
					throw new Exception("Telemail error");
				}
				
			} else {
				DMPMapi email = new DMPMapi();
				// The DMPMapi result is returned as is, so a false from it skips the fallback
				// dialog.
				return email.sendMail(sender, recipient, body, subject, attachmentCollection);
			}
			
		} catch (Exception e) {
			Logger.getInstance().error(this, "Could not send email", e);
			File fileFolder = null;
			String attachmentFiles = "";
			// fileFolder ends up as the last attachment's file, and its parent directory is what
			// gets opened below. The isEmpty check further down keeps it from being null there.
			for (MailAttachment mailAttachment : attachmentCollection) {
				fileFolder = mailAttachment.getFile();
				attachmentFiles += "<br>" + fileFolder.getName();
			}
			if (!attachmentFiles.isEmpty()) {
				attachmentFiles = " und fügen Sie die folgenden Dateien hinzu:" + attachmentFiles;
			}

			String message = "<html>Es wurde keine E-Mail an das Support-Team versendet. <br>" +
					"Falls dies gewünscht ist, senden Sie manuell eine E-Mail an<br> <b>" + recipient + "</b><br>" +
					attachmentFiles +
					"</html>";
			new OptionPane(message, "Fehler", OptionPane.ERROR_MESSAGE);

			if (!attachmentCollection.isEmpty() && Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().open(fileFolder.getParentFile());
				} catch (IOException e1) {
					Logger.getInstance().error(this, "Could not open file: " + fileFolder.getAbsolutePath());
				}
			}

			return false;
		}
		return true;
	}

	/**
	 * Returns true whatever OutlookMail does. The Outlook window is requested visible only in
	 * debug mode.
	 */
	boolean sendOutlookMail(String sender, String recipient, String body, String subject, Collection<MailAttachment> attachmentCollection) {
		boolean showOutlook = DtoStartParameter.isDebugMode();
		OutlookMail mail = new OutlookMail();
		mail.sendOutlookMail(sender, recipient, body, subject, attachmentCollection, showOutlook);
		return true;
	}
}
