// Stand-in for the system printers: offers the folder printer through the javax.print lookup.
package com.cg.cgsw.device.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FolderPrintServiceLookup extends PrintServiceLookup {

    private static final FolderPrintService SERVICE = new FolderPrintService();

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return flavor == null || SERVICE.isDocFlavorSupported(flavor) ? new PrintService[] { SERVICE } : new PrintService[0];
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return SERVICE;
    }

    @Override
    public PrintService[] getPrintServices() {
        // Lists only the folder printer, never the platform's installed printers.
        return new PrintService[] { SERVICE };
    }
}
