/*
 * Both methods are stateless: every call builds its own parser or compiles its expression afresh.
 */
package com.cg.cgsw.utilities.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathFactory;

/**
 * JDOM2 implementation of IXmlHandler.
 */
public class XmlHandler implements IXmlHandler {

    @Override
    public Document readDocument(String path) throws FileNotFoundException {
        File file = new File(path);
        // Directories and missing paths fail alike, before any parsing.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        try {
            return new SAXBuilder().build(file);
        } catch (JDOMException | IOException e) {
            // Parse and read errors are reported as FileNotFoundException with the original kept
            // as the cause, so callers catch a single type.
            FileNotFoundException notReadable = new FileNotFoundException(path + " is no readable XML");
            notReadable.initCause(e);
            throw notReadable;
        }
    }

    @Override
    public List<Element> readXpathList(Document document, String xpath) {
        // Filters.element keeps only element results; any text or attributes the expression
        // selects are dropped.
        return XPathFactory.instance().compile(xpath, Filters.element()).evaluate(document);
    }
}
