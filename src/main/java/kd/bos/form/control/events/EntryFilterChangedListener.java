/*
 * Callback that receives the event when an entry's filter changes.
 */
package kd.bos.form.control.events;

public interface EntryFilterChangedListener {

	void entryFilterChanged(EntryFilterChangedEvent e);
}
