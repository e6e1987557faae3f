package com.cg.cgsw.domain.service;

import com.cg.cgsw.device.printer.PrintManager;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPassData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Druckt den DMP-Pass eines Patienten über eine PDF-Vorlage und öffnet das
 * Ergebnis in einem externen Reader
 */
public class PrintServiceHealthPass extends PrintManager {

	/**
	 * Druck des DMP-Passes.- Der Prozessablauf ist wie folgt:
	 * <ul>
	 * <li>Versuche ein temporäres Datei-Objekt anzulegen</li>
	 * <li>kopiere die gewählte Pass-Vorlage in die angelegte temp-Datei</li>
	 * <li>fülle die Formular-Felder des PDF mit den entsprechenden Daten
	 * <li>öffne die temp-Datei in externem Reader
	 * </ul>
	 * 
	 * @param printData
	 *            - Gesundheitsdaten eines Patienten
	 * @param factorScale
	 *            - Faktor um den jedes Druck PDF Feld gedehnt werden soll
	 */
	public void printHealthPass(DtoPassData printData, double factorScale) {
		// A null pass prints nothing and opens no viewer; no error is logged.
		if (printData == null) {
			return;
		}
		String absolutePath;
		File outputFile = null;

		try {
			// The filled form goes to a fresh temp file so the template stays untouched;
			// deleteOnExit removes it only when the JVM ends, so the viewer can still read it
			// meanwhile.
			outputFile = File.createTempFile("DMP_Pass", ".pdf");
			outputFile.deleteOnExit();
			String path = EPathManager.PATH_PRINT_EWE.getPath();
			// Only GENERAL uses the yearly template; every other pass type falls through to the
			// quarterly one.
			if (printData.getPASS_TYPE() == EHealthPassType.GENERAL) {
				path += "DMPass_Jahr.pdf";
			} else {
				path += "DMPass_Quartal.pdf";
			}
			// The stamper must close before the file is opened, since the PDF is only complete
			// once the try-with-resources block ends.
			try (PdfReader reader = new PdfReader(path);
					FileOutputStream fos = new FileOutputStream(outputFile
							.getAbsolutePath());
					PdfStamper stamp = new PdfStamper(reader, fos)) {
				AcroFields form = stamp.getAcroFields();
				// Fields are filled before flattening so the values are baked into the page
				// content.
				fillHealthPassFields(form, printData);
				stamp.setFormFlattening(true);
				// A factor of exactly 1 keeps the template layout and only draws the frame; any
				// other value rebuilds every field at scaled y positions.
				if (factorScale != 1) {
					setAbsolutePosition(stamp, form, printData.getPASS_TYPE(),
							factorScale);
				} else {
					setRectangleImage(stamp, form);
				}
			}
			// Reached only when stamping succeeded; on IOException or DocumentException nothing is
			// opened.
			absolutePath = outputFile.getAbsolutePath();
			openWithExternalViewer(absolutePath);
		} catch (IOException e) {
			Logger.getInstance().error(this,
					"Could not find or save the DMP Pass file", e);
		} catch (DocumentException e) {
			Logger.getInstance().error(this,
					"Error occured setting the form of a pdf", e);
		}
	}

	/**
	 * Wenn Druck in Original Größe ausgewählt zeichne das Rechteck hinter den
	 * Felder
	 * 
	 * @param stamp
	 *            - PdfStamper Objekt für die Umrandung
	 * @param form
	 *            - AcroField Objekt zu Speicherung der PDF Felder
	 */
	private void setRectangleImage(PdfStamper stamp, AcroFields form) {
		float posLeft = 0;
		float posBottom = 0;
		float mLeft = 0;
		float mBottom = 0;
		float mTop = 0;
		float mRight = 0;
		float newWidth = 0;
		float newHeight = 0;
		// Computes the bounding box of all fields on the page to place the frame image behind
		// them.
		Set<String> fldNames = form.getAllFields().keySet();

		for (String fldName : fldNames) {
			float fieldPos[] = form.getFieldPositions(fldName);
			// getFieldPositions returns page, left, bottom, right, top per widget; only the first
			// widget of each field is used.
			if (fieldPos != null && fieldPos.length >= 5) {
				float left = fieldPos[1];
				float bottom = fieldPos[2];
				float right = fieldPos[3];
				float top = fieldPos[4];
				// Zero doubles as "not yet set", so a field edge lying exactly at 0 does not stick
				// as the minimum and is replaced by the next field's edge.
				if (left < posLeft || posLeft == 0) {
					posLeft = left;
				}
				if (bottom < posBottom || posBottom == 0) {
					posBottom = bottom;
				}
				if (left < mLeft || mLeft == 0) {
					mLeft = left;
				}
				if (right > mRight || mRight == 0) {
					mRight = right;
				}
				if (top > mTop || mTop == 0) {
					mTop = top;
				}
				if (bottom < mBottom || mBottom == 0) {
					mBottom = bottom;
				}
			}
		}
		// Example: fields spanning left 50 to right 300 and bottom 100 to top 400 give a 250 x 300
		// frame.
		newWidth = mRight - mLeft;
		newHeight = mTop - mBottom;

		try {
			// getResource returns a URL, so the concatenated string is a URL text that
			// Image.getInstance resolves; a missing resource yields the prefix "null".
			String path = this.getClass().getResource(
					EPathManager.PATH_PRINT_EWE.getPath())
					+ "rechteck_linie.png";
			Image image = Image.getInstance(path);
			// Under-content places the image beneath the flattened text on page 1.
			PdfContentByte content = stamp.getUnderContent(1);
			image.scaleAbsolute(newWidth, newHeight);
			image.setAbsolutePosition(posLeft, posBottom);
			content.addImage(image);
		} catch (DocumentException e) {
			Logger.getInstance().error(this,
					"Could not find or open the DMP Image file", e);
		} catch (IOException e) {
			Logger.getInstance().error(this,
					"Could not find or open the DMP Image file", e);
		}
	}

	/**
	 * Wenn Druck größer ausgewählt ist, setzte die Position der PDF Felder
	 * neu
	 * 
	 * @param stamp
	 *            - PdfStamper Objekt für die Umrandung
	 * @param form
	 *            - AcroField Objekt zu Speicherung der PDF Felder
	 * @param factorScale
	 *            - Faktor mit dem die Position der Felder verändert werden soll
	 */
	private void setAbsolutePosition(PdfStamper stamp, AcroFields form,
			EHealthPassType passType, double factorScale) {
		// die Voreingestellte Skalierung
		float scale = (float) factorScale;
		// Hilfsfaktor:
		// + die Position des Textfeldes, * die Skalierung, +, um den es nach
		// oben verschoben wurde
		// = Hilfsfaktor, der für ALLE Textfelder gebraucht wird
		float factor = 0;
		float posLeft = 0;
		float posBottom = 0;
		float mLeft = 0;
		float mBottom = 0;
		float mTop = 0;
		float mRight = 0;
		float newWidth = 0;
		float newHeight = 0;
		BaseFont bf = null;
		TextField tf = null;
		Set<String> fldNames = form.getAllFields().keySet();
		float fieldPos[] = null;
		float topfieldPos[] = null;

		// die Oberkante des obersten Feldes bestimmt die Verschiebung, damit
		// jede Zeile um denselben Betrag nach oben verschoben wird
		if (passType == EHealthPassType.GENERAL) {
			topfieldPos = form.getFieldPositions("PASS_YEAR");
		} else {
			topfieldPos = form.getFieldPositions("DAY");
		}
		// If the anchor field is missing, the shift stays 0 and fields only scale toward the page
		// bottom.
		if (topfieldPos != null && topfieldPos.length >= 5) {
			// Verschiebung in y-Richtung
			factor = topfieldPos[4] * (1 - scale);
		}

		try {
			bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI,
					BaseFont.NOT_EMBEDDED);
			for (String fldName : fldNames) {
				// get position of all fields from pdf
				fieldPos = form.getFieldPositions(fldName);
				// Only y is scaled; x positions stay as in the template, so fields grow taller but
				// not wider.
				if (fieldPos != null && fieldPos.length >= 5) {
					// adapt y positions to scaling and shift them by the factor
					// 0 page 1 x pos 2 y pos 3 x pos 4 y
					tf = new TextField(stamp.getWriter(), new Rectangle(
							fieldPos[1], (fieldPos[2] * scale + factor),
							fieldPos[3], (fieldPos[4] * scale + factor)),
							fldName);
					tf.setFont(bf);
					tf.setFontSize(8);
					// The text comes from the already filled form field, so fillHealthPassFields
					// must run first.
					tf.setText(form.getField(fldName));
					tf.setAlignment(Element.ALIGN_LEFT);
					stamp.addAnnotation(tf.getTextField(), 1);

					// Tracks the bounding box of the new boxes with the same zero-as-unset rule as
					// setRectangleImage.
					if (tf.getBox().getLeft() < posLeft || posLeft == 0) {
						posLeft = tf.getBox().getLeft();
					}
					if (tf.getBox().getBottom() < posBottom || posBottom == 0) {
						posBottom = tf.getBox().getBottom();
					}

					if( tf.getBox().getLeft() < mLeft || mLeft == 0){
						mLeft = tf.getBox().getLeft();
					}
					if( tf.getBox().getRight() > mRight || mRight == 0	){
						mRight = tf.getBox().getRight();
					}
					if( tf.getBox().getTop() > mTop || mTop == 0	){
						mTop = tf.getBox().getTop();
					}
					if( tf.getBox().getBottom() < mBottom || mBottom == 0){
						mBottom = tf.getBox().getBottom();
					}
				}
			}
			newWidth = mRight - mLeft;
			newHeight = mTop - mBottom;
		} catch (DocumentException e) {
			Logger.getInstance().error(this,
					"Error occurred setting the form of a PDF", e);
		} catch (IOException e) {
			Logger.getInstance().error(this,
					"Could not find or save the DMP Pass file", e);
		}
		// Runs even after a font error, so the original fields are removed whether or not
		// replacements were added.
		form.removeFieldsFromPage(1);

		try {
			String path = this.getClass().getResource(
					EPathManager.PATH_PRINT_EWE.getPath())
					+ "rechteck_linie.png";
			Image image = Image.getInstance(path);
			PdfContentByte content = stamp.getUnderContent(1);
			// If the loop failed, width and height stay 0 and the image is placed at the origin
			// with no size.
			image.scaleAbsolute(newWidth, newHeight);
			image.setAbsolutePosition(posLeft, posBottom);
			content.addImage(image);

		} catch (DocumentException e) {
			Logger.getInstance().error(this,
					"Could not find or open the DMP Image file", e);
		} catch (IOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	/**
	 * Hilfs-Funktion: Setze die Felder der temp-Datei auf den übergebenen Pass.
	 * 
	 * @param form
	 *            - Abbildung des PDFs
	 * @param printData
	 *            - DMP Pass, welcher gedruckt werden soll
	 * @throws IOException
	 * @throws DocumentException
	 * */
	private void fillHealthPassFields(AcroFields form, DtoPassData printData)
			throws IOException, DocumentException {
		Logger.getInstance().info(this, "Printing PASS");
		// Each PDF field name selects getters on the DTO by naming convention; empty results leave
		// the template field as it is.
		Set<String> fldNames = form.getAllFields().keySet();
		for (String fldName : fldNames) {
			String retVal = callGetMethod(printData, fldName);
			if (StringUtils.isNotEmpty(retVal)) {
				setFormField(form, fldName, retVal);
			}
		}
	}

	/**
	 * Hilfs-Funktion: setzt jeweils ein Feld des Pass-PDFs
	 * 
	 * @param form
	 *            - Abbildung des PDFs
	 * @param field
	 *            - Feldname im PDF-Template
	 * @param content
	 *            - String-Inhalt, welcher gesetzt werden soll
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void setFormField(AcroFields form, String field, String content)
			throws IOException, DocumentException {
		// setField returns false for unknown names; this is logged as a warning and printing
		// continues.
		if (!form.setField(field, content)) {
			Logger.getInstance().warn(this,
					"PDF Field \"" + field + "\" was not found");
		}
	}

	/**
	 * Diese Methode ruft die zum Feldnamen passenden Getter auf dem Empfänger
	 * dtoClass auf (wenn sie existieren) und setzt den Feldinhalt zusammen
	 *
	 * @param dtoClass
	 *            - Zu nutzender Receiver
	 * @param fldName
	 *            - Nutzendes Feld für Buildup
	 * @return String zum Ausgeben des Datenfeldes
	 */
	private String callGetMethod(Object dtoClass, String fldName) {
		Class<? extends Object> c = dtoClass.getClass();
		// Only methods declared directly on the DTO class are seen; inherited getters are ignored.
		Method[] m = c.getDeclaredMethods();
		Method method = null;
		// Suffix getters feed parts of one field: _FROM, _S and the H prefix give the left value,
		// _UNTIL, _D and the L prefix the right value, and the _UNIT variants the unit.
		String tempString = "get" + fldName;
		String tempFromString = "get" + fldName + "_FROM";
		String tempUntilString = "get" + fldName + "_UNTIL";
		String tempUnitString = "get" + fldName + "_UNIT";
		String tempSString = "get" + fldName + "_S";
		String tempDString = "get" + fldName + "_D";
		String tempHDLString = "getH" + fldName;
		String tempLDLString = "getL" + fldName;
		String tempUnitLDLString = "getL" + fldName + "_UNIT";
		String tempUnitDString = "get" + fldName + "_D_UNIT";
		String retField = "";
		String retFieldLeft = "";
		String retFieldRight = "";
		String retFieldUnit = "";

		for (int i = 0; i < m.length; i++) {
			if (m[i].getName().equals(tempString)
					|| m[i].getName().equals(tempFromString)
					|| m[i].getName().equals(tempUntilString)
					|| m[i].getName().equals(tempSString)
					|| m[i].getName().equals(tempDString)
					|| m[i].getName().equals(tempHDLString)
					|| m[i].getName().equals(tempLDLString)
					|| m[i].getName().equals(tempUnitString)
					|| m[i].getName().equals(tempUnitLDLString)
					|| m[i].getName().equals(tempUnitDString)) {
				method = m[i];
				try {
					// Each getter is invoked again for its value; a null result leaves that part
					// empty.
					if (method.invoke(dtoClass) != null) {
						// DAY and MONTH return at once with only the day or month part of the date
						// text from the first matching getter.
						if (fldName.equals("DAY")) {
							return ""
									+ UseCalendar.getDay(method.invoke(dtoClass)
											.toString());
						} else if (fldName.equals("MONTH")) {
							return ""
									+ UseCalendar.getMonth(method.invoke(
											dtoClass).toString());
						} else if (m[i].getName().equals(tempString)) {
							retField = method.invoke(dtoClass).toString();
						} else if (m[i].getName().equals(tempFromString)
								|| m[i].getName().equals(tempSString)
								|| m[i].getName().equals(tempHDLString)) {
							retFieldLeft = method.invoke(dtoClass).toString();
						} else if (m[i].getName().equals(tempUntilString)
								|| m[i].getName().equals(tempDString)
								|| m[i].getName().equals(tempLDLString)) {
							retFieldRight = method.invoke(dtoClass).toString();
						} else if (m[i].getName().equals(tempUnitString)
								|| m[i].getName().equals(tempUnitLDLString)
								|| m[i].getName().equals(tempUnitDString)) {
							retFieldUnit = method.invoke(dtoClass).toString();
						}
					}
				} catch (IllegalAccessException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				} catch (InvocationTargetException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				} catch (NullPointerException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				} catch (ClassCastException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				}
			}
		}
		// Without a unit only the plain getter's value is used, even if left and right values
		// exist.
		if (retFieldUnit.isEmpty()) {
			return retField;
		} else {
			// A plain value with a unit is used only when no left value exists.
			if (!retField.isEmpty() && retFieldLeft.isEmpty()) {
				if (fldName.equals("CHOLESTERIN")
						|| fldName.equals("TRIGLYCERIDE")) {
					// Example: value 200 with unit mg/dl gives "< 200 mg/dl".
					return "< " + retField + " " + retFieldUnit;
				} else if (fldName.equals("SERUM_KREATININ")) {
					return retField + retFieldUnit;
				} else if (fldName.equals("EGFR")) {
					return retField + retFieldUnit + " /";
				} else {
					return retField + " " + retFieldUnit;
				}
			} else if (!retFieldLeft.isEmpty() && !retFieldRight.isEmpty()) {
				if (fldName.equals("DL_CHOLESTERIN")) {
					// Example: left 40, right 160, unit mg/dl gives ">40<160mg/dl".
					return ">" + retFieldLeft + "<" + retFieldRight
							+ retFieldUnit;
				} else {
					return retFieldLeft + " / " + retFieldRight + retFieldUnit;
				}
			} else {
				// A unit with neither a lone value nor both a left and a right value leaves the
				// field empty.
				return "";
			}
		}
	}
}
