/*
 * Callback that receives the bind event when an entry grid binds its rows.
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

	void entryGridBindData(EntryGridBindDataEvent e);
}
