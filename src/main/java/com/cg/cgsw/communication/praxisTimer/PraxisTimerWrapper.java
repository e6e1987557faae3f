package com.cg.cgsw.communication.praxisTimer;

import com.cg.cgsw.dmp.objectcollection.dto.DtoAppointment;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Reads the appointments of the practice timer program and picks those the DMP recall and statistic need. */
public class PraxisTimerWrapper {

    /** True when the practice timer program is installed. */
    public boolean supportsDMP() {
        return AppointmentProgram.isInstalled();
    }

    /** The appointments of the given patients from start to the end day (included), by date. */
    public List<DtoAppointment> holeRecallListe(List<Integer> patientNumbers, Date start, Date end) {
        // A set makes the per-appointment lookup constant time, and duplicate patient numbers do
        // not matter.
        Set<Integer> patients = new HashSet<>(patientNumbers);
        ZoneId zone = ZoneId.systemDefault();
        // Makes the end day inclusive: afterEnd is midnight after the end day in the system zone.
        // An end of 31.03 10:00 therefore still admits an appointment at 31.03 18:00, but not one
        // at 01.04 00:00.
        Date afterEnd = Date.from(end.toInstant().atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant());
        return read(a -> patients.contains(a.getPatientId()) && !a.getDate().before(start) && a.getDate().before(afterEnd));
    }

    /** The first appointment of the patient on or after the quarter start, or null. */
    public DtoAppointment getNextFilteredAppointment(List<DtoAppointment> appointments, int patIdAis, Date quarterStart) {
        if (appointments == null) {
            return null;
        }
        // Appointments of other patients in the list are ignored; only the quarter start bounds
        // the search from below.
        return appointments.stream().filter(a -> a.getPatientId() == patIdAis && !a.getDate().before(quarterStart))
                .min(Comparator.comparing(DtoAppointment::getDate)).orElse(null);
    }

    /** The appointments of the patient from start on, by date. */
    public List<DtoAppointment> holeTermineAsString(int patId, Date start) {
        return read(a -> a.getPatientId() == patId && !a.getDate().before(start));
    }

    /**
     * A read failure is logged and gives an empty list, so callers see no appointments rather than
     * an error. The returned list is unmodifiable (Stream.toList).
     */
    private List<DtoAppointment> read(Predicate<DtoAppointment> filter) {
        try {
            return AppointmentProgram.readAppointments().stream().filter(filter)
                    .sorted(Comparator.comparing(DtoAppointment::getDate)).toList();
        } catch (IOException | ParseException e) {
            Logger.getInstance().error(this, "Could not read the appointments of the practice timer", e);
            return List.of();
        }
    }
}
