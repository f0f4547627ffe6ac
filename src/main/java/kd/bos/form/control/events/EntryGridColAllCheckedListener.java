/*
 * Callback that receives the column check-all event.
 */
package kd.bos.form.control.events;

public interface EntryGridColAllCheckedListener {

	void entryGridColAllChecked(EntryGridColAllCheckedEvent e);
}
