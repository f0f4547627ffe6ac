/*
 * A container for a grid column of row command items, with a filter that picks the items to bind
 * for one row.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.operatecol.OperationColItem;

/**
 * A grid column of row commands.
 */
public class OperationColumn extends Container {

	private final List<OperationColItem> operationColItems = new ArrayList<>();

	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	/**
	 * The items the client shows for one row: the visible ones.
	 */
	public List<OperationColItem> getBindingOperationColItems(List<OperationColItem> items) {
		// Filters the list passed in, not operationColItems, and returns a new list in the same
		// order; a hidden item is dropped.
		return items.stream().filter(OperationColItem::isVisible).collect(Collectors.toList());
	}
}
