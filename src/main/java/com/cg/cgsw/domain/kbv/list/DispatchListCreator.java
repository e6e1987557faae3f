/*
 * Builds the dispatch list PDF for a DispatchList in a temporary file. It writes a copy marker and
 * list date, the sender block with each doctor and the practice address, and the XKM file name of
 * every data medium. A six-column table of dispatches sorted with DispatchLastNameComparator
 * follows, then a confirmation with a signature line. The copy flag must be set before createPdf
 * to take effect, and the signature-date column heading is read through getProp from the client
 * property file. Unlike the other two creators shown, it returns null when writing fails.
 */
package com.cg.cgsw.domain.kbv.list;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchLastNameComparator;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * This class creates the dispatch list pdf.
 *
 */
public class DispatchListCreator extends KBVListCreator {
	/**
	 * Indicates, wether the pdf should be marked as a copy.
	 */
	private boolean copy = false;
	/**
	 * If not {@code null}, this attribute helps to get the properties from the
	 * client-property file.
	 */
	private ResourceReader labelreader;

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	@Override
	public File createPdf(String filename, DispatchList dto) {
		File outputFile = null;
		try {
			// OutputFile
			outputFile = File.createTempFile(filename, ".pdf");
			// The temp file is deleted when the JVM exits, so the returned file must be used or
			// copied before then.
			outputFile.deleteOnExit();
			// Outputstream
			FileOutputStream fos = new FileOutputStream(outputFile);
			// Document
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);
			document.addCreationDate();
			// The writer must be attached before open so that every later add is written to fos.
			PdfWriter.getInstance(document, fos);
			document.open();

			String copyString = "";
			// The field is read here, before the local Paragraph named copy hides it.
			if (copy)
				copyString = "KOPIE";

			// COPY
			Paragraph copy = new Paragraph(copyString, FontFactory.getFont("Helvetica-Bold", 24));
			copy.setAlignment("RIGHT");
			document.add(copy);

			// CREATION DATE
			Paragraph creationDate = new Paragraph("Listenerstellungsdatum: " + dto.getCreationDate(), docuFont);
			creationDate.setAlignment("RIGHT");
			document.add(creationDate);

			// LABEL
			Paragraph title = new Paragraph("Versandliste", FontFactory.getFont("Helvetica-Bold", 18));
			title.setAlignment("CENTER");
			document.add(title);

			// SENDER
			document.add(getDefaultFont(dto.getBsrn()));
			document.add(getDefaultFont(" "));
			for (DtoDoctorShow doctor : dto.getDoctorCollection()) {
				String firstname = "";
				String lastname = "";
				String titlecompl = "";
				// The title and a trailing space are added only when the title is non-empty, so a
				// doctor without one starts with the first name. getTitle must not return null.
				if (!doctor.getTitle().isEmpty())
					titlecompl = doctor.getTitle() + " ";
				firstname = doctor.getFirstname() + " ";
				lastname = doctor.getLastname();
				document.add(getDefaultFont(titlecompl + firstname + lastname));
			}
			document.add(getDefaultFont(dto.getPracticeStreet() + " " + dto.getPracticeHouseNumber()));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(dto.getPracticeZip() + " " + dto.getPracticeCity()));
			document.add(getDefaultFont(" "));
			
			// Lists only the XKM file name of each medium; the IDX names do not appear on this
			// list.
			for (DataMedium dataMedium : dto.getDataMediumCollection()) {
				document.add(getDefaultFont(dataMedium.getXkmFilename()));
			}

			// TABLE
			Table table = new Table(6, 1);
			table.setWidth(100);
			table.setPadding(3);
			Cell h1;
			h1 = new Cell(getTableHeaderFont("Versichertennummer"));
			h1.setHeader(true);
			table.addCell(h1);
			h1 = new Cell(getTableHeaderFont("Versichertenname"));
			table.addCell(h1);
			h1 = new Cell(getTableHeaderFont("IK-Nummer"));
			table.addCell(h1);
			h1 = new Cell(getTableHeaderFont("DMP-Fallnummer"));
			table.addCell(h1);
			h1 = new Cell(getTableHeaderFont("Datensatz-ID"));
			table.addCell(h1);
			// This is the only heading taken from the client property file, read through the
			// lazily created reader.
			h1 = new Cell(getTableHeaderFont(getProp("SIGNATURE_DATE")));
			table.addCell(h1);

			// Marks the cells added so far as the header row, which iText repeats when the table
			// continues on a new page.
			table.endHeaders();

			// Sorting a copy leaves the order of the DispatchList's own collection unchanged.
			List<Dispatch> list = new ArrayList<Dispatch>(dto.getDispatchCollection());
			Collections.sort(list, new DispatchLastNameComparator());

			// DISPATCHES
			for (Dispatch dtoDispatch : list) {
				// The six cells must be added in the same order as the headings so that each value
				// lands under its column.
				table.addCell(getDefaultFont(dtoDispatch.getInsuranceNumber()));
				table.addCell(getDefaultFont(dtoDispatch.getName()));
				table.addCell(getDefaultFont(dtoDispatch.getInsuranceIk()));
				table.addCell(getDefaultFont(dtoDispatch.getCaseNr()));
				table.addCell(getDefaultFont(dtoDispatch.getDocId()));
				table.addCell(getDefaultFont(dtoDispatch.getSignatureDate()));
			}

			document.add(table);

			// Confirmation
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(
					"Hiermit bestätige ich, die Dokumentation der vorstehend genannten Versicherten am jeweils zugeordneten Datum erstellt zu haben."));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont(" "));
			document.add(getDefaultFont("----------------------------------------"));
			document.add(getDefaultFont("Arztunterschrift"));

			// The document is closed first so the PDF is completed into the stream before the
			// stream is closed.
			document.close();
			fos.close();

		} catch (IOException e) {
			Logger.getInstance().error(this, "Could not create the dispatchlist", e);
			outputFile = null;
		} catch (DocumentException e) {
			Logger.getInstance().error(this, "Could not open the iText document", e);
			outputFile = null;
		}
		// null if the list could not be made, not a truncated file
		return outputFile;
	}

	/**
	 * This method helps to get the properties from the client-property file.
	 * 
	 * @param property
	 *            The key of the property.
	 * @return The value belonging to the property.
	 */
	private String getProp(String property) {
		// The reader is created on the first call and reused afterwards.
		if (labelreader == null)
			labelreader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_GUI);
		return labelreader.getValue(property);
	}
}
