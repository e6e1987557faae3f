// Stand-in for the hosting practice system's connector API (jdpconnect): error of the connector.
package com.compugroup.docportal.jdpconnect;

public class ConnectorException extends Exception {

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
