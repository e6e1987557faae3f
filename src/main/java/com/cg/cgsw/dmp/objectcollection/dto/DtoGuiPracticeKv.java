package com.cg.cgsw.dmp.objectcollection.dto;

/** Practice and KV data of the practice form. */
public class DtoGuiPracticeKv {
}
