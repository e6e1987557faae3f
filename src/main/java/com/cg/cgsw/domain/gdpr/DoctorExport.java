/*
 * Writes a plain-text file with one doctor's name, LANRs and login into a given folder. The doctor
 * is looked up by LANR and BSNR. export reports results as GDPRErrorCodes instead of throwing:
 * LANR_NOT_FOUND when the lookup returns null, and CANNOT_WRITE_TO_FOLDER for any IOException.
 * That covers a folder that does not exist and a file name rejected by resolveInFolder.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DoctorExport {
    DoctorService doctorService = new DoctorService();

    public GDPRErrorCodes export(String lanr, String bsnr, String exportToFolder) {
        GDPRErrorCodes ret = GDPRErrorCodes.OK;
        try {
            DtoDoctorShow doctor = doctorService.findDoctor(lanr, bsnr);
            if (doctor == null) {
                ret = GDPRErrorCodes.LANR_NOT_FOUND;
            } else {
                List<String> lines = new ArrayList<>();
                lines.add("Export data for lanr " + lanr);
                // The name combines the LANR with the current milliseconds, so LANR "123" gives
                // "123_export_<millis>.txt".
                String doctorOutFile = lanr + "_export_" + new DateTime().getMillis() + ".txt";

                lines.add("Vorname          : " + doctor.getFirstname());
                lines.add("Nachname         : " + doctor.getLastname());
                lines.add("LANR             : " + String.join(", ", doctor.getLanrs()));
                lines.add("KV-Connect Login : " + doctor.getKvConnectUser());

                Path file = resolveInFolder(exportToFolder, doctorOutFile);
                Files.write(file, lines, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {
            Logger.getInstance().debug(this, e);
            ret = GDPRErrorCodes.CANNOT_WRITE_TO_FOLDER;
        }
        return ret;
    }

    /**
     * Accepts only a name whose normalized path lies directly inside the folder. With folder
     * "/out", the name "../a.txt" normalizes to "/a.txt", whose parent is "/" rather than "/out",
     * so it is rejected. "sub/a.txt" is rejected as well, because its parent is "/out/sub".
     */
    private static Path resolveInFolder(String folder, String fileName) throws IOException {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!base.equals(target.getParent())) {
            throw new IOException("Invalid export file name: " + fileName);
        }
        return target;
    }
}
