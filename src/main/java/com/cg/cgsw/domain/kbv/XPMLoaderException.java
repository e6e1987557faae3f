/*
 * Checked exception thrown when an XPM adapter class was loaded from a location that does not
 * contain the expected version's name.
 */
package com.cg.cgsw.domain.kbv;

public class XPMLoaderException extends Exception {
  public XPMLoaderException(String errorMessage) {
    super(errorMessage);
  }
}
