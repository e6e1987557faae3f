/*
 * Builds the file tree of the folder, configures a plain ISO 9660 volume plus a Joliet supplement
 * under the same volume id, and writes the image to isoFile. Any failure is only logged, so the
 * caller cannot tell success from the method itself.
 */
package com.cg.cgsw.communication.cd;

import com.cg.cgsw.utilities.logger.Logger;
import com.github.stephenc.javaisotools.iso9660.ISO9660RootDirectory;
import com.github.stephenc.javaisotools.iso9660.impl.CreateISO;
import com.github.stephenc.javaisotools.iso9660.impl.ISO9660Config;
import com.github.stephenc.javaisotools.iso9660.impl.ISOImageFileHandler;
import com.github.stephenc.javaisotools.joliet.impl.JolietConfig;

import java.io.File;

/**
 * Writes an ISO 9660 image (with Joliet names, so long file names survive) of a folder for the CD dispatch.
 */
public class Iso {

    private static final String VOLUME_ID = "DMP_VERSAND";

    /** Writes the content of sourceDirectory into isoFile; a failure is logged. */
    public void createIso(File sourceDirectory, File isoFile) {
        try {
            // The parent folders are created first; the result of mkdirs is ignored, so a failure
            // shows up only when the image is written.
            if (isoFile.getParentFile() != null) {
                isoFile.getParentFile().mkdirs();
            }
            ISO9660RootDirectory root = new ISO9660RootDirectory();
            root.addContentsRecursively(sourceDirectory);

            ISO9660Config iso = new ISO9660Config();
            iso.allowASCII(false);
            // Interchange level 2 lets ISO 9660 names have up to 31 characters, and the standard
            // limits directories to a depth of 8.
            iso.setInterchangeLevel(2);
            iso.restrictDirDepthTo8(true);
            iso.forceDotDelimiter(true);
            iso.setVolumeID(VOLUME_ID);
            JolietConfig joliet = new JolietConfig();
            joliet.forceDotDelimiter(true);
            joliet.setVolumeID(VOLUME_ID);

            // The two null arguments leave out the library's other extensions; only ISO 9660 and
            // Joliet are written.
            new CreateISO(new ISOImageFileHandler(isoFile), root).process(iso, null, joliet, null);
        } catch (Exception e) {
            // Catching Exception also catches unchecked errors of the library, which are logged
            // together with the target path.
            Logger.getInstance().error(this, "Could not create the ISO image " + isoFile.getAbsolutePath(), e);
        }
    }
}
