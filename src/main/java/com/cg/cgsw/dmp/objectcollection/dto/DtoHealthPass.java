package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

/** The health pass of a patient for one year: one page per pass type. */
@Getter
@ToString
public class DtoHealthPass {
    private final String patientGuid;
    private final int year;
    private final Collection<DtoInsuranceHistory> insuranceHistory;
    @Getter(AccessLevel.NONE)
    private final Map<EHealthPassType, DtoPassData> pages = new EnumMap<>(EHealthPassType.class);

    public DtoHealthPass(String patientGuid, int year, Collection<DtoInsuranceHistory> insuranceHistory) {
        this.patientGuid = patientGuid;
        this.year = year;
        this.insuranceHistory = insuranceHistory;
    }

    /** The page of this type, or null if it has none. */
    public DtoPassData getInformation(EHealthPassType type) {
        return pages.get(type);
    }

    /** Creates the (empty) page of this type, replacing an existing one. */
    public DtoPassData createPassData(EHealthPassType type) {
        // Replaces any existing page of this type. The old page is dropped from the pass, and
        // references to it no longer reach the pass.
        DtoPassData data = new DtoPassData();
        data.setPASS_TYPE(type);
        pages.put(type, data);
        return data;
    }
}
