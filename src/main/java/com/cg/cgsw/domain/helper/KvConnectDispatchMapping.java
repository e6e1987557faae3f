/*
 * Turns a KV-Connect mail DTO into a DtoDispatch for display, filling in its creation date, status
 * code, HTML hover message, read flag and DMP module name. convertForView branches on the mail's
 * dates. A sent date makes the dispatch pending with a send confirmation. A received date first
 * checks the mail's own error fields, and only if they are clear parses the decrypted MIME
 * acknowledgment to take the status and message from its package. The remaining private methods
 * build the HTML strings, and every method is static with no shared state.
 */
package com.cg.cgsw.domain.helper;

import com.cg.cgsw.communication.cgmAssist.DtoKvConnectMailReceivedWithMimeHandling;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.KvConnectStatusHelper;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.DmpEmpfangsquittung;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.Dmpbogen;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.InhaltZiparchiv;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.Paket;
import com.cg.cgsw.utilities.logger.Logger;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * Mapping Utils Klasse
 */
public class KvConnectDispatchMapping {

	/**
	 * Mapping für die GUI Repräsentation
	 * @param mail
	 * @return DtoDispatch
	 */
	public static DtoDispatch convertForView(DtoKvConnectMailReceived mail) {
		DtoDispatch dispatch = new DtoDispatch();
		dispatch.setKvConnectMailReceived(mail);
		// The dispatch id is taken directly from the mail's KV-Connect id.
		dispatch.setIdDocumentationDispatch(mail.getKvConnectId());

		DateTime dateSent = mail.getDateSent();
		DateTime dateReceived = mail.getDateReceived();
		// The sent date is checked first, so a mail carrying both dates is treated as sent. If
		// neither date is set, no date, status or message is assigned.
		if(dateSent != null){
			handleSendSuccess(mail, dispatch, dateSent);
		}else if(dateReceived != null){
			dispatch.setCreateDate(DtoKvConnectMailReceived.getAsGermanDate(dateReceived));

			// The acknowledgment is parsed only when the mail-level error fields are all empty, so
			// a transport error is never overwritten by the KV's receipt.
			boolean hasErrorOccoured = checkForRecivementError(mail, dispatch);
			if (!hasErrorOccoured) {
				checkMailForKvErrors(mail, dispatch);
			}
		}
		DateTime readDate = mail.getReadDate();
		// The report counts as read exactly when a read date is present.
		dispatch.setKvConnectReportRead(readDate!=null);
		String modName = "";
		// A module number of 0 leaves the module name as the empty string; any other number is
		// mapped through EDmpModule to its constant name.
		if (mail.getEDmpModule() != 0) {
			modName = EDmpModule.getEnumBasedOnModulNr(mail.getEDmpModule()).name();
		}
		dispatch.setEDMPModuleName(modName);
		return dispatch;
	}



	private static void checkMailForKvErrors(DtoKvConnectMailReceived mail, DtoDispatch dispatch) {
		String decryptedMimemessage = mail.getDecryptedMimemessage();
		// A null or empty decrypted message leaves the dispatch's status and message unset.
		if(StringUtils.isNotEmpty(decryptedMimemessage)){
			try {
				DtoKvConnectMailReceivedWithMimeHandling mimeHandling = new DtoKvConnectMailReceivedWithMimeHandling(mail);
				DmpEmpfangsquittung acknowledgmentObject = mimeHandling.getAcknowledgmentObject();
				// Without an acknowledgment object, nothing is written to the dispatch.
				if (acknowledgmentObject != null) {
					Paket paket = acknowledgmentObject.getPaket();
					String fehlerCode = paket.getFehlerCode();
					// A null code or "0" counts as success. Any other code, for example "3",
					// selects the error message built from the package.
					if (fehlerCode != null && !fehlerCode.equals("0")) {
						String errorMessage = getKvTelematikErrorMessage(acknowledgmentObject);
						dispatch.setDispatchMessage(errorMessage);
					} else {
						dispatch.setDispatchMessage(getSuccessMessage(mail, acknowledgmentObject));
					}
					// The package's code becomes the status even when it is null or "0".
					dispatch.setDispatchStatus(fehlerCode);
				}
			}catch (InvocationTargetException|IllegalAccessException|IOException|JAXBException|MessagingException e) {
				Logger.getInstance().error(KvConnectDispatchMapping.class, e);
			}
		}
	}

	/**
	 * Prüft den Empfang auf Fehler
	 */
	private static boolean checkForRecivementError(DtoKvConnectMailReceived mail, DtoDispatch dispatch) {
		String errorCode = mail.getErrorCode();
		// A non-empty value in any one of the three fields marks the mail as failed.
		boolean hasAnErrorOccoured = StringUtils.isNotEmpty(mail.getIsError()) || StringUtils.isNotEmpty(errorCode) || StringUtils.isNotEmpty(mail.getErrorMessage());
		if(hasAnErrorOccoured){
			// The mail's own error code is preferred. For example, a mail with only an error
			// message and no code gets the fixed status "80".
			if (StringUtils.isNotEmpty(errorCode)) {
				dispatch.setDispatchStatus(errorCode);
			} else {
				dispatch.setDispatchStatus("80");
			}
			dispatch.setDispatchMessage(getKvCommunicationsPluginError(mail));
		}
		return hasAnErrorOccoured;
	}


	private static void handleSendSuccess(DtoKvConnectMailReceived mail, DtoDispatch dispatch, DateTime dateSent) {
		dispatch.setCreateDate(DtoKvConnectMailReceived.getAsGermanDate(dateSent));
		// The status string is the toString text of the PENDING icon type rather than a numeric
		// code.
		dispatch.setDispatchStatus(KvConnectStatusHelper.DispatchIconType.PENDING.toString());
		dispatch.setDispatchMessage(getSuccessfullySend(mail));
	}

	/**
	 * Erfolgreich Versand
	 * @param mail
	 * @return String
	 */
	private static String getSuccessfullySend(DtoKvConnectMail mail) {
		StringBuffer result = new StringBuffer();

		// The message is wrapped in html tags so Swing components render it as formatted text.
		result.append("<html>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<b>Die Nachricht wurde erfolgreich <u>versendet</u>.</b>");
		result.append("<br>");
		result.append("<br>");
		result.append("Die MessageId lautet: " +mail.getMessageId());
		result.append("<br>");
		result.append("</font>");
		result.append("</html>");

		return result.toString();
	}
	/**
	 * Mapping für die GUI Repräsentation.
	 * Dispatch nicht Erfolgreich versendet
	 * @param mail
	 * @return String
	 */
	private static String getKvCommunicationsPluginError(DtoKvConnectMail mail) {
		StringBuffer result = new StringBuffer();

		result.append("<html>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<font color=\"#e60000\">");
		// The doubled backslash in the literal yields a single backslash in the displayed text.
		result.append("<b>Beim Versand\\Empfang wurde ein Fehler festgestellt !</b>");
		result.append("</font>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<br>");
		result.append("<br>");

		String errorCode = mail.getErrorCode();
		// The "Fehlercode" line appears only for a non-empty code, but the line break after it is
		// always added.
		if (StringUtils.isNotEmpty(errorCode)) {
			result.append("Fehlercode " + errorCode);
		}
		result.append("<br>");
		result.append("<font color=\"#404040\">");
		// defaultString turns a null error message into an empty string.
		result.append(StringUtils.defaultString(mail.getErrorMessage()));
		result.append("</font>");
		result.append("</font>");
		result.append("</html>");

		return result.toString();
	}

	/**
	 * Mapping Telematik Fehler.
	 * @param acknowledgmentObject
	 * @return String
	 */
	private static String getKvTelematikErrorMessage(DmpEmpfangsquittung acknowledgmentObject) {
		StringBuffer result = new StringBuffer();
		Paket paket = acknowledgmentObject.getPaket();

		result.append("<html>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<font color=\"#e60000\">");
		result.append("<b>Beim Empfang wurde ein Fehler festgestellt !</b>");
		result.append("</font>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<br>");
		result.append("<br>");
		// The package's error code and error text are inserted without escaping.
		result.append("Fehlercode "+ paket.getFehlerCode() +":");
		result.append("<br>");
		result.append(paket.getFehlertext());
		result.append("</font>");
		result.append("</html>");

		return result.toString();
	}

	private static String getSuccessMessage(DtoKvConnectMailReceived mail, DmpEmpfangsquittung acknowledgmentObject) {
		StringBuffer result = new StringBuffer();

		Paket paket = acknowledgmentObject.getPaket();
		InhaltZiparchiv inhaltZiparchiv = acknowledgmentObject.getInhaltZiparchiv();
		List<Dmpbogen> dmpbogen = inhaltZiparchiv.getDmpbogen();

		result.append("<html>");
		result.append("<font face=\"Arial\" size=\"3\"> ");
		result.append("<b>Die Nachricht wurde fehlerfrei Empfangen.</b>");				   
		result.append("<br>");
		// The package's receipt date string is parsed and then reformatted as a German date.
		String empfangsDatum = DtoKvConnectMailReceived.getAsGermanDate(DtoKvConnectMailReceived.readDateFromString(paket.getEmpfangsdatum()));
		result.append("Und am "+empfangsDatum+" von der KV verarbeitet.");
		result.append("<br>");
		result.append("<br>");
		// The file count comes from the package field, while the names listed below come from the
		// Dmpbogen entries of the ZIP contents.
		result.append("Das übermittelte ZIP-Archiv enthält "+paket.getAnzahlDateien()+" Datei(en).");
		result.append("<br>");
		for (Dmpbogen bogen :dmpbogen) {
			String dateiname = bogen.getDateiname();
			result.append("  - ");
			result.append(dateiname);
			result.append("<br>");
		}
		result.append("<br>");
		DateTime readDate = mail.getReadDate();
		if(readDate!=null){
			result.append("Gelesen am: "+ DtoKvConnectMailReceived.getAsGermanDate(readDate));
			result.append("<br>");
		}
		boolean debugMode = DtoStartParameter.isDebugMode();
		// In debug mode, the line holding the audit id from the MIME body is appended.
		if(debugMode){
			//in debugmode werden die audit-ids im mail icon mit HTML ausgegeben
			result.append(getAuditId(mail));
		}
		result.append("</font>");
		result.append("</html>");
		return result.toString();
	}

	/**
	 * Get eines Audit-id
	 * @param mail
	 * @return String
	 */
	private static String getAuditId(DtoKvConnectMailReceived mail) {
		// Without a decrypted message, there is no body to search, so no audit id is returned.
		if(StringUtils.isEmpty(mail.getDecryptedMimemessage())){
			return null;
		}
		String body = null;
		try {
			DtoKvConnectMailReceivedWithMimeHandling mimeMail = new DtoKvConnectMailReceivedWithMimeHandling(mail);
			if (mimeMail != null) {
				body = mimeMail.getMime().getBody();
			}
		} catch (IOException | MessagingException| InvocationTargetException | IllegalAccessException e) {
			Logger.getInstance().error(KvConnectDispatchMapping.class, e);
		}
		// The body stays null when constructing the MIME wrapper throws, and in that case the scan
		// is skipped.
		if(body != null) {
			InputStream stream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
			Scanner txtscan = new Scanner (stream);
			// The body is scanned line by line and the whole first line containing "AUDIT-ID" is
			// returned. For example, the body "a\nX AUDIT-ID 5" yields "X AUDIT-ID 5".
			while (txtscan.hasNextLine()) {
				String line = txtscan.nextLine();
				if(StringUtils.contains(line, "AUDIT-ID")) {
					return line;
				}
			}
		}

		// null is returned when no line contains the marker.
		return null;
	}
}
