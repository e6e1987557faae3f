package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import lombok.Getter;
import lombok.ToString;

/**
 * One encrypted dispatch file, named "<bsnr>_<timestamp>_<medium number>_<MODULE>[_<version>].zip.XKM";
 * its accompanying letter has the same base name with the ending ".idx".
 */
@Getter
@ToString
public class DataMedium {
    private final String xkmFilename;
    private final String idxFilename;
    private final int mediumNumber;
    private final EDmpModule dmpModule;

    public DataMedium(String xkmFilename) {
        this.xkmFilename = xkmFilename;
        // The name must contain a dot. Everything up to the first dot is the base name, so
        // "b_t_7_M.zip.XKM" gives "b_t_7_M.idx".
        this.idxFilename = xkmFilename.substring(0, xkmFilename.indexOf('.')) + ".idx";
        String[] parts = xkmFilename.split("_");
        // The name must have at least four underscore parts, and the third part must be an
        // integer. "b_t_7_M_2.zip.XKM" gives medium 7 and module "M".
        this.mediumNumber = Integer.parseInt(parts[2]);
        // Cutting at the first dot handles names without a version part. The result must match an
        // EDmpModule constant exactly, or valueOf throws.
        this.dmpModule = EDmpModule.valueOf(parts[3].split("\\.")[0]);
    }
}
