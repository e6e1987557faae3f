package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Data;

/** Content of the dispatch list, the data-medium labels and the accompanying ticket. */
@Data
public class DispatchList {
    /** BSNR of the sending practice. */
    private String bsrn;
    /** IK of the receiving data acceptance point. */
    private String sddaIk;
    private String creationDate;
    /**
     * Empty rather than null, so the hints can be written without a null check.
     */
    private String specialHints = "";
    private String practiceStreet;
    private String practiceHouseNumber;
    private String practiceZip;
    private String practiceCity;
    /**
     * The collections start empty, so the list can be read before the mapping sets them.
     */
    private Collection<DtoDoctorShow> doctorCollection = new ArrayList<>();
    private Collection<Dispatch> dispatchCollection = new ArrayList<>();
    private Collection<DataMedium> dataMediumCollection = new ArrayList<>();
}
