// Stand-in for the hosting practice system's connector API (jdpconnect): a connection to the host.
package com.compugroup.docportal.jdpconnect;

public interface IConnector {

    /** The custom-function API of the host, or null while the host offers none. */
    ICustomfunctionApi getCustomfunctionApi();
}
