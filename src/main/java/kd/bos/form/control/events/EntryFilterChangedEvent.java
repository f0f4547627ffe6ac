/*
 * Carries an entry's filter arguments, plus a cancelSum flag that starts false and that a listener
 * can set.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class EntryFilterChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final List<Map<String, Object>> entryFilterArgs;
	private boolean cancelSum;

	public EntryFilterChangedEvent(Object source, List<Map<String, Object>> entryFilterArgs) {
		super(source);
		this.entryFilterArgs = entryFilterArgs;
	}

	public boolean isCancelSum() {
		return cancelSum;
	}

	public void setCancelSum(boolean cancelSum) {
		this.cancelSum = cancelSum;
	}
}
