package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Data;

/** A dispatch order: the selected documentations, the method with its arguments and the receiver. */
@Data
public class DispatchListTransmission {
    /**
     * Only documentations placed here go on to encryption and sending. DispatchExample adds only
     * those whose check did not fail.
     */
    private Collection<Dispatch> selection = new ArrayList<>();
    private EDispatchMethod dispatchMethod;
    /** Method argument, e.g. the KV-Connect login. */
    private Object dispatchMethodArguments;
    private String diskArgument;
    /** Target folder of a data-medium dispatch. */
    private String dataMediumArgument;
    private DtoKbvSddaShow sdda;
}
