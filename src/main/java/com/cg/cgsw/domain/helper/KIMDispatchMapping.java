/*
 * Builds dispatch view objects from received KIM mail records. convertForView only derives a
 * status and message from the mail's error code and dates. setSuccesfullDispatchMessage also
 * assembles an HTML message with two columns. The left column holds the error code with its
 * translation, the processing date, the message id and the file names from the stored receipt. The
 * right column holds contact data for the practice's data acceptance point. A receipt that cannot
 * be loaded is logged and reported as unavailable, so the message is still built.
 */
package com.cg.cgsw.domain.helper;

import com.cg.cgsw.addon.dal.DalDispatch;
import com.cg.cgsw.communication.cgmAssist.KIMConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.KvConnectStatusHelper;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMDmpBogen;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMDmpEmpfangsquittung;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMPaket;
import com.cg.cgsw.domain.service.DataPointService;
import com.cg.cgsw.utilities.constants.KimErrorMessagesTranslation;
import com.cg.cgsw.utilities.converter.StringConverter;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class KIMDispatchMapping
{
	/**
	 * Only static members, so no instances are created.
	 */
	private KIMDispatchMapping()
	{
		// Do nothing
	}

	public static DtoDispatch convertForView(DtoKIMMailReceived mail)
	{
		DtoDispatch dispatch = new DtoDispatch();
		dispatch.setKimMailReceived(mail);

				// Sent but not yet received: a non-zero error code becomes the status, and
				// otherwise the mail counts as pending.
				if (mail.getDateSent() != null && mail.getDateReceived() == null)
				{
					if (mail.getErrorCode() != null && !mail.getErrorCode().equals("0"))
					{
						dispatch.setDispatchStatus(mail.getErrorCode());
					}
					else
					{
						dispatch.setDispatchStatus(KvConnectStatusHelper.DispatchIconType.PENDING.toString());
					}
				}
				else
				{
					// In every other case the raw error code is the status, including null or "0".
					dispatch.setDispatchStatus(mail.getErrorCode());
				}

				dispatch.setDispatchMessage(mail.getErrorMessage());
		return dispatch;
	}

	/**
	 * Wraps the mail in a new dispatch whose message is the HTML built below. The start and end
	 * are logged with the elapsed milliseconds.
	 */
	public static DtoDispatch setSuccesfullDispatchMessage(DtoKIMMailReceived mail)
	{
		long startTime = System.currentTimeMillis();
		Logger.getInstance().info(KIMDispatchMapping.class, "Starte setSuccesfullDispatchMessage() für MessageID: " + mail.getMessageId());

		final DtoDispatch dispatch = new DtoDispatch();
		dispatch.setKimMailReceived(mail);

		KIMDmpEmpfangsquittung quittung = null;

		try
		{
			DalDispatch dalDispatch = new DalDispatch();
			// The receipt path is read from the stored mail with the same message id, not from the
			// passed object. An empty result makes get(0) throw, which the catch below logs,
			// leaving quittung null.
			List<DtoKIMMailReceived> mailList = dalDispatch.DispatchDal_getMailsFromKIMMessageId(mail.getMessageId(), true);
			final DtoKIMMailReceived kimMail = mailList.get(0);
			String receiptPath = kimMail.getReceiptPath();

			if (receiptPath != null)
			{
				File kimReceipt = new File(receiptPath);
				KIMConnector kimConnector = KIMConnector.getInstance();
				quittung = kimConnector.getReceipt(kimReceipt);
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(KIMDispatchMapping.class, "Fehler beim Setzen der erfolgreichen Dispatch-Nachricht: " + e.getMessage(), e);
		}

		String errorCode = mail.getErrorCode();
		// Looked up on every call. It returns null when the practice has no data points.
		DtoKbvSddaShow contactInfo = getDataPointContactInfo();

		StringBuilder result = new StringBuilder();
		result.append("<html><style>");
		result.append("body { font-family: sans-serif; font-size: 11px; }");
		result.append("b { font-weight: bold; }");
		result.append("td.dispatch { vertical-align: top; padding: 8px; }");
		result.append("</style><body>");

		result.append("<table width='100%' cellpadding='0' cellspacing='0'>");

		// === Kopfzeile ===
		result.append("<tr>");
		result.append("<td width='50%' class='dispatch'><b>");
		// An error code counts only when it is non-null, non-empty and not "0"; the same test
		// guards the translated message below.
		if (errorCode != null && !"0".equals(errorCode) && !errorCode.isEmpty())
		{
			result.append("Die Nachricht besitzt folgenden Fehlercode: ").append(errorCode);
		}
		else
		{
			result.append("Die Nachricht wurde fehlerfrei empfangen.");
		}
		result.append("</b></td>");

		result.append("<td width='50%' class='dispatch' style='border-left:1px solid #ccc; padding-left:16px;'><b>");
		result.append("Kontaktdaten der Datenannahmestelle:");
		result.append("</b></td>");
		result.append("</tr>");

		// === Inhalte ===
		result.append("<tr>");

		// Linke Spalte: Nachrichtendetails
		result.append("<td width='50%' class='dispatch'>");
		if (errorCode != null && !"0".equals(errorCode) && !errorCode.isEmpty())
		{
			result.append("Fehlermeldung: ").append(KimErrorMessagesTranslation.getErrorTranslation(errorCode))
					.append("<br>");
		}

		result.append("<br>");

		DateTime dateReceived = mail.getDateReceived();

		if (dateReceived != null)
		{
			// The conversion keeps the DateTime's own zone. The pattern prints day.month.year and
			// a 24-hour time with seconds.
			ZonedDateTime zonedDateTime = dateReceived.toGregorianCalendar().toZonedDateTime();

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

			String formattedDate = zonedDateTime.format(formatter);

			result.append("Von der KV verarbeitet am: ").append(formattedDate).append("<br>");
		}
		else
		{
			result.append("Einlesedatum der KBV: Unbekannt<br>");
		}

		// The message id is HTML-escaped before the emptiness check and its insertion.
		String kimMessageID = StringConverter.escapeHtml(mail.getMessageId());

		if (!kimMessageID.isEmpty())
		{
			result.append("Die KIM MessageID lautet: ").append(kimMessageID).append("<br>");
		}
		else
		{
			result.append("Die KIM MessageID ist nicht verfügbar.<br>");
		}

		// The file count comes from the package entry, while the listed names come from the zip
		// content. Null entries are skipped, so the count and the list can differ.
		if (quittung != null && quittung.getPaket() != null)
		{
			KIMPaket paket = quittung.getPaket();
			result.append("<br>Das übermittelte Zip-Archiv enthält ").append(paket.getAnzahlDateien())
					.append(" Datei(en):<br><ul>");

			if (quittung.getInhaltZiparchiv() != null)
			{
				for (KIMDmpBogen datei : quittung.getInhaltZiparchiv().getDmpbogen())
				{
					if (datei != null)
					{
						result.append("<li>").append(datei.getDateiname()).append("</li>");
					}
				}
			}

			result.append("</ul>");
		}
		else
		{
			result.append("Die Quittung ist nicht verfügbar.<br>");
		}

		result.append("</td>");

		// Rechte Spalte: Kontaktdaten
		result.append("<td width='50%' class='dispatch' style='border-left:1px solid #ccc; padding-left:16px;'>");
		// Tracks whether any contact line was written, so the placeholder appears both when no
		// contact info exists and when all its fields are blank.
		boolean hasContact = false;

		if (contactInfo != null)
		{
			if (StringUtils.isNotBlank(contactInfo.getLongName()))
			{
				result.append("Name: ").append(StringConverter.escapeHtml(contactInfo.getLongName()))
						.append("<br>");
				hasContact = true;
			}
			if (StringUtils.isNotBlank(contactInfo.getEmail()))
			{
				result.append("E-Mail: ").append(StringConverter.escapeHtml(contactInfo.getEmail())).append("<br>");
				hasContact = true;
			}
			String phone = formatPhone(contactInfo.getContactPhonePrefix(), contactInfo.getContactPhone());

			if (StringUtils.isNotBlank(phone))
			{
				result.append("Telefon: ").append(phone).append("<br>");
				hasContact = true;
			}

			if (!hasContact)
			{
				result.append("<i>Keine Kontaktdaten hinterlegt</i><br>");
			}
		}
		else
		{
			result.append("<i>Keine Kontaktdaten hinterlegt</i><br>");
		}

		// The hint is added only when the mail has no receive date, was sent, has no user
		// acknowledgement, and more than 72 weekday hours have passed since sending.
		if (dateReceived == null)
		{
			DateTime sendDate = dispatch.getKimMailReceived().getDateSent();
			DateTime userAcknowledgementDate = dispatch.getKimMailReceived().getUserAcknowledgmentDate();

			if (sendDate != null && userAcknowledgementDate == null)
			{
				DateTime now = new DateTime();
				int workingHoursPassed = calculateWorkingHoursBetween(sendDate, now);

				if (workingHoursPassed > 72)
				{
					result.append(
							"<br><i>Hinweis:<br>Die manuelle Anpassung des Versandstatus darf nur nach Bestätigung der zuständigen Datenstelle vorgenommen werden.</i>");
				}
			}
		}

		result.append("</td>");

		result.append("</tr>");
		result.append("</table>");
		result.append("</body></html>");

		dispatch.setDispatchMessage(result.toString());

		long endTime = System.currentTimeMillis();
		Logger.getInstance().info(KIMDispatchMapping.class, "Fertig mit setSuccesfullDispatchMessage() für MessageID: "
				+ mail.getMessageId() + ", Dauer: " + (endTime - startTime) + " ms");

		return dispatch;
	}

	/**
	 * Uses the first data point the collection's iterator yields and returns its assigned data
	 * acceptance. It returns null when the collection is null or empty.
	 */
	public static DtoKbvSddaShow getDataPointContactInfo()
	{
		DataPointService dataPointService = new DataPointService();

		Collection<DtoKbvSddaList> dataPointCollection = dataPointService.getAllDatapointByPractice();

		if (dataPointCollection != null && !dataPointCollection.isEmpty())
		{
			DtoKbvSddaList dtoKbvSddaList = dataPointCollection.iterator().next();
			return dataPointService.showAssignedDataacceptance(dtoKbvSddaList.getSddaId());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Joins the non-blank parts with one space. ("030", "12345") gives "030 12345", (" ", "12345")
	 * gives "12345", and two blanks give "".
	 */
	private static String formatPhone(String prefix, String phone)
	{
		if (StringUtils.isBlank(prefix) && StringUtils.isBlank(phone))
		{
			return "";
		}

		StringBuilder formattedPhone = new StringBuilder();

		if (StringUtils.isNotBlank(prefix))
		{
			formattedPhone.append(prefix);
		}

		if (StringUtils.isNotBlank(phone))
		{
			if (!formattedPhone.isEmpty())
			{
				formattedPhone.append(" ");
			}
			formattedPhone.append(phone);
		}

		return formattedPhone.toString();
	}

	/**
	 * Counts every whole hour of Monday to Friday, not office hours. Null bounds or a start after
	 * the end give 0.
	 */
	private static int calculateWorkingHoursBetween(DateTime start, DateTime end)
	{
		if (start == null || end == null || start.isAfter(end))
		{
			return 0;
		}

		int totalHours = 0;
		// Truncating to the full hour means a partial first hour counts fully.
		DateTime current = start.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

		// Each step counts if its hour starts before the end. From Friday 22:30 to Monday 01:15
		// the steps are Friday 22:00 and 23:00, nothing on the weekend, and Monday 00:00 and
		// 01:00, which gives 4.
		while (current.isBefore(end))
		{
			int dayOfWeek = current.getDayOfWeek();

			// Nur Montag bis Freitag zählen (ISO-Woche: Montag=1, Sonntag=7)
			if (dayOfWeek != DateTimeConstants.SATURDAY && dayOfWeek != DateTimeConstants.SUNDAY)
			{
				totalHours++;
			}

			current = current.plusHours(1);
		}

		return totalHours;
	}
}
