package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment.Paket;

/** The package part of a KIM receipt; the same element as in the KV-Connect receipt. */
public class KIMPaket extends Paket {
}
