package com.cg.cgsw.domain.helper;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.KimStatusHelper;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.KvConnectStatusHelper;
import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.path.EPathManager;

import javax.swing.ImageIcon;

/**
 * Helpklasse zur Anzeige der Versand und Empfangsnachrichten
 */
public class KVConnectFilter {
	/**
	 * Each icon is loaded per instance through the class loader, so every new filter loads all
	 * three images again, and a missing file under the small image path fails at construction.
	 */
	public ImageIcon iconOk = new ImageIcon(getClass().getClassLoader().getResource(EPathManager.PATH_IMAGE_SMALL.getPath() + "mail_ok.png"));
	public ImageIcon iconError = new ImageIcon(getClass().getClassLoader().getResource(EPathManager.PATH_IMAGE_SMALL.getPath() + "mail_error.png"));
	public ImageIcon iconPending = new ImageIcon(getClass().getClassLoader().getResource(EPathManager.PATH_IMAGE_SMALL.getPath() + "mail_exchange.png"));

	/**
	 * This icon has no image. It is returned for null input and for unknown KV-Connect icon types,
	 * so callers always receive a non-null icon.
	 */
	public ImageIcon iconBlank = new ImageIcon();
	FilterMode filterMode;

	public KVConnectFilter() {
		this.filterMode = FilterMode.ALL;
	}
	/**
	 * Constructor
	 */
	public KVConnectFilter(FilterMode filterMode) {
		super();
		this.filterMode = filterMode;
	}
	/**
	 * Get das passende Icon zur versendeten \ empfangenen Nachricht
	 * @param documentationDispatch
	 * @return ImageIcon
	 */
	public ImageIcon getIcon(DtoDocumentationDispatch documentationDispatch) {
		// A null documentation dispatch gives the blank icon rather than an exception.
		if (documentationDispatch!=null){
			return getIcon(documentationDispatch.getKvConnectIconType() );
		}
		return iconBlank;
	}
	public ImageIcon getIcon(DtoDispatch dispatch) {
		// KV-Connect mail takes precedence. KIM status is only consulted when no KV-Connect mail
		// is attached. A dispatch with neither gets the blank icon.
		if (dispatch != null && dispatch.getKvConnectMailReceived() != null){
			return getIcon(dispatch.getKvConnectIconType());
		}else if (dispatch != null && dispatch.getKimMailReceived() != null){
			return getKimIcon((dispatch.getKimIconType(dispatch.getKimMailReceived())));
		}

		return iconBlank;
	}
	/**
	 * Unlike the KV-Connect mapping, an unmatched KIM type falls back to the pending icon rather
	 * than to the blank one. A null type throws from the switch.
	 */
	private ImageIcon getKimIcon(KimStatusHelper.DispatchIconType kimIconType) {
		ImageIcon icon;
		switch (kimIconType) {
			case PENDING:
				icon = iconPending;
				break;
			case ERROR:
				icon = iconError;
				break;
			case OK:
				icon = iconOk;
				break;
			default:
				icon = iconPending;
				break;
		}
		return icon;
	}
	/**
	 * Get das Icon anhand des IconTyps
	 * @param iconType
	 * @return ImageIcon
	 */
	private ImageIcon getIcon(KvConnectStatusHelper.DispatchIconType iconType) {
		ImageIcon icon;
		// A null icon type throws a NullPointerException from the switch.
		switch (iconType) {
			case PENDING:
				icon = iconPending;
				break;
			case ERROR:
				icon = iconError;
				break;
			case OK:
				icon = iconOk;
				break;
			default:
				icon = iconBlank;
				break;
		}
		return icon;
	}

	/**
	 * Die Filter die man setzten kann
	 * Ok, Error, Pending, Empty und All
	 */
	public enum FilterMode {
		ALL,
		OK,
		ERROR,
		PENDING,
		EMPTY
	}
	/**
	 * Prüft ob der DTO im angegebenen Filter ist
	 * @param documentationDispatch
	 * @return boolean
	 */
	public boolean isDTOInFilter(DtoDocumentationDispatch documentationDispatch) {
		// Without a dispatch the entry has no status, so it only counts under ALL or EMPTY.
		if (documentationDispatch != null && documentationDispatch.getDispatch() != null){
			return isDTOInFilter(documentationDispatch.getDispatch());
		}
		return isFilterAll()|| isFilterEmpty();
	}
	public boolean isDTOInFilter(DtoDispatch dispatch) {
		// The dispatch must not be null here. Only the overload taking a documentation dispatch
		// guards against null.
		String kvConnectStatus = dispatch.getDispatchStatus();
		// The filter modes are exclusive, so at most one status check decides the result. ALL
		// accepts every dispatch without reading the status.
		return  (isFilterAll()||
				(isFilterOk() && KvConnectStatusHelper.isKvConnectOk(kvConnectStatus))||
				(isFilterPending() && KvConnectStatusHelper.isKvConnectPending(kvConnectStatus)) ||
				(isFilterError() && KvConnectStatusHelper.isKvConnectError(kvConnectStatus)) ||
				(isFilterEmpty() && KvConnectStatusHelper.isKvConnectEmpty(kvConnectStatus)));

	}
	/**
	 @return boolean
	 * Prüft ob der Filter Ok ist
	 */
	public boolean isFilterOk() {
		return (filterMode ==  FilterMode.OK);
	}
	/**
	 @return boolean
	 * Prüft ob der Filter Error ist
	 */
	public boolean isFilterError() {
		return (filterMode ==  FilterMode.ERROR);
	}
	/**
	 @return boolean
	 * Prüft ob der Filter Pending ist
	 */
	public boolean isFilterPending() {
		return (filterMode ==  FilterMode.PENDING);
	}	
	/**
	 @return boolean
	 * Prüft ob der Filter Empty ist
	 */
	public boolean isFilterEmpty() {
		return (filterMode ==  FilterMode.EMPTY);
	}	
	/**
	 @return boolean
	 * Prüft ob der Filter All ist
	 */
	public boolean isFilterAll() {
		return (filterMode ==  FilterMode.ALL);
	}
	/**
	 * Zählen der Werte im Filter
	 * @param values
	 * @return int
	 */
	public int countFilter(Object[] values) {
		// Elements of other types, and null elements, are ignored and never counted. A null array
		// yields 0.
		int cnt = 0;
		if (values!=null){
			for (int i=0; i<values.length;i++){
				if (values[i] instanceof DtoDocumentationDispatch){
					if (isDTOInFilter((DtoDocumentationDispatch)values[i])){
						cnt++;
					}
				}else if (values[i] instanceof DtoDocumentationStatistic) {
					// A statistic without a documentation dispatch reaches the null-safe overload
					// and counts only under ALL or EMPTY.
					DtoDocumentationDispatch dispatch = ((DtoDocumentationStatistic) values[i]).getDtoDocumentationDispatch();
					if (isDTOInFilter(dispatch)) {
						cnt++;
					}
				}
			}
		}
		return cnt;
	}
	/**
	 * Setzten des Dispatch FilterModi
	 * @param itemText
	 * @param reader
	 */
	public void setDispatchFilterMode(String itemText, IResourceReader reader) {
		// The mode is reset first, so null or unmatched item text leaves the filter at ALL.
		this.filterMode = FilterMode.ALL;
		if (itemText!=null){
			// The item text is matched against localized labels from the reader, so it must equal
			// the displayed text exactly. The reader must not be null when the text is not null.
			if (itemText.equals(reader.getValue("KV_CONNECT_FILTER_OK"))) {
				this.filterMode = FilterMode.OK; 
			} else  if (itemText.equals(reader.getValue("KV_CONNECT_FILTER_ERROR"))) {
				this.filterMode = FilterMode.ERROR;
			} else  if (itemText.equals(reader.getValue("KV_CONNECT_FILTER_EMPTY"))) {
				this.filterMode = FilterMode.EMPTY;
			} else  if (itemText.equals(reader.getValue("KV_CONNECT_FILTER_PENDING"))) {
				this.filterMode = FilterMode.PENDING;
			}
		}
	}
	/**
	 * The checks run in the order error, ok, pending. A status matching none of them, including
	 * the empty status, gets an empty description.
	 */
	private String getDispatchStatusString(String status, IResourceReader reader) {
		if (KvConnectStatusHelper.isKvConnectError(status)) {
			return reader.getValue("KV_CONNECT_FILTER_ERROR");
		}
		if (KvConnectStatusHelper.isKvConnectOk(status)) {
			return reader.getValue("KV_CONNECT_FILTER_OK");
		}
		if (KvConnectStatusHelper.isKvConnectPending(status)) {
			return reader.getValue("KV_CONNECT_FILTER_PENDING");
		}
		return "";
	}
	/**
	 * Get das passende Icon zur versendeten \ empfangenen Nachricht
	 * mit einer Beschreibung als hover Text
	 * @param documentationDispatch
	 * @param reader
	 * @return image
	 */
	public ImageIcon getDispatchIcon(DtoDocumentationDispatch documentationDispatch, IResourceReader reader) {
		// The returned icon is one of the shared instance fields. Setting its description changes
		// the hover text of every other place that shows the same icon.
		ImageIcon icon = getIcon(documentationDispatch);
		if (documentationDispatch != null){
			String dispatchStatus = documentationDispatch.getDispatchStatus();
			icon.setDescription(getDispatchStatusString(dispatchStatus, reader));
		}else{
			icon.setDescription("");
		}
		return icon;
	}
	/**
	 * Setzen des Filters
	 * @param filterMode
	 */
	public void setFilterMode(FilterMode filterMode) {
		// A null mode is accepted and makes every isFilter check false, so no dispatch passes.
		this.filterMode = filterMode;
	}
	/**
	 * @return filterMode
	 */
	public FilterMode getFilterMode() {
		return filterMode;
	}

}
