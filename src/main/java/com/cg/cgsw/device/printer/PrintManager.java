package com.cg.cgsw.device.printer;

import com.cg.cgsw.utilities.logger.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

/**
 * The system printer and the hand-over of a printed PDF to the viewer or the printer.
 */
public class PrintManager {

    /** The system default printer, or null if there is none. */
    public PrintService getDefaultPrinter() {
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    /**
     * Opens the file in the system viewer. Without a desktop or viewer (headless, a display without
     * desktop) the file is sent to the default printer instead.
     */
    public void openWithExternalViewer(String absolutePath) throws IOException {
        File file = new File(absolutePath);
        // Both checks are needed, because a desktop may exist without supporting the open action.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                // After a successful open nothing is printed. An IOException from the viewer falls
                // through to printing.
                Desktop.getDesktop().open(file);
                return;
            } catch (IOException e) {
                // e.g. a display without desktop: no viewer for PDF files
                Logger.getInstance().warn(this, "No viewer for " + absolutePath + ", printing it", e);
            }
        }
        PrintService printer = getDefaultPrinter();
        // Without a viewer or a default printer, the caller gets an IOException naming the file.
        if (printer == null) {
            throw new IOException("Kein Drucker gefunden für " + absolutePath);
        }
        // The PDF is sent as PDF when the printer accepts it. Otherwise the print service has to
        // detect the format from the data.
        DocFlavor flavor = printer.isDocFlavorSupported(DocFlavor.INPUT_STREAM.PDF)
                ? DocFlavor.INPUT_STREAM.PDF : DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        // The file name becomes the job name in the print queue. A null locale means the default
        // locale.
        attributes.add(new JobName(file.getName(), null));
        // PrintException is wrapped in an IOException, so callers handle one exception type.
        try (InputStream in = new FileInputStream(file)) {
            printer.createPrintJob().print(new SimpleDoc(in, flavor, null), attributes);
        } catch (PrintException e) {
            throw new IOException("Druck fehlgeschlagen: " + absolutePath, e);
        }
    }
}
