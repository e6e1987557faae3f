package com.cg.cgsw.dmp.objectcollection.mapping;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;

import java.util.ArrayList;
import java.util.Collection;

/** Builds the dispatch list and the protocol links of a dispatch. */
public class DispatchMapping {

    /**
     * The dispatch list from the sending practice and its doctors, the receiving data acceptance
     * point, the dispatched documentations and the data media; the collections are copied.
     */
    public DispatchList createDtoDispatchList(DtoKbvSddaShow sdda, Collection<Dispatch> selection,
            Collection<DataMedium> dataMedia, DtoPracticeShow practice, Collection<DtoDoctorShow> doctors,
            String date) {
        DispatchList list = new DispatchList();
        list.setBsrn(practice.getBsnr());
        list.setPracticeStreet(practice.getStreet());
        list.setPracticeHouseNumber(practice.getHouseNumber());
        list.setPracticeZip(practice.getZip());
        list.setPracticeCity(practice.getCity());
        list.setSddaIk(sdda.getIkNumber());
        list.setCreationDate(date);
        // The collections are copied, so later changes to the caller's collections do not alter
        // the list. The Dispatch objects themselves are shared. practice and sdda must not be
        // null, and specialHints keeps its empty default.
        list.setDoctorCollection(new ArrayList<>(doctors));
        list.setDispatchCollection(new ArrayList<>(selection));
        list.setDataMediumCollection(new ArrayList<>(dataMedia));
        return list;
    }

    /** Links the dispatched documentations to the protocol. */
    public void addToDocumentationDispatchConnection(Collection<Dispatch> selection,
            DtoDocumentationDispatchProtocol protocol) {
        // Appends to the protocol's collection. Entries already linked stay.
        protocol.getDispatches().addAll(selection);
    }
}
