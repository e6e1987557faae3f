// Stand-in for a printer: each print job's document is written to <working folder>/Drucker/.
package com.cg.cgsw.device.printer;

import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FolderPrintService implements PrintService {

    private static final DocFlavor[] FLAVORS = { DocFlavor.INPUT_STREAM.PDF, DocFlavor.INPUT_STREAM.AUTOSENSE,
            DocFlavor.BYTE_ARRAY.PDF, DocFlavor.BYTE_ARRAY.AUTOSENSE };
    private static final AtomicInteger JOBS = new AtomicInteger();
    private final PrinterName name = new PrinterName("Dateidrucker", null);

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public DocPrintJob createPrintJob() {
        return new Job();
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet(name);
    }

    @Override
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return category == PrinterName.class ? category.cast(name) : null;
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return Arrays.asList(FLAVORS).contains(flavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[] { JobName.class };
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return category == JobName.class;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        return attribute instanceof JobName;
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        // Returning null means, under the PrintService contract, that every requested attribute is
        // supported, so no attribute is ever reported back as unsupported.
        return null;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    /** One print job: its document goes to <working folder>/Drucker/<time>_<number>_<job name>. */
    private class Job implements DocPrintJob {

        @Override
        public PrintService getPrintService() {
            return FolderPrintService.this;
        }

        @Override
        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        /**
         * Job listeners are dropped, so a caller waiting for a PrintJobEvent such as JOB_COMPLETE
         * or NO_MORE_EVENTS never gets one; print simply returns once the file is written.
         */
        @Override
        public void addPrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void removePrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener,
                PrintJobAttributeSet attributes) {
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        @Override
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            if (!isDocFlavorSupported(doc.getDocFlavor())) {
                throw new PrintException("Nicht unterstütztes Format: " + doc.getDocFlavor());
            }
            // Only JobName is read from the request; copies, media, orientation and any other
            // attributes are ignored, and the document's bytes are stored as given instead of
            // being rendered.
            JobName jobName = attributes == null ? null : (JobName) attributes.get(JobName.class);
            String file = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "_" + JOBS.incrementAndGet()
                    + "_" + (jobName == null ? "Druckauftrag" : new File(jobName.getValue()).getName());
            try (InputStream in = doc.getStreamForBytes()) {
                Path dir = Files.createDirectories(new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), "Drucker").toPath());
                Files.copy(in, dir.resolve(file));
            } catch (IOException e) {
                throw new PrintException(e);
            }
        }
    }
}
