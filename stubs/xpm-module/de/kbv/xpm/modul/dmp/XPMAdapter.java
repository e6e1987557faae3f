// Stand-in for a KBV DMP check module (XPM): judges one documentation file and writes its protocol.
package de.kbv.xpm.modul.dmp;

import de.kbv.xpm.core.XPMException;
import de.kbv.xpm.core.io.ConfigFile;
import de.kbv.xpm.core.io.PruefAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A file is checked as well-formed XML and, where the configured schema file exists, against the
 * schema. The protocol "<prefix>_<file>.<error list name>" goes next to the configured error list:
 * prefix F with errors, W with warnings only, P without findings.
 */
public class XPMAdapter extends PruefAdapter {

    private static final long serialVersionUID = 1L;

    @Override
    public void saveVorgabedateien(String sOutputDir, String sContainer) throws XPMException {
        // the module brings no default files
    }

    @Override
    public boolean pruefeDatei(ConfigFile config, String pruefPfad, File datei) throws XPMException {
        List<String[]> records = new ArrayList<>();
        boolean[] fehler = {false};
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void warning(SAXParseException e) {
                records.add(record("Warnung", "3", e));
            }

            @Override
            public void error(SAXParseException e) {
                fehler[0] = true;
                records.add(record("Fehler", "2", e));
            }

            @Override
            public void fatalError(SAXParseException e) {
                fehler[0] = true;
                records.add(record("Fehler", "1", e));
            }
        };

        String schemaName = config.getPruefSchema();
        File schema = schemaName == null ? null : new File(schemaName);
        if (schema != null && !schema.isAbsolute()) {
            schema = new File(pruefPfad, schemaName);
        }
        try {
            if (schema != null && schema.isFile()) {
                Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator();
                validator.setErrorHandler(handler);
                validator.validate(new StreamSource(datei));
            }
            else {
                records.add(new String[]{"Warnung", "4", "Das Schema " + schemaName + " ist nicht vorhanden, nur die Wohlgeformtheit wurde geprüft."});
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(datei, handler);
            }
        }
        catch (SAXParseException e) {
            // already reported to the handler
        }
        catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
            throw new XPMException("Die Datei " + datei.getName() + " konnte nicht geprüft werden: " + e.getMessage(), 72);
        }

        String prefix = fehler[0] ? "F" : records.isEmpty() ? "P" : "W";
        writeProtocol(config, prefix + "_" + datei.getName(), records);
        return !fehler[0];
    }

    private static String[] record(String gruppe, String nummer, SAXParseException e) {
        return new String[]{gruppe, nummer, "Zeile " + e.getLineNumber() + ", Spalte " + e.getColumnNumber() + ": " + e.getMessage()};
    }

    private static void writeProtocol(ConfigFile config, String name, List<String[]> records) throws XPMException {
        String liste = config.getAusgabePfad("FehlerListe");
        if (liste == null) {
            throw new XPMException("Es ist keine Fehlerliste konfiguriert.", 73);
        }
        File fehlerListe = new File(liste);
        File protocol = new File(fehlerListe.getParentFile(), name + "." + fehlerListe.getName());
        protocol.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(protocol)) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("data");
            for (String[] record : records) {
                xml.writeStartElement("record");
                String[] names = {"GRUPPE", "FEHLER_NR", "MELDUNG"};
                for (int i = 0; i < names.length; i++) {
                    xml.writeStartElement(names[i]);
                    xml.writeCharacters(record[i]);
                    xml.writeEndElement();
                }
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        }
        catch (IOException | XMLStreamException e) {
            throw new XPMException("Das Protokoll " + protocol + " konnte nicht geschrieben werden: " + e.getMessage(), 73);
        }
    }
}
