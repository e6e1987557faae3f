/*
 * Writes a PDF of data medium labels for a DispatchList into a temporary file, with one small
 * borderless table per new highest medium number, each showing sender, receiver, the number and
 * today's date. Failures are logged, and the temp file is still returned.
 */
package com.cg.cgsw.domain.kbv.list;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataMediumLabelCreator extends KBVListCreator {

	/**
	 * Returns null when the cell cannot be built, after logging the error.
	 */
	private Cell getBorderlessCell(String text) {
		Cell cell = null;
		try {
			cell = new Cell(getDefaultFont(text));
			cell.setBorder(Cell.NO_BORDER);
		} catch (BadElementException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		return cell;
	}

	@Override
	public File createPdf(String filename, DispatchList dto) {
		File outputFile = null;
		try {
			outputFile = File.createTempFile(filename, ".pdf");
			outputFile.deleteOnExit();
			try (FileOutputStream fos = new FileOutputStream(outputFile);
					Document document = new Document(PageSize.A4, 50, 50, 50, 50)) {
				document.addCreationDate();
				PdfWriter.getInstance(document, fos);
				document.open();

				// Holds the highest number labelled so far, and a label is made only for a medium
				// whose number exceeds it. Numbers 1, 1, 2 give labels 1 and 2, while 2, 1 gives
				// only label 2.
				int mediumNumber = 0;

				for (DataMedium dataMedium : dto.getDataMediumCollection()) {
					if (dataMedium.getMediumNumber() > mediumNumber) {
						mediumNumber = dataMedium.getMediumNumber();

						// One column and six rows at 30 percent of the page width, with one row
						// per cell added below.
						Table table = new Table(1, 6);
						table.setWidth(30);
						table.setPadding(2);

						table.addCell(getBorderlessCell("Absender: " + dto.getBsrn()));
						table.addCell(getBorderlessCell("Empfänger: " + dto.getSddaIk()));
						table.addCell(getBorderlessCell(""));
						table.addCell(getBorderlessCell("Nummer: " + mediumNumber));
						table.addCell(getBorderlessCell(""));
						// Uses the current date, not the creation date stored in the DispatchList.
						table.addCell(getBorderlessCell("Erstellt am: " + UseCalendar.getToday()));

						document.add(table);

						document.add(getDefaultFont(" "));
						document.add(getDefaultFont(" "));
					}
				}
			}
		} catch (IOException e) {
			Logger.getInstance().error(this, "Could not create the dispatchlist", e);
		} catch (DocumentException e) {
			Logger.getInstance().error(this, "Could not open the iText document", e);
		}
		return outputFile;
	}

}
