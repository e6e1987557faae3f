package com.cg.cgsw.dmp.objectcollection.entities;

import java.util.Comparator;

/** Orders dispatches by patient name (last name first), ignoring case; missing names first. */
public class DispatchLastNameComparator implements Comparator<Dispatch> {

    private static final Comparator<String> NAMES = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    @Override
    public int compare(Dispatch d1, Dispatch d2) {
        // Two missing names compare equal, so a stable sort keeps those dispatches in their given
        // order.
        return NAMES.compare(d1.getName(), d2.getName());
    }
}
