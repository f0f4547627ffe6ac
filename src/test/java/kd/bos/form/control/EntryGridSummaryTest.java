/*
 * Tests the floating sum under the amount column. The sum is computed and formatted when the
 * request ends, stored in the page cache under the entry key plus ".gridsummary", adjusted on
 * amount changes and limited by the entry filter. By the asserted totals, row i carries amount
 * 1000.5 × (i+1), so three rows sum to 6003.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.SummaryToField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.form.field.FieldEdit;

/** Floating sums of amount columns and the entry filter. */
class EntryGridSummaryTest {

	private static String floatingSum(BillFixture f) {
		return ((Map<?, ?>) f.last("setFloatButtomData")[1]).get("amount").toString();
	}

	private static String cached(BillFixture f) {
		return f.view.getPageCache().get(BillFixture.ENTRY + ".gridsummary");
	}

	@Test
	void sumIsFormattedAfterTheRequestAndCached() {
		BillFixture f = new BillFixture(3).open().bind();
		// The sum is produced only at endRequest, which is why each test ends the request before
		// reading it.
		f.view.endRequest();
		assertEquals("$6,003.00", floatingSum(f));
		assertTrue(cached(f).contains("6003"));
	}

	@Test
	void amountChangeUpdatesTheCachedSumByTheDifference() {
		BillFixture f = new BillFixture(3).open().bind();
		f.view.endRequest();
		// Changing row 0's amount from 1000.5 to 1500.5 adds 500 to the cached 6003, giving 6503.
		// A later endRequest keeps that value.
		f.grid.onAmountChange("amount", new BigDecimal("1000.5"), new BigDecimal("1500.5"));
		assertEquals("$6,503.00", floatingSum(f));
		f.view.endRequest();
		assertEquals("$6,503.00", floatingSum(f));
	}

	@Test
	void clearedCacheIsRecomputedFromTheRows() {
		BillFixture f = new BillFixture(3).open().bind();
		f.view.endRequest();
		f.grid.clearSummaryCache("amount");
		assertFalse(cached(f).contains("amount"));
		// With the cache cleared, the change from 0 to 10 is not applied. The sum is rebuilt from
		// the rows and stays 6003.
		f.grid.onAmountChange("amount", BigDecimal.ZERO, BigDecimal.TEN);
		f.view.endRequest();
		assertEquals("$6,003.00", floatingSum(f));
	}

	@Test
	void summaryToFieldGetsTheSumAndIsDisabled() {
		BillFixture f = new BillFixture(2);
		((AmountProp) f.entryType.getProperty("amount"))
				.setSummaryToField(new SummaryToField(SummaryType.SUM.getValue(), "total"));
		f.open().bind();
		f.view.endRequest();
		// Two rows give 1000.5 + 2001 = 3001.5, which is written to the bill's "total". The field
		// is then disabled under the key "ENTRY_SUM".
		assertEquals(0, new BigDecimal("3001.5").compareTo((BigDecimal) f.bill.get("total")));
		assertFalse(((FieldEdit) f.view.getControl("total")).isEnable("ENTRY_SUM"));
	}

	@Test
	void noSumWithMixedCurrenciesARowWithoutCurrencyOrNoRows() {
		BillFixture mixed = new BillFixture(3);
		mixed.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(1).set("entrycurrency",
				mixed.currency(2L, "EUR", "€"));
		BillFixture missing = new BillFixture(3);
		missing.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(2).set("entrycurrency", null);
		// Mixed EUR and USD rows, a row with a null currency, or no rows at all each give an empty
		// sum and an empty cache map.
		for (BillFixture f : Arrays.asList(mixed, missing, new BillFixture(0))) {
			f.amount.setControlPropName("entrycurrency");
			f.open().bind();
			f.view.endRequest();
			assertEquals("", floatingSum(f));
			assertEquals("{}", cached(f));
		}
	}

	@Test
	void getSumAddsDecimalColumnsOfTheLoadedRows() {
		BillFixture f = new BillFixture(3).open();
		assertEquals(0, new BigDecimal("6003").compareTo(f.grid.getSum("amount")));
		// getSum works without a bind, and a non-decimal column sums to zero.
		assertEquals(BigDecimal.ZERO, f.grid.getSum("text"));
	}

	/**
	 * Builds one filter change with reset false, listing the row keys that stay visible.
	 */
	private static List<Map<String, Object>> filter(Integer... visibleRows) {
		Map<String, Object> args = new HashMap<>();
		args.put("reset", false);
		args.put("rk", Arrays.asList(visibleRows));
		return Collections.singletonList(args);
	}

	@Test
	void sumWithFilterCoversOnlyTheVisibleRows() {
		BillFixture f = new BillFixture(3).open().bind();
		f.grid.setSumWithFilter(true);
		f.view.endRequest();
		f.grid.entryFilterChanged(filter(0, 2));
		f.view.endRequest();
		// Rows 0 and 2 stay visible: 1000.5 + 3001.5 = 4002.
		assertEquals("$4,002.00", floatingSum(f));
	}

	@Test
	void sumWithFilterOnALaterPageMatchesAbsoluteRowKeys() {
		BillFixture f = new BillFixture(45);
		f.paged(20);
		f.open().bind();
		f.grid.next();
		f.grid.setSumWithFilter(true);
		// Keys 20 and 21 are absolute rows: 21010.5 + 22011 = 43021.5.
		f.grid.entryFilterChanged(filter(20, 21));
		f.view.endRequest();
		assertEquals("$43,021.50", floatingSum(f));
	}

	@Test
	void filterListenerCancelsTheResum() {
		BillFixture f = new BillFixture(3).open().bind();
		f.grid.setSumWithFilter(true);
		f.view.endRequest();
		f.grid.addFilterChangedListener(e -> e.setCancelSum(true));
		f.grid.entryFilterChanged(filter(0));
		f.view.endRequest();
		// setCancelSum keeps the old total and leaves the stored entry filter empty.
		assertEquals("$6,003.00", floatingSum(f));
		assertTrue(f.grid.getEntryState().getEntryFilter().isEmpty());
	}
}
