/*
 * Tests the entry grid's column configuration dialog. listFieldsControl opens it with the grid's
 * columns as JSON in the "gridConfig" custom parameter. Closing it with the action "setConfig"
 * saves a user order; closing it with "reset" deletes that order. Saved orders live in
 * GridConfigDAO under form id "bill" and the entry key. When the dialog is shown again, a saved
 * order is merged with the grid's actual columns.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.userconfig.GridConfigDAO;

/** The column configuration dialog. */
class EntryGridConfigTest {

	/**
	 * Deletes any saved config for bill and ENTRY, so each test starts without a saved column
	 * order.
	 */
	@BeforeEach
	void noSavedColumns() {
		new GridConfigDAO().deleteGridConfig("bill", BillFixture.ENTRY);
	}

	/**
	 * Builds one configuration row; without children, children is null rather than an empty list.
	 */
	private static GridConfigurationRow row(String key, String name, GridConfigurationRow... children) {
		GridConfigurationRow row = new GridConfigurationRow();
		row.setFieldKey(key);
		row.setFieldName(name);
		List<GridConfigurationRow> list = new ArrayList<>();
		for (GridConfigurationRow child : children) {
			list.add(child);
		}
		row.setChildren(children.length == 0 ? null : list);
		return row;
	}

	/**
	 * Opens the dialog and decodes the gridConfig parameter of the form shown last, so repeated
	 * calls read the newest dialog.
	 */
	private static List<GridConfigurationRow> dialogColumns(BillFixture f) {
		f.grid.listFieldsControl(null);
		List<FormShowParameter> shown = f.view.getShownForms();
		return SerializationUtils.fromJsonStringToList(
				(String) shown.get(shown.size() - 1).getCustomParam("gridConfig"), GridConfigurationRow.class);
	}

	private static String keys(List<GridConfigurationRow> rows) {
		return rows.stream().map(GridConfigurationRow::getFieldKey).collect(Collectors.joining(","));
	}

	/**
	 * Builds the map the dialog hands back on close: the action, the config key ENTRY, and the
	 * rows as JSON under the given key.
	 */
	private static Map<String, Object> closing(String action, String key, List<GridConfigurationRow> rows) {
		Map<String, Object> data = new HashMap<>();
		data.put("action", action);
		data.put("gridConfigKey", BillFixture.ENTRY);
		data.put(key, SerializationUtils.toJsonString(rows));
		return data;
	}

	@Test
	void setConfigSavesTheUsersOrderAndResetDeletesIt() {
		BillFixture f = new BillFixture(2).open().bind();
		// With nothing saved, the columns come in grid order.
		assertEquals("text,qty,amount", keys(dialogColumns(f)));
		FormShowParameter dialog = f.view.getShownForms().get(0);
		assertEquals("ide_gridconfig", dialog.getFormId());
		assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
		List<GridConfigurationRow> order = new ArrayList<>();
		order.add(row("amount", null));
		order.add(row("text", null));
		order.add(row("qty", null));
		int binds = f.proxy().calls("setEntryProperty").size();
		// setConfig with the order amount, text, qty must rebind the grid (three more
		// setEntryProperty calls), send renderGridConfig in that order, and show that order next
		// time.
		f.view.closeForm(closing("setConfig", "gridConfig", order));
		assertEquals(binds + 3, f.proxy().calls("setEntryProperty").size());
		assertEquals("amount,text,qty", keys((List<GridConfigurationRow>) f.last("renderGridConfig")[1]));
		assertEquals("amount,text,qty", keys(dialogColumns(f)));
		// reset must echo the rows given under resetGridConfig, delete the saved order, and bring
		// the dialog back to grid order.
		f.view.closeForm(closing("reset", "resetGridConfig", order.subList(0, 1)));
		assertEquals("amount", keys((List<GridConfigurationRow>) f.last("renderGridConfig")[1]));
		assertTrue(new GridConfigDAO().getGridConfig("bill", BillFixture.ENTRY).isEmpty());
		assertEquals("text,qty,amount", keys(dialogColumns(f)));
	}

	@Test
	void savedColumnsMergeWithTheGridsColumns() {
		// The grid gets a group container holding a checked edit, and the saved config below mixes
		// stale keys with current ones.
		BillFixture f = new BillFixture(1);
		Container group = new Container();
		group.setKey("group");
		group.setCaption("GROUP");
		group.getItems().add(BillFixture.edit(new kd.bos.form.field.FieldEdit(), "checked"));
		f.grid.getItems().add(group);
		f.open();
		List<GridConfigurationRow> saved = new ArrayList<>();
		saved.add(row("gone", "Gone"));
		saved.add(row("group", "old", row("lost", "x"), row("checked", "old")));
		saved.add(row("qty", "old"));
		new GridConfigDAO().saveGridConfig("bill", BillFixture.ENTRY, saved);
		List<GridConfigurationRow> merged = dialogColumns(f);
		// The saved columns still in the grid come first in saved order (group, then qty); gone
		// and lost are dropped; text and amount complete the 4 columns. Names come from the grid's
		// captions, not the saved names.
		assertEquals("group,qty", keys(merged.subList(0, 2)));
		assertEquals(4, merged.size());
		assertEquals("QTY", merged.get(1).getFieldName());
		assertEquals("checked", keys(merged.get(0).getChildren()));
		assertEquals("CHECKED", merged.get(0).getChildren().get(0).getFieldName());
	}
}
