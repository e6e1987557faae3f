package com.cg.cgsw.domain.service;

import com.cg.cgsw.device.printer.PrintManager;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.utilities.logger.Logger;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @brief Class for print questionnaire service
 */
public class PrintQuestionnaireService extends PrintManager {

	/** @brief Constant value of DAS_28_CHECKBOXES_COORDINATES array */
	private final int[][] DAS_28_CHECKBOXES_COORDINATES = {
			{ 265, 686 }, // 1.
			{ 294, 686 },
			{ 265, 669 }, // 2.
			{ 294, 669 },
			{ 265, 652 }, // 3.
			{ 294, 652 },
			{ 265, 635 }, // 4.
			{ 294, 635 },
			{ 265, 619 }, // 5.
			{ 294, 619 },
			{ 265, 603 }, // 6.
			{ 294, 603 },
			{ 265, 587 }, // 7.
			{ 294, 587 },
			{ 265, 571 }, // 8.
			{ 294, 571 },
			{ 265, 555 }, // 9.
			{ 294, 555 },
			{ 265, 539 }, // 10.
			{ 294, 539 },
			{ 265, 523 }, // 11.
			{ 294, 523 },
			{ 265, 507 }, // 12.
			{ 294, 507 },
			{ 265, 490 }, // 13.
			{ 294, 490 },
			{ 265, 474 }, // 14.
			{ 294, 474 },
			{ 265, 340 }, // 15.
			{ 294, 340 },
			{ 265, 323 }, // 16.
			{ 294, 323 },
			{ 265, 306 }, // 17.
			{ 294, 306 },
			{ 265, 289 }, // 18.
			{ 294, 289 },
			{ 265, 273 }, // 19.
			{ 294, 273 },
			{ 265, 257 }, // 20.
			{ 294, 257 },
			{ 265, 241 }, // 21.
			{ 294, 241 },
			{ 265, 225 }, // 22.
			{ 294, 225 },
			{ 265, 209 }, // 23.
			{ 294, 209 },
			{ 265, 193 }, // 24.
			{ 294, 193 },
			{ 265, 177 }, // 25.
			{ 294, 177 },
			{ 265, 161 }, // 26.
			{ 294, 161 },
			{ 265, 144 }, // 27.
			{ 294, 144 },
			{ 265, 128 }, // 28.
			{ 294, 128 } };

	/** @brief Constant value of DAS_28_SLIDER_COORDINATES array */
	private final int[][] DAS_28_SLIDER_COORDINATES = {
			{ 80, 654 }, // min value - 0
			{ 528, 654 } // max value - 100
	};

	/**
	 * @brief Print method
	 * 
	 * @param data QuestionnaireData
	 */
	public void printQuestionnaire(QuestionnaireData data) {
		try {
			File outputFile = createOutputFile();
			BaseFont bf = createBaseFont();
			PdfReader reader = createPdfReader();

			try (FileOutputStream outputStream = new FileOutputStream(outputFile.getAbsolutePath());
					PdfStamper stamper = new PdfStamper(reader, outputStream)) {

				// Checkboxes go on page 1. Slider, spinner and summary all draw on page 2 of the
				// template.
				printCheckboxes(data, bf, stamper);
				printSlider(data, bf, stamper);
				printSpinnerValue(data, bf, stamper);
				printSummary(data, bf, stamper);

				// The stamper must be closed before the output file is opened by the viewer. The
				// try-with-resources closes it a second time afterwards.
				closeResources(stamper, reader);
			}

			openWithExternalViewer(outputFile.getAbsolutePath());
		} catch (IOException | DocumentException e) {
			Logger.getInstance().error(this, "Error occurred while printing the questionnaire", e);
		}
	}

	/**
	 * @brief Creates output file
	 * 
	 * @return File
	 * @throws IOException
	 */
	private File createOutputFile() throws IOException {
		// A fresh temp file is used per print, and it is removed when the JVM exits rather than
		// after viewing, so the external viewer can still read it.
		File outputFile = File.createTempFile("DMP_Rheuma_DAS28", ".pdf");
		outputFile.deleteOnExit();
		return outputFile;
	}

	/**
	 * @brief Creates base font
	 * 
	 * @return BaseFont
	 * @throws DocumentException
	 * @throws IOException
	 */
	private BaseFont createBaseFont() throws DocumentException, IOException {
		// The font is embedded with Cp1252 encoding, so characters outside that code page cannot
		// be rendered.
		return BaseFont.createFont("Helvetica", "Cp1252", true);
	}

	/**
	 * @brief Create Pdf Reader
	 * 
	 * @return PdfReader
	 * @throws IOException
	 */
	private PdfReader createPdfReader() throws IOException {
		try (InputStream resourceStream = getClass()
				.getResourceAsStream("/com/cg/cgsw/domain/service/printer/resources/Rheuma_DAS28.pdf")) {
			if (resourceStream == null) {
				// getResourceAsStream returns null rather than throwing, so a missing template is
				// turned into an IOException and logged by printQuestionnaire.
				throw new FileNotFoundException("Could not find resource: RHEUMA_DAS28.pdf");
			}
			return new PdfReader(resourceStream);
		}
	}

	/**
	 * @brief Print Checkboxes
	 * 
	 * @param data    QuestionnaireData
	 * @param bf      BaseFont
	 * @param stamper PdfStamper
	 */
	private void printCheckboxes(QuestionnaireData data, BaseFont bf, PdfStamper stamper) {
		PdfContentByte over = stamper.getOverContent(1);
		int[] values = data.getValues();

		// Each value indexes the coordinate table directly, so values longer than its 56 entries
		// throws ArrayIndexOutOfBoundsException. Only a value of exactly 1 draws a mark.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == 1) {
				int posX = DAS_28_CHECKBOXES_COORDINATES[i][0];
				int posY = DAS_28_CHECKBOXES_COORDINATES[i][1];
				addTextAtPosition(over, bf, "x", posX, posY);
			}
		}
	}

	/**
	 * @brief Print Slider
	 * 
	 * @param data    QuestionnaireData
	 * @param bf      BaseFont
	 * @param stamper PdfStamper
	 */
	private void printSlider(QuestionnaireData data, BaseFont bf, PdfStamper stamper) {
		PdfContentByte over = stamper.getOverContent(2);
		int das28SliderValue = data.getDas28SliderValue();
		int sliderPositionX = calculateSliderPosition(das28SliderValue);
		// The y value 654 matches the slider row in DAS_28_SLIDER_COORDINATES. The value label
		// sits 16 points lower and 3 points left so it roughly centres under the mark.
		addTextAtPosition(over, bf, "x", sliderPositionX, 654);

		// The slider end points already have their values printed on the form, so the number is
		// only stamped for values strictly between 0 and 100.
		if (das28SliderValue != 0 && das28SliderValue != 100) {
			addTextAtPosition(over, bf, String.valueOf(das28SliderValue), sliderPositionX - 3, 638);
		}
	}

	/**
	 * @brief Calculate Slider Position
	 * 
	 * @param das28SliderValue int
	 * 
	 * @return int
	 */
	private int calculateSliderPosition(int das28SliderValue) {
		int sliderStartX = DAS_28_SLIDER_COORDINATES[0][0];
		int sliderEndX = DAS_28_SLIDER_COORDINATES[1][0];
		// Maps 0..100 linearly onto x 80..528 and truncates toward zero, e.g. 50 gives 80 + 224 =
		// 304 and 33 gives 80 + 147 = 227. Values outside 0..100 land off the printed scale, since
		// nothing clamps them.
		return sliderStartX + (int) ((sliderEndX - sliderStartX) * (das28SliderValue / 100.0));
	}

	/**
	 * @brief Print Spinner Value
	 * 
	 * @param data    QuestionnaireData
	 * @param bf      BaseFont
	 * @param stamper PdfStamper
	 */
	private void printSpinnerValue(QuestionnaireData data, BaseFont bf, PdfStamper stamper) {
		PdfContentByte over = stamper.getOverContent(2);
		// The spinner value is printed with its unit here but bare in the summary.
		String spinnerText = data.getDas28SpinnerValue() + " mm/h";
		addTextAtPosition(over, bf, spinnerText, 80, 465);
	}

	/**
	 * @brief Print Summary
	 * 
	 * @param data    QuestionnaireData
	 * @param bf      BaseFont
	 * @param stamper PdfStamper
	 */
	private void printSummary(QuestionnaireData data, BaseFont bf, PdfStamper stamper) {
		PdfContentByte over = stamper.getOverContent(2);

		// Entries 0..27 are counted as hurting joints and 28..55 as swollen. Values must have at
		// least 56 entries. Each entry is added as is, so anything other than 0 or 1 skews the
		// sum.
		int hurtingJoints = getCountingJoints(data.getValues(), 0, 28);
		int swollenJoints = getCountingJoints(data.getValues(), 28, 56);

		addTextAtPosition(over, bf, String.valueOf(hurtingJoints), 328, 383);
		addTextAtPosition(over, bf, String.valueOf(swollenJoints), 328, 348);
		addTextAtPosition(over, bf, String.valueOf(data.getDas28SliderValue()), 326, 314);
		addTextAtPosition(over, bf, String.valueOf(data.getDas28SpinnerValue()), 324, 295);
	}

	/**
	 * @brief Get Counting Joints
	 * 
	 * @param values int[]
	 * @param start  int
	 * @param end    int
	 * 
	 * @return int
	 */
	private int getCountingJoints(int[] values, int start, int end) {
		int count = 0;
		for (int i = start; i < end; i++) {
			count += values[i];
		}
		return count;
	}

	/**
	 * @brief Close Resources
	 * 
	 * @param stamper PdfStamper
	 * @param reader  PdfReader
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void closeResources(PdfStamper stamper, PdfReader reader) throws IOException, DocumentException {
		if (stamper != null) {
			stamper.close();
		}
		if (reader != null) {
			reader.close();
		}
	}

	/**
	 * @brief Add Text at Position
	 * 
	 * @param over PdfContentByte
	 * @param bf   BaseFont
	 * @param text String
	 * @param posX int
	 * @param posY int
	 */
	void addTextAtPosition(PdfContentByte over, BaseFont bf, String text, int posX, int posY) {
		// Every call opens and closes its own text block at 12 pt, so calls can be made in any
		// order on the same content layer.
		over.beginText();
		over.setFontAndSize(bf, 12);
		over.showTextAligned(Element.ALIGN_LEFT, text, posX, posY, 0);
		over.endText();
	}

}
