package com.cg.cgsw.utilities.xml;

import java.io.FileNotFoundException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Reads XML files and queries them with XPath.
 */
public interface IXmlHandler {

    /** @throws FileNotFoundException if the file is missing or no readable XML */
    Document readDocument(String path) throws FileNotFoundException;

    /** @return the elements the XPath expression selects */
    List<Element> readXpathList(Document document, String xpath);
}
