// Stand-in for the practice timer program: its appointments are the lines "patient number;dd.MM.yyyy HH:mm;treatment" of <working folder>/Terminplaner/termine.csv.
package com.cg.cgsw.communication.praxisTimer;

import com.cg.cgsw.dmp.objectcollection.dto.DtoAppointment;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class AppointmentProgram {

    private AppointmentProgram() {
    }

    private static Path folder() {
        return Paths.get(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath(), "Terminplaner");
    }

    /** The program counts as installed when its folder exists. */
    static boolean isInstalled() {
        return Files.isDirectory(folder());
    }

    /** All appointments of the program; none while the file is missing. */
    static List<DtoAppointment> readAppointments() throws IOException, ParseException {
        Path file = folder().resolve("termine.csv");
        List<DtoAppointment> appointments = new ArrayList<>();
        if (!Files.exists(file)) {
            return appointments;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isBlank()) {
                continue;
            }
            String[] parts = lines.get(i).split(";", 3);
            try {
                DtoAppointment appointment = new DtoAppointment();
                appointment.setPatientId(Integer.parseInt(parts[0].trim()));
                appointment.setDate(format.parse(parts[1].trim()));
                appointment.setLeistung(parts.length > 2 ? parts[2].trim() : "");
                appointments.add(appointment);
            } catch (RuntimeException e) {
                throw new ParseException("termine.csv, Zeile " + (i + 1) + ": " + lines.get(i), 0);
            }
        }
        return appointments;
    }
}
