/*
 * Checks what an EntryGrid sends to the client while binding and paging. The cases cover the first
 * page and its paging numbers, moving between pages, clamping the page index, and fetching rows
 * beyond the model's batch. They also cover the save prompt for unsaved changes, changing the page
 * size, listener edits, a stopped grid, masked columns with rules, and the data index layout.
 * Results come only from the proxy's call log and the grid's state.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operatecol.OperationColItem;

/** Binding the current page, paging and set-up. */
class EntryGridBindTest {

	/**
	 * At 20 rows per page, 45 rows make 3 pages of 20, 20 and 5. A batchSize of 100 puts all rows
	 * in one batch; 20 splits them.
	 */
	private static BillFixture paged(int rows, int batchSize) {
		return new BillFixture(rows, batchSize, false).paged(20).open();
	}

	@Test
	void bindSendsTheFirstPageInDataIndexOrder() {
		BillFixture f = paged(45, 100).bind();
		Map<String, Object> data = f.sent("data");
		assertEquals(20, f.rows().size());
		// Row 0 must start with 0, 1, null, null, then the text "row0" and qty 0, in dataIndex
		// order; dataIndex itself is also sent.
		assertEquals(Arrays.asList(0, 1, null, null, "row0", java.math.BigDecimal.ZERO),
				f.rows().get(0).subList(0, 6));
		assertEquals(19, f.rows().get(19).get(0));
		assertEquals(1, data.get("pageindex"));
		// ceil(45 / 20) = 3 pages.
		assertEquals(3, data.get("pagecount"));
		assertEquals(45, data.get("rowcount"));
		assertEquals(f.grid.getDataIndex(), data.get("dataindex"));
		assertNotNull(f.sent("fmtinfo"));
		assertNotNull(f.sent("flexMeta"));
	}

	@Test
	void nextAndPreviousMoveThePage() {
		BillFixture f = paged(45, 100).bind();
		f.grid.next();
		assertEquals("row20", f.cell(0, "text"));
		assertEquals(2, f.sent("data").get("pageindex"));
		f.grid.next();
		// Page 3 holds rows 40 to 44, so only 5 rows are sent.
		assertEquals(5, f.rows().size());
		f.grid.previous();
		f.grid.previous();
		assertEquals("row0", f.cell(0, "text"));
	}

	@Test
	void pageIndexIsClampedIntoRange() {
		BillFixture f = paged(45, 100);
		// Page 9 is set before binding; with only 3 pages the bind must clamp it to 3, whose first
		// row is row40.
		f.grid.getEntryState().setCurrentPageIndex(9);
		f.bind();
		assertEquals(3, f.sent("data").get("pageindex"));
		assertEquals("row40", f.cell(0, "text"));
	}

	@Test
	void pageOutsideTheLoadedBatchFetchesIt() {
		BillFixture f = paged(45, 20).bind();
		// With batchSize 20, page 2 needs rows 20 to 39, so after the move the model's entry page
		// info must start at row 20.
		f.grid.setPageIndex(2);
		assertEquals("row20", f.cell(0, "text"));
		assertEquals(20, f.model.getEntryPageInfo(BillFixture.ENTRY).getStartRowIndex());
	}

	@Test
	void unsavedChangesAskToSaveThenYesFetchesAndMoves() {
		BillFixture f = paged(45, 20).bind();
		// Changing qty in row 3 leaves an unsaved change, so next must first show a two-button
		// confirm and stay on page 1 until Yes is answered.
		f.model.setValue("qty", java.math.BigDecimal.TEN, 3);
		f.grid.next();
		assertNotNull(f.view.getConfirmMessage());
		assertEquals(2, f.view.getConfirmButtons().size());
		assertEquals(1, f.grid.getEntryState().getCurrentPageIndex());
		f.view.answerConfirm(MessageBoxResult.Yes);
		assertEquals(2, f.grid.getEntryState().getCurrentPageIndex());
		assertEquals("row20", f.cell(0, "text"));
	}

	@Test
	void cancelOnlyRefreshesThePaginationInfo() {
		BillFixture f = paged(45, 20).bind();
		f.model.setValue("qty", java.math.BigDecimal.TEN, 3);
		f.grid.next();
		// Counts the data sends before answering Cancel; Cancel must only send
		// updatePaginationInfo with page 1 of 3 and no new setEntryProperty call.
		int dataCalls = f.proxy().calls("setEntryProperty").size();
		f.view.answerConfirm(MessageBoxResult.Cancel);
		Map<?, ?> info = (Map<?, ?>) f.last("updatePaginationInfo")[1];
		assertEquals(1, info.get("pageindex"));
		assertEquals(3, info.get("pagecount"));
		assertEquals(dataCalls, f.proxy().calls("setEntryProperty").size());
	}

	@Test
	void pageRowsGoBackToPageOneAndTellPagerListeners() {
		BillFixture f = paged(45, 100).bind();
		f.grid.next();
		List<int[]> clicks = new ArrayList<>();
		f.grid.addPagerClickListener(e -> clicks.add(new int[] { e.getPageIndex(), e.getPageRows() }));
		// Changing the page size while on page 2 must go back to page 1, tell listeners (1, 10)
		// and rebind; at 10 rows per page, 45 rows make 5 pages.
		f.grid.setPageRows(10);
		assertArrayEquals(new int[] { 1, 10 }, clicks.get(0));
		assertEquals(10, f.rows().size());
		assertEquals(5, f.sent("data").get("pagecount"));
	}

	@Test
	void listenersChangeCellsAndRows() {
		BillFixture f = new BillFixture(3).open();
		// For the amount edit only, the listener replaces the shown value, marks amount as not
		// linked, and makes row 1 unselectable.
		f.grid.addPackageDataListener(e -> {
			if (e.getSource() == f.amount) {
				e.setFormatValue("changed");
				e.getNoLinkKey().add("amount");
				e.setCanSelectRow(e.getRowIndex() != 1);
			}
		});
		// Dropping the first row with a reload sends source rows 1 and 2, so sent row 0 is source
		// row 1: its cprop must have disabled true and nolink [amount].
		f.grid.addDataBindListener(e -> {
			e.getRows().remove(0);
			e.setReloadRows(true);
		});
		f.bind();
		assertEquals(2, f.rows().size());
		assertEquals("changed", f.cell(0, "amount"));
		Map<?, ?> cprop = (Map<?, ?>) f.cell(0, "cprop");
		assertEquals(Arrays.asList("amount"), cprop.get("nolink"));
		assertEquals(true, cprop.get("disabled"));
	}

	@Test
	void stoppedGridBindsNothing() {
		BillFixture f = new BillFixture(3).open();
		// A stopped grid must send no data, only stopUpdateGridCell(true); once cleared, the next
		// bind sends all 3 rows.
		f.grid.setStopUpdateCell(true);
		f.bind();
		assertNull(f.sent("data"));
		assertEquals(true, f.last("stopUpdateGridCell")[0]);
		f.grid.setStopUpdateCell(false);
		f.bind();
		assertEquals(3, f.rows().size());
	}

	@Test
	void maskedColumnShowsTheMaskedValueAndRulesRun() {
		BillFixture f = new BillFixture(2).open();
		// With the CLICKVIEW strategy on text and ruleCount 1, the bind must show masked text and
		// the qty set by the Initialized rule for each row.
		PrivacyCenterUtils.setDesensitizeStrategy(f.entryType.getProperty("text"), "CLICKVIEW");
		f.view.getRuleContainer().register(RaiseEventType.Initialized,
				(row, ctx) -> row.getDataEntity().set("qty", "ruled" + row.getRowIndex()));
		f.grid.setRuleCount(1);
		f.bind();
		assertEquals("r**0", f.cell(0, "text"));
		assertEquals("ruled1", f.cell(1, "qty"));
	}

	@Test
	void maskedColumnStaysMaskedOnTheNextPage() {
		BillFixture f = paged(45, 100);
		// The MASK strategy is set before the first bind; the text cell on page 2 must still be
		// masked.
		PrivacyCenterUtils.setDesensitizeStrategy(f.entryType.getProperty("text"), "MASK");
		f.bind();
		f.grid.next();
		assertEquals("r***0", f.cell(0, "text"));
	}

	@Test
	void endInitHandsKeysToEveryEditAndOperationColumnsTakeOneSlot() {
		// An operation column with one visible and one hidden item, and a flat edit for checked,
		// are added before open.
		BillFixture f = new BillFixture(1);
		OperationColumn ops = new OperationColumn();
		ops.setKey("ops");
		OperationColItem hidden = new OperationColItem("hide");
		hidden.setVisible(false);
		ops.getOperationColItems().add(new OperationColItem("edit"));
		ops.getOperationColItems().add(hidden);
		f.grid.getItems().add(ops);
		FieldEdit flat = BillFixture.edit(new FieldEdit(), "checked");
		flat.setFlatField(true);
		f.grid.getItems().add(flat);
		f.open().bind();
		// After binding, every FieldEdit of the grid must report ENTRY as its entry key.
		for (FieldEdit edit : f.grid.getFieldEdits()) {
			assertEquals(BillFixture.ENTRY, edit.getEntryKey());
		}
		// Expected layout: ops at slot 7 and a key "l" at slot 8, no slot for the flat checked
		// field, 12 cells per row, and an ops cell listing only the visible item.
		assertEquals(7, f.grid.getDataIndex().get("ops"));
		assertEquals(8, f.grid.getDataIndex().get("l"));
		assertTrue(!f.grid.getDataIndex().containsKey("checked"));
		List<?> items = (List<?>) f.cell(0, "ops");
		assertEquals(1, items.size());
		assertEquals(12, f.rows().get(0).size());
	}
}
