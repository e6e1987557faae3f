package com.cg.cgsw.dmp.objectcollection.dto.helpers;

import lombok.Value;

/** A key and its value, e.g. a tag of a monitoring message. */
@Value
public class Pair<K, V> {
    K key;
    V value;
}
