package com.cg.cgsw.dmp.objectcollection.dto;

/** Enrolment statistic of a year. */
public class DtoDocumentationRegistrationStatistic {
}
