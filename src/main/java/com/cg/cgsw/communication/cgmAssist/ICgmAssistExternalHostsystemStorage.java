package com.cg.cgsw.communication.cgmAssist;

import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;

/** The storage the host keeps its own data in through the program (addData, updateData, deleteData, getData). */
public interface ICgmAssistExternalHostsystemStorage {

    /**
     * Registers this storage's functions on the given connector.
     */
    void addHostfunctions(IConnector cgmAssist) throws ConnectorException, NoSuchMethodException;
}
