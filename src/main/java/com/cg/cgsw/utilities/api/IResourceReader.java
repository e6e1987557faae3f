package com.cg.cgsw.utilities.api;

/**
 * Read access to one property file of the program.
 */
public interface IResourceReader {

    String getValue(String key);
}
