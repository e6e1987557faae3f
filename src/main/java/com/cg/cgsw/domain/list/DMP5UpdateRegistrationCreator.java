/*
 * Builds a single-page A4 fax form asking for registration for the quarterly updates, and writes
 * it as a PDF to a temporary file. The registration DTO supplies the creation date, practice
 * lines, address, AIS and version. These are laid out as paragraphs in the two 8-point fonts from
 * ListCreator, under a bold 18-point centered title. The caller gets the file back, or null after
 * a logged failure.
 */
package com.cg.cgsw.domain.list;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;
import com.cg.cgsw.utilities.logger.Logger;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DMP5UpdateRegistrationCreator extends ListCreator
{

    /**
     * Returns null if the temp file cannot be created or the PDF cannot be written.
     */
    public File createPdf( String filename, UpdateRegistration dto )
    {
        File outputFile = null;
        try
        {
            // The filename becomes the prefix of a new temp file with a generated middle part and
            // the .pdf suffix; a prefix shorter than three characters makes createTempFile throw
            // an IllegalArgumentException, which is not caught here.
            outputFile = File.createTempFile( filename, ".pdf" );
            // The file is removed when the JVM exits normally, so callers must print, send or copy
            // it before then.
            outputFile.deleteOnExit();
            FileOutputStream fos = new FileOutputStream( outputFile );
            // A4 with a 50-point margin on every side.
            Document document = new Document( PageSize.A4, 50, 50, 50, 50 );
            document.addCreationDate();
            // The writer has to be attached before open(), because it listens to the document and
            // streams everything added later into fos.
            PdfWriter.getInstance( document, fos );

            document.open();

            Paragraph creationDate =
                    new Paragraph( "Erstellungsdatum: " + dto.getCreationDate(), this.docuFont );
            creationDate.setAlignment( "RIGHT" );
            document.add( creationDate );

            // A paragraph holding one space serves as a blank line; runs of them set the vertical
            // spacing of the form.
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            
            Paragraph title = new Paragraph(
            		"Update-Mitteilung für CGM DMP-ASSIST 5", FontFactory.getFont( FontFactory.HELVETICA_BOLD, 18 ) );
            title.setAlignment( "CENTER" );
            
            document.add( title );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( "Per Telefax an:" ) );
            document.add( getDefaultFont( "01234 / 567 890" ) );
            document.add( getDefaultFont( " " ) );
            
            document.add( getDefaultFont( "Per EMail an:" ) );
            document.add( getDefaultFont( "support@vendor.example" ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( "Sehr geehrte Damen und Herren," ) );
            document.add(getDefaultFont(" "));

            document.add( getDefaultFont( "hiermit bitte ich um Registrierung, um zukünftig die Quartalsupdates des CGM DMP-ASSIST 5 zu erhalten:" ) );
            document.add( getDefaultFont( " " ) );
            document.add( getDefaultFont( " " ) );
            
            // dto, its practice and its practice info list must not be null; a
            // NullPointerException from these getters is not caught and leaves the method.
            DtoPracticeShow practice = dto.getPractice();
            
            document.add( getDefaultFont( "Praxisdaten: " ) );
            // Each practice line becomes its own oblique paragraph; an empty list leaves just the
            // label.
            for(String p : dto.getAllPracticeInfos().getPractice())
            	document.add( getTableHeaderFont( p ) );
            
            document.add( getDefaultFont( " " ) );
            document.add( getTableHeaderFont( practice.getAdress() ) );
            document.add( getDefaultFont( " " ) );
            
            document.add( getDefaultFont( " " ) );
            
            document.add( getDefaultFont( "AIS: " ) );
            document.add( getTableHeaderFont( practice.getAis() ) );
            document.add( getDefaultFont( " " ) );

            document.add( getDefaultFont( " " ) );
            
            document.add( getDefaultFont( "Aktuelle CGM DMP-ASSIST-Version: " ) );
            document.add( getTableHeaderFont( dto.getDmpAssistVersion() ) );
            
            // Closing the document finishes the PDF through the writer, so the stream is closed
            // only afterwards.
            document.close();
            fos.close();
        }
        catch ( IOException e )
        {
            // Errors are logged and null is returned, so callers can tell a failed PDF from a good
            // one.
            Logger.getInstance().error( this, "Could not create the dmp5 update fax", e );
            return null;
        }
        catch ( DocumentException e )
        {
            // Thrown by document.add; as with I/O errors the caller gets null, while the temp file
            // stays scheduled for deletion.
            Logger.getInstance().error( this, "Could not open the iText document", e );
            return null;
        }
        return outputFile;
    }

}
