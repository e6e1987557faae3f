package com.cg.cgsw.communication.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads an object of a JAXB-annotated class from XML.
 */
public class XMLParser<T> {

    /**
     * Builds a new JAXBContext on every call, so each call may use a different type.
     */
    public T createObjectFromXml(Class<T> type, InputStream stream) throws JAXBException {
        // Unmarshalling with the declared type also reads classes without @XmlRootElement.
        return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(stream), type).getValue();
    }
}
