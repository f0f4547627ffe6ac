/*
 * Tests entry row insert, delete and next-row moves, checking a whole column, sub-grid rebinding
 * and simple client commands. rows() returns the bill's entry collection, and the expected values
 * show that each fixture row i carries the text "row" plus i. Each test drives the grid through
 * the calls a client would trigger, then checks both the data model and the commands recorded for
 * the client.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.FieldEdit;

/** Row operations, checking a column on the page, client commands. */
class EntryGridRowsTest {

	private static DynamicObjectCollection rows(BillFixture f) {
		return f.bill.getDynamicObjectCollection(BillFixture.ENTRY);
	}

	@Test
	void insertAfterTheFocusedRowOrAtTheEndThenDeleteMovesFocusUp() {
		BillFixture f = new BillFixture(3).open().bind();
		// The first insert lands at the end, at index 3, and selects it. After row 1 is selected,
		// the next insert goes right after it: index 2 with seq 3.
		f.grid.seqOperationClick("insertentry");
		assertEquals(4, rows(f).size());
		assertArrayEquals(new int[] { 3 }, f.grid.getSelectRows());
		f.grid.selectRows(1);
		f.grid.seqOperationClick("insertentry");
		assertEquals(2, f.grid.getEntryState().getFocusRow());
		assertNull(rows(f).get(2).get("text"));
		assertEquals(3, rows(f).get(2).get("seq"));
		assertEquals(true, f.last("selectRows")[2]);
		// Deleting the inserted row brings "row2" back to index 2 and moves the selection up to
		// row 1.
		f.grid.seqOperationClick("deleteentry");
		assertEquals("row2", rows(f).get(2).get("text"));
		assertArrayEquals(new long[] { 1L }, f.grid.getAllSelectRows());
	}

	@Test
	void rowOperationsOnALaterBatchTakeAbsoluteRows() {
		// Twelve rows are paged five at a time, and next() loads the second batch, which starts at
		// absolute row 5.
		BillFixture f = new BillFixture(12, 5, false).paged(5).open().bind();
		f.grid.next();
		// Row 6 is absolute. The insert after it gets seq 8, that is absolute index 7, which the
		// collection shows at index 2.
		f.grid.selectRows(6);
		f.grid.seqOperationClick("insertentry");
		assertEquals(13, f.model.getEntryRowCount(BillFixture.ENTRY));
		assertNull(rows(f).get(2).get("text"));
		assertEquals(8, rows(f).get(2).get("seq"));
		assertEquals(true, f.model.getDataChanged());
		f.grid.seqOperationClick("deleteentry");
		assertEquals("row7", rows(f).get(2).get("text"));
		assertEquals(12, f.model.getEntryRowCount(BillFixture.ENTRY));
		// -1 selects no row, so the insert appends. The selection then reports absolute row 12,
		// and the collection's first row still has seq 6.
		f.grid.selectRows(-1);
		f.grid.seqOperationClick("insertentry");
		assertArrayEquals(new int[] { 12 }, f.grid.getSelectRows());
		assertEquals(6, rows(f).get(0).get("seq"));
		// Leaving the batch with unsaved changes raises a confirmation message.
		f.grid.next();
		assertNotNull(f.view.getConfirmMessage());
	}

	@Test
	void gotoNextRowAppendsAndStartsEditingIt() {
		BillFixture f = new BillFixture(2).open().bind();
		f.grid.handleGotoNextRow(Collections.singletonMap("r", 0));
		assertEquals(3, rows(f).size());
		assertEquals("row1", rows(f).get(2).get("text"));
		assertEquals(Collections.singletonMap("r", 1), f.last("cellStartEdit")[1]);
		assertArrayEquals(new int[] { 1 }, f.grid.getSelectRows());
	}

	@Test
	void subEntryGridsAreReboundWhenTheFocusRowChanges() {
		BillFixture f = new BillFixture(3);
		EntryType partType = new EntryType("subentry");
		partType.addProperty(new TextProp("text"));
		f.entryType.addProperty(new SubEntryProp("subentry", partType));
		// Row i gets i+1 sub rows named "part" plus i plus j. So row 1 has part10 and part11, and
		// the inserted row has none.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j <= i; j++) {
				DynamicObject part = new DynamicObject(partType);
				part.set("text", "part" + i + j);
				rows(f).get(i).getDynamicObjectCollection("subentry").add(part);
			}
		}
		EntryGrid sub = new EntryGrid();
		sub.setKey("subentry");
		sub.setEntryKey("subentry");
		sub.getItems().add(BillFixture.edit(new FieldEdit(), "text"));
		f.root.getItems().add(sub);
		f.grid.setSubEntryGrids(Collections.singletonList("subentry"));
		f.open().bind();
		// Selecting row 1 twice rebinds the sub grid once. The insert then focuses the new row 2
		// and rebinds the sub grid empty, two binds in all.
		f.grid.selectRows(1);
		f.grid.selectRows(1);
		f.grid.seqOperationClick("insertentry");
		List<Map<?, ?>> subBinds = f.proxy().calls("setEntryProperty").stream()
				.filter(c -> c.key.equals("subentry") && c.args[0].equals("data")).map(c -> (Map<?, ?>) c.args[1])
				.collect(Collectors.toList());
		assertEquals(2, subBinds.size());
		assertEquals(1, subBinds.get(0).get("pr"));
		List<?> parts = (List<?>) subBinds.get(0).get("rows");
		assertEquals(2, parts.size());
		// Sub-grid rows are lists, read at the sub grid's data index for each field.
		assertEquals("part11", ((List<?>) parts.get(1)).get(sub.getDataIndex().get("text")));
		assertEquals(2, subBinds.get(1).get("pr"));
		assertEquals(0, ((List<?>) subBinds.get(1).get("rows")).size());
	}

	@Test
	void checkingAColumnSetsEveryRowOfThePageAndRebindsOnce() {
		BillFixture f = new BillFixture(45);
		// 45 rows at 20 per page. After next() the page holds rows 20 to 39, and only those rows
		// are checked.
		f.paged(20);
		f.open().bind();
		f.grid.next();
		int binds = f.proxy().calls("setEntryProperty").size();
		f.grid.setColAllChecked("checked", true);
		assertNull(rows(f).get(19).get("checked"));
		assertEquals(true, rows(f).get(20).get("checked"));
		assertEquals(true, rows(f).get(39).get("checked"));
		assertNull(rows(f).get(40).get("checked"));
		assertEquals(binds + 3, f.proxy().calls("setEntryProperty").size());
		Map<String, Object> header = new HashMap<>();
		header.put("c", "checked");
		header.put("v", true);
		// The column header state is sent as c for the column key and v for the value.
		assertEquals(header, f.last("setGridColAllValue")[1]);
	}

	@Test
	void colAllCheckedListenerCancels() {
		BillFixture f = new BillFixture(3).open().bind();
		// A cancelling listener stops both the row updates and the header command.
		f.grid.addColAllCheckedListener(e -> e.setCancel(true));
		f.grid.setColAllChecked("checked", true);
		assertNull(rows(f).get(0).get("checked"));
		assertNull(f.last("setGridColAllValue"));
	}

	@Test
	void clientCommandsReachTheClient() {
		BillFixture f = new BillFixture(3).open();
		f.grid.fullScreen();
		f.grid.switchGridView(EntryViewType.LIST);
		f.grid.updateColFmt("qty");
		f.grid.updateCellFmt("qty", 2);
		f.grid.setRowLock(true, new int[] { 1 });
		f.grid.suppressSelectAll();
		ClientViewProxy proxy = f.proxy();
		assertEquals(1, proxy.calls("gridFullScreen").size());
		assertEquals("list", f.last("switchGridView")[1]);
		assertEquals("qty", f.last("updateColFmt")[1]);
		// updateCellFmt is sent as a map from row number to the columns to refresh.
		assertEquals(Collections.singletonMap(2, Arrays.asList("qty")), f.last("updateCellFmt")[0]);
		assertEquals(true, ((Map<?, ?>) f.last("rowlock")[1]).get("l"));
		// suppressSelectAll is stored in the control's metadata instead of being sent as a
		// command.
		assertEquals(true, f.view.getControlMetadata(BillFixture.ENTRY).get("suppressSelectAll"));
	}

	@Test
	void attachmentClickOpensTheRowsUploadView() {
		BillFixture f = new BillFixture(3);
		f.grid.getItems().add(BillFixture.edit(new AttachmentEdit(), "attach"));
		f.open();
		Map<String, Object> params = new HashMap<>();
		params.put("c", "attach");
		params.put("r", 2);
		// c and r name the column and the row. The upload view that opens receives row 2 and lock
		// false in its custom params.
		f.grid.attachmentClick(params);
		FormShowParameter shown = f.view.getShownForms().get(0);
		assertEquals(2, shown.getCustomParam("row"));
		assertEquals(false, shown.getCustomParam("lock"));
	}
}
