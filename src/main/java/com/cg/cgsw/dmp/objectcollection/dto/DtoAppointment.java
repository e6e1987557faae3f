package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.Date;

import lombok.Data;

/** An appointment from the practice timer program with its treatment ("Leistung"). */
@Data
public class DtoAppointment {
    private int patientId;
    /**
     * PraxisTimerWrapper filters and sorts by this date, so it must not be null there.
     */
    private Date date;
    private String leistung;
    private EDmpModule dmpModule;
}
