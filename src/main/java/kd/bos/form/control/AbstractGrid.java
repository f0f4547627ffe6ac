/*
 * Keeps a grid's paging and selection state and its pager-click listeners. Each grid owns one
 * GridState, and the page-size accessors on the grid forward to it. Selecting a row rewrites that
 * state and always tells the client through the view's proxy. Only when the focused row changes
 * does it also move the model's current entry row and call focusedRowChanged. Subclasses call
 * firePagerClick and may override focusedRowChanged.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.PagerClickEvent;
import kd.bos.form.control.events.PagerClickListener;

/**
 * A grid of rows shown page by page, with its paging and selection state.
 */
public abstract class AbstractGrid extends Container {

	private final GridState entryState = new GridState();
	private boolean splitPage;
	private final List<PagerClickListener> pagerClickListeners = new ArrayList<>();

	/**
	 * By default a page holds 50 rows, the page index is one-based and starts at 1, no rows are
	 * selected, the focus row is -1 (none) and the filter map is empty.
	 */
	public static class GridState {
		private int pageRows = 50;
		private int currentPageIndex = 1;
		private int[] selectedRows = new int[0];
		private int focusRow = -1;
		private Map<String, Object> entryFilter = new HashMap<>();

		public int getPageRows() {
			return pageRows;
		}

		public void setPageRows(int pageRows) {
			this.pageRows = pageRows;
		}

		public int getCurrentPageIndex() {
			return currentPageIndex;
		}

		public void setCurrentPageIndex(int currentPageIndex) {
			this.currentPageIndex = currentPageIndex;
		}

		/**
		 * Returns the live array; selectRows swaps in a new array instead of filling this one.
		 */
		public int[] getSelectedRows() {
			return selectedRows;
		}

		public int getFocusRow() {
			return focusRow;
		}

		public Map<String, Object> getEntryFilter() {
			return entryFilter;
		}

		public void setEntryFilter(Map<String, Object> entryFilter) {
			// A null argument is replaced by an empty map, so getEntryFilter never returns null.
			this.entryFilter = entryFilter == null ? new HashMap<>() : entryFilter;
		}
	}

	public GridState getEntryState() {
		return entryState;
	}

	public String getEntryKey() {
		return getKey();
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public int getPageRow() {
		return entryState.getPageRows();
	}

	public void setPageRows(int rows) {
		entryState.setPageRows(rows);
	}

	public void selectRows(int row) {
		selectRows(row, false);
	}

	/**
	 * A negative row clears the selection; any other row selects exactly that one row. Example:
	 * with focus on 2, selectRows(5) sets the model's current row to 5 and calls
	 * focusedRowChanged(5, 2). A later selectRows(-1) skips the model but still calls
	 * focusedRowChanged(-1, 5).
	 */
	public void selectRows(int row, boolean focus) {
		int oldRow = entryState.focusRow;
		entryState.selectedRows = row < 0 ? new int[0] : new int[] { row };
		entryState.focusRow = row;
		clientViewProxy.invokeControlMethod(getKey(), "selectRows", entryState.selectedRows, focus);
		if (oldRow != row) {
			if (row >= 0) {
				getModel().setEntryCurrentRowIndex(getEntryKey(), row);
			}
			focusedRowChanged(row, oldRow);
		}
	}

	protected void focusedRowChanged(int newRow, int oldRow) {
	}

	public void addPagerClickListener(PagerClickListener listener) {
		pagerClickListeners.add(listener);
	}

	/**
	 * One event object is shared by all listeners, which are called in the order they were added.
	 */
	protected void firePagerClick(int pageIndex, int pageRows) {
		PagerClickEvent e = new PagerClickEvent(this, pageIndex, pageRows);
		for (PagerClickListener listener : pagerClickListeners) {
			listener.pagerClick(e);
		}
	}

	/**
	 * Sends the properties for one cell, given by key and row, straight to the client.
	 */
	public void setCustomProperties(String key, int row, Map<String, Object> props) {
		clientViewProxy.invokeControlMethod(getKey(), "setCustomProperties", key, row, props);
	}
}
