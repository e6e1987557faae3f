/*
 * Builds XML documents with JDOM from database rows and call arguments and writes them to files,
 * either pretty-printed as they are or run through an XSLT style sheet. Every generator ends in
 * writeXml, which finds the sheet through xslSource, logs any failure and reports success as a
 * boolean. The generators that read the database pass their query work to DalConnection.call
 * together with a default result of false or an empty list. The documentation XML may have its
 * BSNR replaced by the session practice's, and the export report reads only documentations of that
 * practice.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;
import static com.cg.cgsw.addon.dal.DalDocumentation.german;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationBdt;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.transform.JDOMSource;

/**
 * The XML files of the program: documentation XML, multimorbid XML, accompanying letter and the
 * documentation report for the practice system.
 */
public class DalInterface {

    /** Header elements of the documentation XML, in the order of the header query's columns. */
    private static final String[] HEAD = {"dokument_id", "fallnummer", "bsnr", "lanr", "dokumentationsdatum",
        "unterschriftsdatum", "version", "dmp_version", "dokumentationstyp", "patient_id", "patient_ais_id",
        "nachname", "vorname", "geburtsdatum", "geschlecht", "versichertennummer", "ik"};
    /**
     * The 17 selected columns match HEAD by position, so index 2 is the BSNR that documentationXml
     * may replace. DalDocumentation.DM supplies the part that introduces the aliases d and m. The
     * LEFT JOIN keeps a documentation without a patient; its patient columns are then null and
     * become empty elements.
     */
    private static final String HEAD_SELECT = "SELECT d.ID_DOCUMENTATION, d.CASE_NUMBER, d.BSNR, d.LANR, "
            + "d.DOCUMENTATION_DATE, d.SIGNATURE_DATE, d.VERSION_NUMBER, d.DMP_VERSION, m.MODULE_TYPE, p.ID_PATIENT, "
            + "p.PATIENT_ID_AIS, p.LASTNAME, p.FIRSTNAME, p.BIRTHDAY, p.GENDER, p.INSURANCENR, p.IK "
            + DalDocumentation.DM.trim() + " LEFT JOIN PATIENT p ON p.ID_PATIENT = d.ID_PATIENT "
            + "WHERE d.ID_DOCUMENTATION = ? AND m.DMP_MODULE = ?";

    /** The style sheet: a file, else a class-path resource; null if neither exists. */
    static Source xslSource(String xsl) {
        // A path naming an existing file wins over a class-path resource of the same name.
        if (new File(xsl).isFile()) {
            return new StreamSource(new File(xsl));
        }
        // Backslashes become slashes so a Windows-style path also works as a resource name, which
        // Class.getResource resolves against this class's package unless it starts with "/".
        URL url = DalInterface.class.getResource(xsl.replace('\\', '/'));
        return url == null ? null : new StreamSource(url.toString());
    }

    /** Writes the document to the file, transformed by the style sheet if one is given. */
    static boolean writeXml(Document document, String xsl, File file) {
        try {
            // A null or empty sheet means the document is written untransformed and
            // pretty-printed.
            if (xsl == null || xsl.isEmpty()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    new XMLOutputter(Format.getPrettyFormat()).output(document, out);
                }
                return true;
            }
            Source style = xslSource(xsl);
            // An unresolvable sheet is logged and reported as false; no file is written.
            if (style == null) {
                Logger.getInstance().error(DalInterface.class, "Style sheet not found: " + xsl);
                return false;
            }
            TransformerFactory.newInstance().newTransformer(style).transform(new JDOMSource(document),
                    new StreamResult(file));
            return true;
        } catch (Exception e) {
            Logger.getInstance().error(DalInterface.class, "XML file could not be written: " + file, e);
            return false;
        }
    }

    /**
     * Null becomes empty text, so every header column and letter value still yields an element;
     * setText returns the element, so callers can chain setAttribute.
     */
    private static Element text(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }

    /** The documentation XML: header and the values of the module's (and the general) sections. */
    private boolean documentationXml(String fileName, EDmpModule module, String documentId, String xsl,
            boolean keepBsnr) {
        return call(this, false, () -> {
            String[] head = queryRow(HEAD_SELECT, documentId, module.getModuleNumber());
            // No row for this documentation id and module number gives false, and no file is
            // written.
            if (head == null) {
                return false;
            }
            if (!keepBsnr && DalDocumentation.sessionBsnr() != null) {
                head[2] = DalDocumentation.sessionBsnr();
            }
            Element kopf = new Element("kopf").addContent(text("modul", module.name())
                    .setAttribute("nr", String.valueOf(module.getModuleNumber())));
            for (int i = 0; i < HEAD.length; i++) {
                // Only the elements whose name ends in "datum" (dokumentationsdatum,
                // unterschriftsdatum, geburtsdatum) go through german; all other columns are
                // copied as they are.
                kopf.addContent(text(HEAD[i], HEAD[i].endsWith("datum") ? german(head[i]) : head[i]));
            }
            Element root = new Element("dmp_dokumentation").addContent(kopf);
            Element section = null;
            for (String[] v : queryRows("SELECT SECTION_NAME, FIELD, FIELD_VALUE FROM DOCUMENTATION_VALUE WHERE "
                    + "ID_DOCUMENTATION = ? AND DMP_MODULE IN (0, ?) ORDER BY DMP_MODULE, SECTION_NAME, ROW_NR, FIELD",
                    documentId, module.getModuleNumber())) {
                // Rows arrive sorted by module, then section, so a new abschnitt starts whenever
                // the name changes. Rows of the general module 0 and of this module are not
                // merged: a name in both gives two sections, e.g. (0,"A"), (0,"B"), (3,"A") gives
                // A, B, A.
                if (section == null || !section.getAttributeValue("name").equals(v[0])) {
                    section = new Element("abschnitt").setAttribute("name", v[0]);
                    root.addContent(section);
                }
                // Each value becomes a feld element with the field name as its attribute, in
                // ROW_NR then FIELD order within the section.
                section.addContent(text("feld", v[2]).setAttribute("name", v[1]));
            }
            return writeXml(new Document(root), xsl, new File(fileName));
        });
    }

    /** Writes the documentation XML with the session practice's BSNR, transformed by the style sheet. */
    public boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul,
            String documentId, String xsl) {
        return documentationXml(fileName, dmpModul, documentId, xsl, false);
    }

    /**
     * Same as the four-argument form but without a style sheet: the documentation XML is written
     * pretty-printed with the session BSNR.
     */
    public boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul,
            String documentId) {
        return documentationXml(fileName, dmpModul, documentId, null, false);
    }

    /** Writes the documentation XML with the documentation's own BSNR. */
    public boolean InterfaceDal_generateDocumenationLetterXmlKeepBSNR(String fileName, EDmpModule dmpModul,
            String documentId) {
        return documentationXml(fileName, dmpModul, documentId, null, true);
    }

    /** The style sheet builds the multimorbid XML from the listed module files. */
    public void InterfaceDal_generateMultiMorbidXml(String[] xmlPaths, String xsl, String path) {
        Element files = new Element("dateien");
        for (String xml : xmlPaths) {
            // Each module file is listed as a file URI, so the style sheet can open it by URI
            // whatever the working directory.
            files.addContent(text("datei", new File(xml).toURI().toString()));
        }
        writeXml(new Document(files), xsl, new File(path));
    }

    /** The accompanying letter (.idx) of a dispatch with the given values. */
    public boolean InterfaceDal_generateAccompanyingLetterXml(String fileName, String createDate, String fromDate,
            String uptoDate, String dmpModul, String xkmFileName, String ikNumber) {
        // List.of fixes the element order; a null value becomes an empty element.
        Element letter = new Element("begleitschreiben").addContent(List.of(text("erstellungsdatum", createDate),
                text("zeitraum_von", fromDate), text("zeitraum_bis", uptoDate), text("dmp_modul", dmpModul),
                text("datei", xkmFileName), text("ik", ikNumber)));
        return writeXml(new Document(letter), null, new File(fileName));
    }

    /** Writes the report of the session practice's documentations and returns its rows. */
    public Collection<DtoDocumentationBdt> InterfaceDal_generateExport(String outputPath) {
        return call(this, new ArrayList<>(), () -> {
            List<DtoDocumentationBdt> list = new ArrayList<>();
            Element report = new Element("dokumentationen");
            // Dummy documentations are left out; each documentation and module pair of the session
            // practice gives one row, sorted by documentation id and module.
            for (String[] r : queryRows("SELECT p.PATIENT_ID_AIS, d.ID_DOCUMENTATION, m.DMP_MODULE, d.CASE_NUMBER, "
                    + "d.DOCUMENTATION_DATE" + DalDocumentation.DM + "LEFT JOIN PATIENT p ON p.ID_PATIENT = "
                    + "d.ID_PATIENT WHERE d.DUMMY = FALSE AND d.BSNR = ? ORDER BY d.ID_DOCUMENTATION, m.DMP_MODULE",
                    DalDocumentation.sessionBsnr())) {
                DtoDocumentationBdt bdt = new DtoDocumentationBdt();
                bdt.setPatientIdAis(r[0]);
                bdt.setDocumentNumber(r[1]);
                // The module column arrives as text and is parsed to its number, which is mapped
                // to the enum whose name is stored.
                bdt.setModule(EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(r[2])).name());
                bdt.setCaseNumber(r[3]);
                // The converted date is stored in the DTO and reused unchanged for the report
                // element.
                bdt.setCreated(german(r[4]));
                list.add(bdt);
                report.addContent(new Element("dokumentation").addContent(List.of(text("patient_ais_id", r[0]),
                        text("dokument_id", r[1]), text("modul", bdt.getModule()), text("fallnummer", r[3]),
                        text("dokumentationsdatum", bdt.getCreated()))));
            }
            // If the report cannot be written, the caller gets an empty list, the same as when
            // there are no documentations.
            return writeXml(new Document(report), null, new File(outputPath)) ? list : new ArrayList<>();
        });
    }
}
