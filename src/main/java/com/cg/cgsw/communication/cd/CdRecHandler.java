package com.cg.cgsw.communication.cd;

import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds the CD recorders through the cdrecord program, which then writes with the chosen recorder. */
public class CdRecHandler {

    /** A device line of "cdrecord -scanbus": bus address, number, 'vendor' 'model' 'revision' type. */
    private static final Pattern DEVICE = Pattern.compile(
            "^\\s*(\\d+,\\d+,\\d+)\\s+\\d+\\)\\s+'([^']*)'\\s+'([^']*)'\\s+'([^']*)'\\s+(.*)$");

    private final Cdrecord cdrecord = new Cdrecord();

    public Cdrecord getCdrecord() {
        return cdrecord;
    }

    /** The devices on the SCSI buses that write CDs. */
    public List<SCSIDevice> scanForRecordingDevices() throws IOException {
        List<SCSIDevice> recorders = new ArrayList<>();
        // \R splits at any line break, \r\n included.
        for (String line : cdrecord.scanbus().split("\\R")) {
            Matcher m = DEVICE.matcher(line);
            // Header and empty-slot lines don't fit the pattern; of the device lines, only those
            // whose type text contains "CD-ROM" are kept.
            if (m.matches() && m.group(5).contains("CD-ROM")) {
                // The name is vendor, model and revision, trimmed and joined by spaces.
                recorders.add(new SCSIDevice(m.group(1), m.group(2).trim() + " " + m.group(3).trim() + " " + m.group(4).trim()));
            }
        }
        return recorders;
    }
}
