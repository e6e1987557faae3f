package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A DMP module a patient is enrolled in. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnrolledModule {
    /**
     * Null after the no-argument constructor until a module is set.
     */
    private EDmpModule module;
}
