/*
 * Holds one bound page of an entry: the entry key, the start and end row indexes, the page count,
 * the row entities, and the data and format maps sent to the client. All fields are final and set
 * once by the constructor.
 */
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One bound page of an entry: the rows sent to the client and their formats.
 */
public class EntryData {

	private final String entryKey;
	private final int startIndex;
	private final int endIndex;
	private final int pageCount;
	/**
	 * The array and the maps are kept as passed, so later changes made by the caller show through
	 * the getters.
	 */
	private final DynamicObject[] dataEntitys;
	private final Map<String, Object> data;
	private final Map<String, Object> fmtInfo;

	public EntryData(String entryKey, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
			Map<String, Object> data, Map<String, Object> fmtInfo) {
		this.entryKey = entryKey;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.pageCount = pageCount;
		this.dataEntitys = dataEntitys;
		this.data = data;
		this.fmtInfo = fmtInfo;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}

	public DynamicObject[] getDataEntitys() {
		return dataEntitys;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
}
