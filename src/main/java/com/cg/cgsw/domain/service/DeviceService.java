/*
 * Loads and saves CD burner settings keyed by getMac(), and links the stored burner name to a
 * scanned SCSI recorder through one shared CdRecHandler. getBurner rescans devices on every call.
 * It sets the matching device on both the DTO and the handler's cdrecord, so later users of
 * getCdRecHandler get that recorder. Scan results are cached in recordingDevices for calls that
 * skip scanning.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.communication.cd.CdRecHandler;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBurner;
import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;
import com.cg.cgsw.domain.service.api.IDeviceService;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.util.Collection;

public class DeviceService extends Service implements IDeviceService {
	CdRecHandler cdRecHandler = new CdRecHandler();
	/**
	 * Null until the first scan; getRecordingDevices(false) returns this cached value.
	 */
	Collection<SCSIDevice> recordingDevices = null;

	@Override
	public DtoBurner getBurner() {
		DtoBurner dto = dalHandler.SystemDal_getBurner(getMac());
		return setDeviceObject(dto);
	}

	@Override
	public boolean updateBurner(DtoBurner dto) {
		// The MAC is set before saving so the record is stored under the same key getBurner reads.
		dto.setMacAddress(getMac());
		return dalHandler.SystemDal_updateBurner(dto, false, false);
	}

	private DtoBurner setDeviceObject(DtoBurner dto) {
		String burnerName = dto.getBurnerName();

		if (!burnerName.isEmpty()) {
			try {
				Collection<SCSIDevice> recorders = getRecordingDevices(true);
				for (SCSIDevice scsiDevice : recorders) {

					// Matching is by exact device string. With no match, the DTO's device and the
					// handler's recorder are left untouched.
					if (burnerName.equals(scsiDevice.deviceString())) {
						cdRecHandler.getCdrecord().recorder = scsiDevice;
						dto.setDevice(scsiDevice);
						break;
					}
				}

			} catch (IOException e) {
				Logger.getInstance().error(this, "Could not find any cd burner", e);
				dto.setDevice(null);
			}
		} else {
			dto.setDevice(null);
		}
		return dto;
	}

	@Override
	public CdRecHandler getCdRecHandler() {
		// Returns null when the handler has no cdrecord, so callers must check the result before
		// use.
		if (cdRecHandler.getCdrecord() == null) return null;
		else return cdRecHandler;
	}

	@Override
	public Collection<SCSIDevice> getRecordingDevices(boolean scan) throws IOException {
		if (scan) {
			if (cdRecHandler != null) recordingDevices = cdRecHandler.scanForRecordingDevices();
			return recordingDevices;
		} else {
			return recordingDevices;
		}
	}

}
