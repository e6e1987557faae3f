/*
 * Forwards assist data operations, keyed by ownLanr and partnerLanr, to the matching dalHandler
 * calls and returns their results unchanged.
 */
package com.cg.cgsw.domain.service;


public class CgmAssistService extends Service {
	
	public boolean addData(String ownLanr, String kcTime, String partnerLanr, String auth){
		return dalHandler.AssistDal_addData(ownLanr, kcTime, partnerLanr, auth);
	}

	public boolean updateData(String lastKCNachricht, String ownLanr, String partnerLanr, String auth){
		return dalHandler.AssistDal_updateData(lastKCNachricht, ownLanr, partnerLanr, auth);
	}

	public boolean deleteData(String ownLanr, String partnerLanr){
		return dalHandler.AssistDal_deleteData(ownLanr, partnerLanr);
	}

	/**
	 * Looks up by ownLanr alone, while add, update and delete also need partnerLanr.
	 */
	public String getData(String ownLanr){
		return dalHandler.AssistDal_getData(ownLanr);
	}
}
