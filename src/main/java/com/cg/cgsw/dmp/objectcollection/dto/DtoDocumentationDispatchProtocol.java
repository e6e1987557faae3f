package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** Protocol of one dispatch: the dispatched documentations and the dispatch list PDFs. */
@Data
public class DtoDocumentationDispatchProtocol {
    private String id;
    /** Dispatch date, dd.MM.yyyy. */
    private String date;
    private String idSdda;
    private File dispatchListOriginal;
    private File dispatchList;
    private DispatchList dispatchListInformation;
    private final List<Dispatch> dispatches = new ArrayList<>();
}
