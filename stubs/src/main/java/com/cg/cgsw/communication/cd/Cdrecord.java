// Stand-in for the cdrecord CD-writing program: its one recorder is the folder <working folder>/CD-Brenner/.
package com.cg.cgsw.communication.cd;

import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Cdrecord {

    /** The recorder that writes the next CD. */
    public SCSIDevice recorder;

    /** The device list that "cdrecord -scanbus" prints; the recorder folder is set up when missing. */
    String scanbus() throws IOException {
        Files.createDirectories(Paths.get(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), "CD-Brenner"));
        return "scsibus0:\n"
                + "\t0,0,0\t  0) 'DMP     ' 'Ordner-Brenner  ' '1.0 ' Removable CD-ROM\n"
                + "\t0,1,0\t  1) *\n";
    }
}
