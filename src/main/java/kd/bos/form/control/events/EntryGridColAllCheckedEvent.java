/*
 * Carries a column key and its checked state for a whole column, with a cancel flag that starts
 * false and that a listener can set.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class EntryGridColAllCheckedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final String colKey;
	private final boolean checked;
	private boolean cancel;

	public EntryGridColAllCheckedEvent(Object source, String colKey, boolean checked) {
		super(source);
		this.colKey = colKey;
		this.checked = checked;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
