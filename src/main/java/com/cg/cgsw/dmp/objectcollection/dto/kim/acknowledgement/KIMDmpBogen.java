package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.Dmpbogen;

/** One received documentation file; the same element as in the KV-Connect receipt. */
public class KIMDmpBogen extends Dmpbogen {
}
