package com.cg.cgsw.dmp.objectcollection.dto.kim;

import lombok.Builder;
import lombok.Data;

/** An outgoing KIM send request; the package name is the base name of the accompanying letter. */
@Data
@Builder
public class DtoKIMSendRequest {
    private String senderUsername;
    private String recipient;
    private String packageName;
}
