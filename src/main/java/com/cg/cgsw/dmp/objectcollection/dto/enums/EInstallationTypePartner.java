package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** The partner system of the installation: none (standalone) or a practice system. */
public enum EInstallationTypePartner {
    STANDALONE,
    DATA_VITAL
}
