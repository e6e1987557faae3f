/*
 * Parameter object that hands a dispatch step one value holding its context: a mail listener, the
 * dispatch manager, dispatches grouped by module, the data media, the list transmission and one
 * module. Lombok generates the getters and a builder. Every field is final, so no setters are
 * generated.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.domain.helper.ISendMailListener;

import lombok.Builder;
import lombok.Data;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 *
 * Parameter object bundling the data needed for a dispatch.
 *
 */
@Builder
@Data
public class DtoDispatchData {
    private final ISendMailListener stepThreeDispatchController;
    private final DispatchManager dispatchManager;
    /**
     * Dispatches keyed by their module.
     */
    private final Map<EDmpModule, List<Dispatch>> sortedDispatch;
    private final Collection<DataMedium> dataMediumCol;
    private final DispatchListTransmission dispatchListTransmission;
    private final EDmpModule eDmpModule;

    /**
     * Package-private, so code outside this package obtains instances through the builder. Each
     * argument is stored as given, so the caller and this object share the same map and
     * collection.
     */
    DtoDispatchData(ISendMailListener stepThreeDispatchController,
            DispatchManager dispatchManager,
            Map<EDmpModule, List<Dispatch>> sortedDispatch,
            Collection<DataMedium> dataMediumCol,
            DispatchListTransmission dispatchListTransmission,
            EDmpModule eDmpModule) {
        this.stepThreeDispatchController = stepThreeDispatchController;
        this.dispatchManager = dispatchManager;
        this.sortedDispatch = sortedDispatch;
        this.dataMediumCol = dataMediumCol;
        this.dispatchListTransmission = dispatchListTransmission;
        this.eDmpModule = eDmpModule;
    }

}
