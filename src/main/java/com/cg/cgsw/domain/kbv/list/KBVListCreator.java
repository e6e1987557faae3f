package com.cg.cgsw.domain.kbv.list;

import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.domain.list.ListCreator;

import java.io.File;

/**
 * Base for the list creators that turn a DispatchList into a PDF file.
 */
public abstract class KBVListCreator extends ListCreator{
	/**
	 * This method creates the pdf.
	 * 
	 * @param filename
	 *            The name of the created file.
	 * @param dto
	 *            The dto containing the information to fill the pdf.
	 * @return The created file.
	 */
	public abstract File createPdf(String filename, DispatchList dto);
}
