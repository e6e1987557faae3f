/*
 * Base for the PDF form creators: holds an 8-point Helvetica font and an 8-point oblique one, plus
 * two helpers that wrap text in a new paragraph of either font.
 */
package com.cg.cgsw.domain.list;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;

public abstract class ListCreator
{
    protected Font docuFont = FontFactory.getFont( FontFactory.HELVETICA, 8 );
    
    protected Font tableHeaderFont = FontFactory.getFont( FontFactory.HELVETICA_OBLIQUE, 8 );
    
    protected Paragraph getTableHeaderFont(final String text)
    {
    	return new Paragraph( text, tableHeaderFont );
    }
    
    protected Paragraph getDefaultFont(final String text)
    {
    	return new Paragraph(text, docuFont);
    }
}
