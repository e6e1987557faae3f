package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EDmpVersion;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.api.IDocumentationService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the KBV XML that is shown for a single documentation, either by loading the stored export
 * (V5) or by generating it with the 2018 templates.
 */
public class KbvXmlDisplay 
{
	private IDocumentationService service = new DocumentationService();
	
	/**
	 * creates or gets the KBV XML for a documentation
	 * 
	 * @param docNumber documentation number
	 * @param moduleParam dmp module of the documentation
	 * @return KBV XML to be displayed
	 * @throws IOException 
	 */
	public File getDocumentationToShow(String docNumber, EDmpModule moduleParam) throws IOException {
	    File xmlFile = null; 
	    
	    // Always a one-element collection here, so the single-module branches below are the ones
	    // taken from this entry point.
	    Collection<EDmpModule> moduleCollection = new ArrayList<>();
	    moduleCollection.add(moduleParam);
	    DtoDocumentation doc= getDocByNumber(docNumber, moduleParam);
	    EDmpVersion version = EDmpVersion.getVersion(doc.getDmpVersion());
	    // Only V5 documentations are loaded from the stored export; every other version is
	    // regenerated with KbvXmlCreator.
	    if (version.equals(EDmpVersion.V5)) {
	        xmlFile= File.createTempFile("DMP_XML", ".xml");
	        // The temp file lives until the JVM exits, so the caller can keep displaying it after
	        // this method returns.
	        xmlFile.deleteOnExit();
	        loadDocumentationXml(xmlFile, moduleCollection, docNumber);
	    }else {
	        xmlFile = createDocumentationXml(moduleCollection, docNumber);
	    }
	    return xmlFile;
	}
	
	private void loadDocumentationXml(File xmlFile, Collection<EDmpModule> moduleCollection, String docNumber) throws IOException 
	{
		// One module exports straight into the target file, and a failed export throws rather than
		// leave it empty; several modules are merged into it by the multimorbid path.
		if(moduleCollection.size() == 1) {
			for(EDmpModule module : moduleCollection) 
			{
				if(!getDocumentationXmlToShow(docNumber, module, xmlFile))
					throw new IOException("Could not load the stored XML of documentation " + docNumber);
			}
		} else {
			getMultimorbidDocumentationXmlToShow(docNumber, moduleCollection, xmlFile);
		}
	}
	
	private File createDocumentationXml(Collection<EDmpModule> moduleCollection, String docNumber) 
	{
		KbvXmlCreator kbvXmlCreator = new KbvXmlCreator();
		File xmlFile = null;
		try 
		{
			if(moduleCollection.size() > 1) {
				xmlFile = kbvXmlCreator.generateAndShowMultimorbidXmlFile(docNumber, moduleCollection, "2018_");
			} else {
				for(EDmpModule module : moduleCollection) 
				{
					xmlFile = kbvXmlCreator.generateAndShowXmlFile(docNumber, module, "2018_");
				}	
			}
		}
		catch(IOException e) 
		{
			Logger.getInstance().error(this, "Could not create tmp xml file", e);
		}
		return xmlFile;
	}
	
	/**
	 * gets the documentation by its unique number
	 * 
	 * @param number
	 * @return DtoDocumentation
	 */
	public DtoDocumentation getDocByNumber(String number, EDmpModule moduleParam) 
	{
	    return service.getDocumentationIncludingInvisible(number, moduleParam);
	}

	/**
	 * returns the documentation as xml file
	 * 
	 * @param documentId
	 * @param dmpModule
	 * @param exportFile
	 * @return true when created successfully
	 */
	public boolean getDocumentationXmlToShow(String documentId, EDmpModule dmpModule, File exportFile) 
	{
		return service.getXmlExportFile(documentId, dmpModule, exportFile, true);
	}
	
	/**
	 * Exports each module to its own temp file, then merges them into exportFile using the XSL
	 * named by XSL_MM in the XPM properties.
	 */
	public boolean getMultimorbidDocumentationXmlToShow(String docId, Collection<EDmpModule> moduleCollection, File exportFile) throws IOException
	{
		boolean returnValue = true;
		Collection<String> xmlNameCollection = new ArrayList<>();
		
		for(EDmpModule module : moduleCollection) 
		{
			File file = File.createTempFile("DMPDocumentation_" + docId + "_" + module.name() , ".xml");
			file.deleteOnExit();
			// The &= keeps the loop going after a failed module, but the result is false if any
			// single export failed.
			returnValue &= getDocumentationXmlToShow(docId, module, file);
			xmlNameCollection.add(file.getAbsolutePath());
		}
		
		ResourceReader resourceReaderXPM = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);
		String path = EPathManager.PATH_XSL_DIRECTORY.getPath() + resourceReaderXPM.getValue("XSL_MM");
		
		// The merge runs even when some exports failed, and its result does not affect the
		// returned value.
		service.generateKbvMultimorbidXml(xmlNameCollection.toArray(new String[xmlNameCollection.size()]), path, exportFile.getAbsolutePath());
		
		return returnValue;
	}
}
