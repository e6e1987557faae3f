/*
 * Fills a consent PDF template with insurance header rows, the hospital IK, today's date and
 * module checkboxes, then opens the result in an external viewer. The template path and the module
 * that decides on checkboxes both come from the selected modules plus a stored preference string.
 * That string is read once and passed to both lookups so they agree. The filled form is flattened
 * into a temporary PDF. IO and PDF errors are logged rather than rethrown.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.device.printer.PrintManager;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.dmp.objectcollection.mapping.PrintEWEPathMapping;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @brief Class for PrintServiceEWE
 */
public class PrintServiceEWE extends PrintManager {

	/**
	 * @brief Print EWE
	 * 
	 * @param printData DtoPrintEWE
	 */
	public void printEWE(DtoPrintEWE printData) {

		File outputFile = null;
		try {
			// The temporary file is only removed at JVM exit, so the external viewer can still
			// read it after this method returns.
			outputFile = File.createTempFile("DMP_Einwilligung", ".pdf");
			outputFile.deleteOnExit();

			String path = EPathManager.PATH_PRINT_EWE.getPath();

			String prefData = getEWEPeferenzes();

			// The blank form uses a separate one-page template, which fillEWEFields mirrors by
			// filling only page 1.
			if (printData.isEmptyFormular()) {
				path = path + PrintEWEPathMapping.getEmptyEWEPath(printData.getModules(), prefData);
			} else {
				path = path + PrintEWEPathMapping.getEWEPath(printData.getModules(), prefData);
			}

			Pair[] tags = new Pair[] {
					new Pair("isBlanko", printData.isEmptyFormular() ? "true" : "false"),
					new Pair("formName", path),
					new Pair("modules", printData.getModules().toString()) };

			// The tags record whether the form is blank, the chosen template path and the module
			// list with the info message.
			SentryConnector.getInstance().captureInfoMessageWithTags("Printing TE", tags);

			// Resources close in reverse order, so the stamper writes the output before the stream
			// and reader close; the viewer is opened only after this block.
			try (PdfReader reader = new PdfReader(path);
					FileOutputStream fos = new FileOutputStream(outputFile.getAbsolutePath());
					PdfStamper stamp = new PdfStamper(reader, fos)) {

				AcroFields form = stamp.getAcroFields();
				// Every field gets a text size of 9 before any value is set, so filled values use
				// that size.
				form.getAllFields().forEach((key, value) -> form.setFieldProperty(key, "textsize", 9.0f, null));

				EDmpModule modul = PrintEWEPathMapping.getEWEModul(printData.getModules(), prefData);

				fillEWEFields(form, printData, modul);

				// Flattening takes effect when the stamper closes and turns the fields into fixed
				// page content.
				stamp.setFormFlattening(true);

			}

			String absolutePath = outputFile.getAbsolutePath();
			openWithExternalViewer(absolutePath);

		} catch (IOException e) {
			Logger.getInstance().error(this, "Could not find or save the EWE file", e);
		} catch (DocumentException e) {
			Logger.getInstance().error(this, "Error occured setting the form of a pdf", e);
		}
	}

	/**
	 * @brief Fill EWE fields
	 * 
	 * @param form      AcroFields
	 * @param printData DtoPrintEWE
	 * @param modul     EDmpModule
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void fillEWEFields(AcroFields form, DtoPrintEWE printData, EDmpModule modul) throws IOException, DocumentException {
		Logger.getInstance().info(this, "Printing EWE");

		final FormHeadInsuranceData insuranceData = new FormHeadInsuranceData(printData);

		// the empty form has only one page, the normal form has 3
		int pageNumbers = 3;
		if (printData.isEmptyFormular()) {
			pageNumbers = 1;
		}

		for (int i = 1; i <= pageNumbers; i++) {

			setField(form, "row1", i, insuranceData.getRow1());
			setField(form, "row2", i, insuranceData.getRow2());
			setField(form, "row3", i, insuranceData.getRow3());
			setField(form, "row4", i, insuranceData.getRow4());
			setField(form, "row5", i, insuranceData.getRow5());
			setField(form, "row6", i, insuranceData.getRow6());
			setField(form, "row7", i, insuranceData.getRow7());

			// Only a warning is logged and filling continues; this method writes hospitalIk and
			// never writes the BSNR.
			if (printData.getBsnr() != null && printData.getHospitalIk() != null) {
				Logger.getInstance().warn(this, "Printing EWE: BSNR and Hospital IK are both filled although one should be empty!");
			}
			setField(form, "hospitalIK", i, printData.getHospitalIk());

			setField(form, "date1", i, UseCalendar.getToday());
			setField(form, "date2_year", i, UseCalendar.getCurrentYear());
			setField(form, "date3_year", i, UseCalendar.getCurrentYear());
			setField(form, "date2_month", i, UseCalendar.getCurrentMonth());
			setField(form, "date3_month", i, UseCalendar.getCurrentMonth());
			setField(form, "date2_day", i, UseCalendar.getCurrentDay());
			setField(form, "date3_day", i, UseCalendar.getCurrentDay());

			// module checkboxes are only set on the MULTI and DM2 forms
			if (modul.equals(EDmpModule.MULTI) || modul.equals(EDmpModule.DM2)) {
				// Each selected module sets the field named after its enum constant to "1", e.g.
				// DM2 on page 1 becomes "DM2[1]".
				for (EDmpModule module : printData.getModules()) {
					setField(form, module.name(), i, "1");
				}
			}
		}
	}

	/**
	 * @brief Set Field
	 * 
	 * @param form       AcroFields
	 * @param field      String
	 * @param pageNumber int
	 * @param content    String
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void setField(AcroFields form, String field, int pageNumber, String content) throws IOException, DocumentException {
		// try the short field name first, then the fully qualified form name
		if (!form.setField(field + "[" + pageNumber + "]", content) && !form.setField("topmostSubform[0].Page" + pageNumber + "[0]." + field + "[0]", content)) {
			// Reached when both names are rejected, e.g. for "row1" on page 2 neither "row1[2]"
			// nor "topmostSubform[0].Page2[0].row1[0]" was set; the field is skipped, not thrown.
			Logger.getInstance().warn(this, "PDF Field \"" + field + "\" was not found");
		}
	}

	/**
	 * @brief Get EWE Preferences
	 * 
	 * @return String
	 */
	public String getEWEPeferenzes() {

		String retVal = "";
		final UnrelatedDataService unrelatedDataService = new UnrelatedDataService();
		// The preference declarations are looked up by the DM2 module number whatever modules are
		// being printed.
		final List<EUnrelatedType> prefDecl = EUnrelatedType.getPreferencePartDecl("" + EDmpModule.DM2.getModuleNumber());

		if (prefDecl.size() == 0) {
			return "";
		}

		// Only the first declaration is read; a null or empty stored value falls through to the
		// defaults.
		retVal = unrelatedDataService.getStringUnrelatedDataWithMandant(prefDecl.get(0));
		if (!StringUtils.isEmpty(retVal)) {
			return retVal;
		}

		return EUnrelatedType.getDefaultPreferenzes();

	}
}
