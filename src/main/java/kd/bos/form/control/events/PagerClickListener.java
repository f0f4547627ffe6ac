/*
 * Callback that AbstractGrid.firePagerClick calls once per registered listener.
 */
package kd.bos.form.control.events;

public interface PagerClickListener {

	void pagerClick(PagerClickEvent e);
}
