/*
 * Lombok generates getters, setters, equals, hashCode and toString. equals, hashCode and toString
 * also cover states even though it has no accessor, so getState is its only way in. Every data
 * field starts as its own fresh instance, so a new documentation can be filled without creating
 * sections first, while the per-module states appear one at a time as getState asks for them.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForAll;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForDm2;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForKhk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationSection;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * A documentation with its modules and sections; every section is present (never null). The
 * "…Old" sections belong to the previous documentation version of a module.
 */
@Data
public class DtoDocumentation {
    /**
     * The identifying strings carry no format check in this class, and versionNumber is 0 until
     * set.
     */
    private String documentNumber;
    private String patientGuid;
    private String dmpVersion;
    private int versionNumber;
    /**
     * The default ArrayList does not stop a module being listed twice, and the Lombok setter
     * stores whatever collection it gets, null included.
     */
    private Collection<EDmpModule> modules = new ArrayList<>();
    /**
     * Final and hidden from the accessors, the map changes only through getState; EnumMap keeps
     * entries in enum declaration order and rejects null keys.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private final Map<EDmpModule, DtoDocumentationState> states = new EnumMap<>(EDmpModule.class);

    /**
     * The common part, the current anamnesis of Dm1, Dm2 and Khk, and the current relevant data of
     * Dm1 and Dm2 are typed objects; everything else uses the generic DocumentationSection below.
     */
    private DocumentationForAll.DtoDocumentationAnamnesisAll anamnesisAll = new DocumentationForAll.DtoDocumentationAnamnesisAll();
    private DocumentationForAll.DtoDocumentationEnd documentationEnd = new DocumentationForAll.DtoDocumentationEnd();
    private DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = new DocumentationForDm1.DtoDocumentationAnamnesisDm1();
    private DocumentationForDm1.DtoDocumentationRelevantDm1 relevantDm1 = new DocumentationForDm1.DtoDocumentationRelevantDm1();
    private DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = new DocumentationForDm2.DtoDocumentationAnamnesisDm2();
    private DocumentationForDm2.DtoDocumentationRelevantDm2 relevantDm2 = new DocumentationForDm2.DtoDocumentationRelevantDm2();
    private DocumentationForKhk.DtoDocumentationAnamnesisKhk anamnesisKhk = new DocumentationForKhk.DtoDocumentationAnamnesisKhk();

    private DocumentationSection adjuvanteBk = new DocumentationSection();
    /**
     * The BkPnp fields mirror the Bk fields of the same topic one for one, except anamnesis, while
     * the BkVd fields (consulting, events, therapy, therapyState) have no Bk counterpart.
     */
    private DocumentationSection adjuvanteBkPnp = new DocumentationSection();
    private DocumentationSection anamnesisAb = new DocumentationSection();
    private DocumentationSection anamnesisAbOld = new DocumentationSection();
    private DocumentationSection anamnesisBk = new DocumentationSection();
    private DocumentationSection anamnesisCopd = new DocumentationSection();
    /**
     * Dm1, Dm2 and Khk keep their current anamnesis in the typed fields above, so only their Old
     * anamnesis is a section here; Copd and Hi have no Old twin.
     */
    private DocumentationSection anamnesisDm1Old = new DocumentationSection();
    private DocumentationSection anamnesisDm2Old = new DocumentationSection();
    private DocumentationSection anamnesisHi = new DocumentationSection();
    private DocumentationSection anamnesisKhkOld = new DocumentationSection();
    private DocumentationSection consultingBkVd = new DocumentationSection();
    private DocumentationSection currentStateBk = new DocumentationSection();
    private DocumentationSection currentStateBkPnp = new DocumentationSection();
    /**
     * Education, medicament and treatmentplan each exist for Ab, Copd, Dm1, Dm2, Hi and Khk, with
     * an Old twin for Ab, Dm1, Dm2 and Khk only.
     */
    private DocumentationSection educationAb = new DocumentationSection();
    private DocumentationSection educationAbOld = new DocumentationSection();
    private DocumentationSection educationCopd = new DocumentationSection();
    private DocumentationSection educationDm1 = new DocumentationSection();
    private DocumentationSection educationDm1Old = new DocumentationSection();
    private DocumentationSection educationDm2 = new DocumentationSection();
    private DocumentationSection educationDm2Old = new DocumentationSection();
    private DocumentationSection educationHi = new DocumentationSection();
    private DocumentationSection educationKhk = new DocumentationSection();
    private DocumentationSection educationKhkOld = new DocumentationSection();
    private DocumentationSection eventsBkVd = new DocumentationSection();
    private DocumentationSection fernmetastasenBk = new DocumentationSection();
    private DocumentationSection fernmetastasenBkPnp = new DocumentationSection();
    private DocumentationSection lokoregionaerenBk = new DocumentationSection();
    private DocumentationSection lokoregionaerenBkPnp = new DocumentationSection();
    private DocumentationSection medicamentAb = new DocumentationSection();
    private DocumentationSection medicamentAbOld = new DocumentationSection();
    private DocumentationSection medicamentCopd = new DocumentationSection();
    private DocumentationSection medicamentDm1 = new DocumentationSection();
    private DocumentationSection medicamentDm1Old = new DocumentationSection();
    private DocumentationSection medicamentDm2 = new DocumentationSection();
    private DocumentationSection medicamentDm2Old = new DocumentationSection();
    private DocumentationSection medicamentHi = new DocumentationSection();
    private DocumentationSection medicamentKhk = new DocumentationSection();
    private DocumentationSection medicamentKhkOld = new DocumentationSection();
    private DocumentationSection relevantAb = new DocumentationSection();
    private DocumentationSection relevantAbOld = new DocumentationSection();
    private DocumentationSection relevantCopd = new DocumentationSection();
    /**
     * Only the Old relevant data of Dm1 and Dm2 are sections, because the current ones are typed
     * above, whereas Khk keeps both current and Old relevant data as sections.
     */
    private DocumentationSection relevantDm1Old = new DocumentationSection();
    private DocumentationSection relevantDm2Old = new DocumentationSection();
    private DocumentationSection relevantHi = new DocumentationSection();
    private DocumentationSection relevantKhk = new DocumentationSection();
    private DocumentationSection relevantKhkOld = new DocumentationSection();
    private DocumentationSection therapyBkVd = new DocumentationSection();
    private DocumentationSection therapyOtherBk = new DocumentationSection();
    private DocumentationSection therapyOtherBkPnp = new DocumentationSection();
    private DocumentationSection therapyStateBkVd = new DocumentationSection();
    private DocumentationSection treatmentplanAb = new DocumentationSection();
    private DocumentationSection treatmentplanAbOld = new DocumentationSection();
    /**
     * The only module-independent generic section; the other common data sit in anamnesisAll and
     * documentationEnd.
     */
    private DocumentationSection treatmentplanAll = new DocumentationSection();
    private DocumentationSection treatmentplanCopd = new DocumentationSection();
    private DocumentationSection treatmentplanDm1 = new DocumentationSection();
    private DocumentationSection treatmentplanDm1Old = new DocumentationSection();
    private DocumentationSection treatmentplanDm2 = new DocumentationSection();
    private DocumentationSection treatmentplanDm2Old = new DocumentationSection();
    private DocumentationSection treatmentplanHi = new DocumentationSection();
    private DocumentationSection treatmentplanKhk = new DocumentationSection();
    private DocumentationSection treatmentplanKhkOld = new DocumentationSection();

    /** The state of one module; an empty state for a module without one. */
    public DtoDocumentationState getState(EDmpModule module) {
        // computeIfAbsent stores the new state, so later calls return the same instance and
        // changes to it stick: setRecall on getState(m) is seen by the next getState(m). A null
        // module throws NullPointerException, and each first call for a module adds an entry,
        // which changes equals and hashCode.
        return states.computeIfAbsent(module, m -> new DtoDocumentationState());
    }

    /** State of one module of the documentation. */
    @Data
    public static class DtoDocumentationState {
        /** Creation date, dd.MM.yyyy. */
        private String created;
        /** Recall date, dd.MM.yyyy. */
        private String recall;
    }
}
