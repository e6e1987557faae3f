package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.communication.cd.CdRecHandler;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBurner;
import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;

import java.io.IOException;
import java.util.Collection;

/**
 * Access to the burner configuration and the recording devices.
 */
public interface IDeviceService {
    DtoBurner getBurner();

    boolean updateBurner(final DtoBurner burner);

    CdRecHandler getCdRecHandler();

    /**
     * With scan set, the devices are scanned anew, otherwise the last scan result is returned; device
     * discovery may fail with an IOException.
     */
    Collection<SCSIDevice> getRecordingDevices(boolean scan) throws IOException;
}
