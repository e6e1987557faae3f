/*
 * Renders an A4 accompanying-ticket PDF for a DispatchList into a temporary file and returns that
 * file. createPdf writes, in order, an optional copy marker, title lines, sender and receiver, the
 * medium count, a bulleted list of two file names per data medium, the special hints, the creation
 * date and a signature line. The copy flag is shared state, so setCopy must be called before
 * createPdf for the marker to appear.
 */
package com.cg.cgsw.domain.kbv.list;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.utilities.logger.Logger;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataMediumAccompanyingTicketCreator extends KBVListCreator {

	private boolean copy = false;

	@Override
	public File createPdf(String filename, DispatchList dto) {
		File outputFile = null;
		try {
			// The filename is only the prefix of a generated temp name, and deleteOnExit removes
			// the file when the JVM stops, so callers must use or copy it before then.
			outputFile = File.createTempFile(filename, ".pdf");
			outputFile.deleteOnExit();
			// The resources close in reverse order: the document first, which finishes the PDF
			// into the stream, then the stream.
			try (FileOutputStream fos = new FileOutputStream(outputFile);
					Document document = new Document(PageSize.A4, 50, 50, 50, 50)) {
				document.addCreationDate();
				PdfWriter.getInstance(document, fos);
				document.open();

				String copyString = "";
				// The field is read here, before the local Paragraph named copy below hides it for
				// the rest of the method.
				if (copy)
					copyString = "KOPIE";

				Paragraph copy = new Paragraph(copyString, FontFactory.getFont("Helvetica-Bold", 24));
				copy.setAlignment("RIGHT");
				document.add(copy);

				Paragraph title = new Paragraph("Transportbegleitzettel", FontFactory.getFont("Helvetica-Bold", 18));
				title.setAlignment("CENTER");
				document.add(title);

				Paragraph subTitle = new Paragraph("Elektronische DMP-Dokumentation", FontFactory.getFont("Helvetica", 16));
				subTitle.setAlignment("CENTER");
				document.add(subTitle);

				document.add(getDefaultFont(" "));
				document.add(getDefaultFont(" "));
				document.add(getDefaultFont(" "));

				document.add(getDefaultFont("Absender: " + dto.getBsrn()));
				document.add(getDefaultFont("Empfänger: " + dto.getSddaIk()));

				List list = new List(false, 20);
				list.setListSymbol("\u2022");
				// Starting at 1 means an empty media collection still prints a count of 1.
				int mediumNumberCounter = 1;
				for (DataMedium medium : dto.getDataMediumCollection()) {
					// The count is the highest medium number, whatever the order of the media; with
					// numbers 1, 2, 1 it prints 2.
					mediumNumberCounter = Math.max(mediumNumberCounter, medium.getMediumNumber());
					// Each medium adds two bullet items, its XKM file and then its IDX file, so
					// media 1 and 2 give four items.
					list.add(new ListItem(getDefaultFont(medium.getXkmFilename() + " - CD " + medium.getMediumNumber())));
					list.add(new ListItem(getDefaultFont(medium.getIdxFilename() + " - CD " + medium.getMediumNumber())));
				}
				document.add(getDefaultFont("Anzahl der CDs: " + mediumNumberCounter));

				document.add(getDefaultFont(" "));

				document.add(getDefaultFont("Inhalt der Datenlieferung:"));
				document.add(list);

				document.add(getDefaultFont(" "));

				document.add(getDefaultFont("Besondere Hinweise: " + dto.getSpecialHints()));

				document.add(getDefaultFont("Erstellt am " + dto.getCreationDate()));

				document.add(getDefaultFont(" "));
				document.add(getDefaultFont(" "));

				document.add(getDefaultFont("________________     ___________________________"));
				document.add(getDefaultFont("Unterschriftsdatum           Unterschrift des Absenders"));
			}
		} catch (IOException e) {
			// On failure the error is only logged, and the temp file, possibly empty or
			// incomplete, is still returned; null comes back only if createTempFile itself failed.
			Logger.getInstance().error(this, "Could not create the dispatchlist", e);
		} catch (DocumentException e) {
			Logger.getInstance().error(this, "Could not open the iText document", e);
		}
		return outputFile;
	}

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

}
