/*
 * Tests how FlexValueFormatter turns a flex value JSON into "Label:value" text for reports and
 * lists, using the FlexFixture records. RED_B7 sets f1 to color 1001 and f2 to the batch "B7".
 * counting() overrides loadFromCache to count basedata reads, which shows whether loading happens
 * per row or once per page. context() builds a list format context over the given rows with a
 * single flex column. with() sets a system property for one call, then restores or clears it so
 * the personal-mode tests leave nothing behind.
 */
package kd.bos.form.field.format;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.bos.form.field.format.FlexFixture.FLEX;
import static kd.bos.form.field.format.FlexFixture.MATERIAL;
import static kd.bos.form.field.format.FlexFixture.MATERIAL_WITHOUT_FLEX;
import static kd.bos.form.field.format.FlexFixture.ORG2;
import static kd.bos.form.field.format.FlexFixture.USE;
import static kd.bos.form.field.format.FlexFixture.date;
import static kd.bos.form.field.format.FlexFixture.page;
import static kd.bos.form.field.format.FlexFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDException;

class FlexValueFormatterTest {
    private static final String RED_B7 = "{\"f1\":\"1001\",\"f2\":\"B7\"}";
    /**
     * The counter is per instance, and JUnit creates a new instance per test, so it starts at zero
     * each time.
     */
    private final AtomicInteger loads = new AtomicInteger();

    private FlexValueFormatter counting(FieldFormatContext context) {
        return new FlexValueFormatter(context, "flex") {
            @Override
            protected Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType dt, boolean ref) {
                loads.incrementAndGet();
                return super.loadFromCache(pks, dt, ref);
            }
        };
    }

    private static FieldFormatContext context(Map<String, Object> keyFields, FlexProp flex, DynamicObject... rows) {
        return new FieldFormatContext(keyFields, "bill", 10, page(rows),
                singletonList(new FlexColumnDesc(flex.getBasePropertyKey(), flex)));
    }

    private static List<Object> aliases(Object maps) {
        return ((List<?>) maps).stream().map(m -> ((Map<?, ?>) m).get("alias")).collect(Collectors.toList());
    }

    /**
     * Restoring the property in finally keeps it as it was even when the body throws.
     */
    private static <T> T with(String key, String value, Supplier<T> body) {
        String old = System.setProperty(key, value);
        try {
            return body.get();
        } finally {
            if (old == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, old);
            }
        }
    }

    @Test
    void reportShowsTheFlexValuesInValueOrderForFlexType2() {
        // For flex type 2 the order follows the JSON value, f1 then f2.
        assertEquals(asList("Color:Red", "Batch:B7"),
                new FlexValueFormatter().getDisplayValueForReport(row("material", MATERIAL, RED_B7), FLEX, "material"));
    }

    @Test
    void reportOfOtherFlexTypeFollowsTheBasedataFlexProperties() {
        // Flex type 1 follows MATERIAL's flexprops order, 12 then 11, so Batch comes first.
        FlexProp type1 = new FlexProp("flex", 1, "material");
        assertEquals(asList("Batch:B7", "Color:Red"),
                new FlexValueFormatter().getDisplayValueForReport(row("material", MATERIAL, RED_B7), type1, "material"));
    }

    @Test
    void reportServesALaterRowFromTheCache() {
        // The second row needs only color 1001, which the first row already loaded, so the load
        // count stays at 1.
        FlexValueFormatter formatter = counting(null);
        formatter.getDisplayValueForReport(row("material", MATERIAL, RED_B7), FLEX, "material");
        assertEquals(singletonList("Color:Red"),
                formatter.getDisplayValueForReport(row("material", MATERIAL, "{\"f1\":\"1001\"}"), FLEX, "material"));
        assertEquals(1, loads.get());
    }

    @Test
    void reportRejectsAnUnknownFlexField() {
        DynamicObject row = row("material", MATERIAL, "{\"f9\":\"x\"}");
        // A key that is not registered for the flex type, here f9, makes the report call throw
        // KDException.
        assertThrows(KDException.class, () -> new FlexValueFormatter().getDisplayValueForReport(row, FLEX, "material"));
    }

    @Test
    void staticReportShowsTheBasedataFlexProperties() {
        // The static variant follows the basedata order. With MATERIAL_WITHOUT_FLEX it returns an
        // empty list even though the JSON has values.
        assertEquals(asList("Batch:B7", "Color:Red"),
                FlexValueFormatter.getReportDisplayValue(row("material", MATERIAL, RED_B7), FLEX, "material"));
        assertEquals(emptyList(), FlexValueFormatter.getReportDisplayValue(
                row("material", MATERIAL_WITHOUT_FLEX, RED_B7), FLEX, "material"));
    }

    @Test
    void staticReportWithoutBasedataShowsTheRawValues() {
        // Without basedata, each value is shown raw in JSON order, so f1 shows the id 1001 instead
        // of the color name.
        assertEquals(asList("Color:1001", "Batch:B7"),
                FlexValueFormatter.getReportDisplayValue(row("material", null, RED_B7), FLEX, "material"));
    }

    @Test
    void listPreloadsThePageBasedataInOneBatch() {
        DynamicObject r1 = row("material", MATERIAL, RED_B7);
        DynamicObject r2 = row("material", MATERIAL, "{\"f1\":\"1002\"}");
        DynamicObject noValue = row("material", MATERIAL, null);
        // The context's page holds all three rows. The first call loads the colors for the whole
        // page at once and the later rows reuse them: one load for three rows.
        FlexValueFormatter formatter = counting(context(null, FLEX, r1, r2, noValue));
        List<?> first = (List<?>) formatter.getListDisplayValue(r1, FLEX, "material");
        Map<String, Object> batch = new HashMap<>();
        batch.put("k", "flex__f2");
        batch.put("v", "B7");
        batch.put("alias", "Batch:B7");
        // Each entry maps k to the flex key prefixed with the column key, v to the raw value and
        // alias to "Label:value".
        assertEquals(batch, first.get(0));
        assertEquals("Color:Red", aliases(first).get(1));
        // A field missing from a row's JSON still keeps its slot with an empty alias, so every row
        // yields one entry per flex property. A null JSON yields two blanks.
        assertEquals(asList("", "Color:Blue"), aliases(formatter.getListDisplayValue(r2, FLEX, "material")));
        assertEquals(asList("", ""), aliases(formatter.getListDisplayValue(noValue, FLEX, "material")));
        assertEquals(1, loads.get());
    }

    @Test
    void listWithoutBatchLoadLoadsEachRow() {
        // The batch-load switch is static, so the finally block turns it back on.
        FlexEntityMetaUtils.setFlexListBatchLoad(false);
        try {
            FlexValueFormatter formatter = counting(null);
            formatter.getListDisplayValue(row("material", MATERIAL, RED_B7), FLEX, "material");
            assertEquals(asList("Batch:B7", "Color:Red"),
                    aliases(formatter.getListDisplayValue(row("material", MATERIAL, RED_B7), FLEX, "material")));
            // With no context and batch loading off, each row loads its own basedata: two loads
            // for two rows.
            assertEquals(2, loads.get());
            assertEquals(emptyList(),
                    formatter.getListDisplayValue(row("material", MATERIAL_WITHOUT_FLEX, RED_B7), FLEX, "material"));
        } finally {
            FlexEntityMetaUtils.setFlexListBatchLoad(true);
        }
    }

    @Test
    void listResolvesAMasteridType2BasedataThroughItsMaster() {
        FlexProp useFlex = new FlexProp("flex", 2, "use");
        // USE has no flex property of its own and reaches MATERIAL's through masterid.
        DynamicObject row = row("use", USE, RED_B7);
        assertEquals(asList("Batch:B7", "Color:Red"),
                aliases(counting(context(null, useFlex, row)).getListDisplayValue(row, useFlex, "use")));
    }

    @Test
    void personalListShowsTheMainOrgRowAsNamedAtTheRowDate() {
        DynamicObject row = row("material", MATERIAL, RED_B7, "org", ORG2, "bizdate", date(2019));
        // mainOrgId points at the row's "org" field. With personal mode on, color C01 is taken
        // from ORG2's record and shown under its name version at the row's bizdate, Scarlet.
        FlexValueFormatter formatter = counting(context(singletonMap("mainOrgId", "org"), FLEX, row));
        assertEquals(asList("Batch:B7", "Color:Scarlet"), with("flex.personal.enable", "true",
                () -> aliases(formatter.getListDisplayValue(row, FLEX, "material"))));
    }

    @Test
    void personalReportPicksTheRowOfTheReportOrgField() {
        FlexValueFormatter formatter = new FlexValueFormatter();
        // The report org comes from the row's "orgid" value 2, which selects Crimson under its own
        // name.
        formatter.setReportOrgIdField("orgid");
        DynamicObject row = row("material", MATERIAL, "{\"f1\":\"1001\"}", "orgid", 2L);
        assertEquals(singletonList("Color:Crimson"), with("flex.personal.enable", "true",
                () -> formatter.getDisplayValueForReport(row, FLEX, "material")));
    }

    @Test
    void personalReportPicksTheRowOfTheReportCurrentOrg() {
        FlexValueFormatter formatter = new FlexValueFormatter();
        // The current org id 2 selects Crimson even though the row has no org field.
        formatter.setReportCurrentOrgId(2L);
        DynamicObject row = row("material", MATERIAL, "{\"f1\":\"1001\"}");
        assertEquals(singletonList("Color:Crimson"), with("flex.personal.enable", "true",
                () -> formatter.getDisplayValueForReport(row, FLEX, "material")));
    }

    @Test
    void personalModeWithoutMainOrgLoadsByPrimaryKey() {
        // With no org source at all, id 2002 is loaded directly by primary key, giving Crimson.
        DynamicObject row = row("material", MATERIAL, "{\"f1\":\"2002\"}");
        assertEquals(singletonList("Color:Crimson"), with("flex.personal.enable", "true",
                () -> new FlexValueFormatter().getDisplayValueForReport(row, FLEX, "material")));
    }

    @Test
    void reportNameVersionReadsTheIsvDateField() {
        // With isv.id set to "abc", the version date is read from abc_date (2019) rather than
        // "date", which gives Scarlet.
        DynamicObject row = row("material", MATERIAL, "{\"f1\":\"2002\"}", "date", date(2021), "abc_date", date(2019));
        assertEquals(singletonList("Color:Scarlet"),
                with("isv.id", "abc", () -> new FlexValueFormatter().getDisplayValueForReport(row, FLEX, "material")));
    }
}
