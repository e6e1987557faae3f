/*
 * Callback contract for reporting a finished mail dispatch. There is one variant for KIM and one
 * for KV-Connect. Each receives the dispatch manager, the data media and the transmission list
 * involved. KIM adds its dispatches and callback object, while KV-Connect passes a callback string
 * and the DMP module.
 */
package com.cg.cgsw.domain.helper;

import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.domain.kbv.DispatchManager;

import java.util.Collection;

public interface ISendMailListener {

	public void sendKIMMailCallback(DispatchManager dispatcher, Collection<DataMedium> mediums, DispatchListTransmission list, Collection<Dispatch> dispatches, DtoKIMCallback dtoKIMCallback);

	public void sendKVConnectMailCallback(DispatchManager dispatcher, Collection<DataMedium> mediums, DispatchListTransmission list, String callback, EDmpModule module);
}
