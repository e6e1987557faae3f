package com.cg.cgsw.communication.file;

/** A BDT file that breaks the xDT line or record format. */
public class BdtException extends Exception {

    /**
     * The message is German and names the line, for most checks also the field.
     */
    public BdtException(String message) {
        super(message);
    }
}
