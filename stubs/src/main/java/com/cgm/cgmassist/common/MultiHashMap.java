// Stand-in for the hosting practice system's common library: the parameter map of custom functions.
package com.cgm.cgmassist.common;

import java.util.HashMap;

public class MultiHashMap<K, V> extends HashMap<K, V> {
}
