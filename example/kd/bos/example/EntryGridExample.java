/*
 * Builds a bill with a paged entry grid and prints what the grid sends to the client. It registers
 * currency and material base data, defines a bill whose entry has material, flex, qty and amount
 * columns, and fills it with 25 rows. A paged EntryGrid inside a FormRoot is attached to a
 * FormView over a DataModel of that bill, bound, and moved on one page before the request ends.
 * The output is read back from the view's ClientViewProxy call log, not from the grid, and one
 * row's flex value is then formatted through FlexValueFormatter.
 */
package kd.bos.example;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;

/** Plays the host: builds a bill form, binds its grid, pages it and formats a flex value. */
public class EntryGridExample {

    public static void main(String[] args) {
        BasedataEntityType currencyType = basedata("bd_currency", "number", "sign", "amtprecision");
        BasedataEntityType materialType = basedata("bd_material", "number", "name", "flexprops");
        materialType.setFlexProperty("flexprops");
        // The flex type and the flex property are both registered under id 1, the same id passed
        // to the entry's FlexProp below; property 7 is the id listed in the material's flexprops.
        FlexEntityMetaUtils.register(1, new FlexType(null));
        FlexEntityMetaUtils.register(1, new FlexProperty(7, "batch", "3", null, "Batch", null));
        DynamicObject usd = row(currencyType, 1L, "number", "USD", "sign", "$", "amtprecision", 2);
        DynamicObject material = row(materialType, 10L, "number", "M001", "name", "Steel", "flexprops",
                Collections.singletonList(7L));
        BusinessDataReader.save(material);

        EntryType entryType = new EntryType("entryentity");
        entryType.setPrimaryKey(new DynamicProperty("id"));
        BasedataProp materialProp = entryType.addProperty(new BasedataProp("material", materialType));
        // The third argument ties the flex column to the "material" column; the formatter call at
        // the end passes the same "material" key.
        FlexProp flexProp = entryType.addProperty(new FlexProp("flex", 1, "material"));
        entryType.addProperty(new DecimalProp("qty"));
        entryType.addProperty(new AmountProp("amount"));
        MainEntityType billType = new MainEntityType("bill");
        billType.setPrimaryKey(new DynamicProperty("id"));
        billType.addProperty(new CurrencyProp("currency", currencyType));
        billType.addProperty(new EntryProp("entryentity", entryType));

        // The amount edit below takes its currency from this header "currency" field, here USD.
        DynamicObject bill = row(billType, 1L, "currency", usd);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // Row i gets id 100 + i, qty i, amount 100.25 and a flex object whose value is the JSON
        // text {"batch":"B-i"}, so row 3 holds batch B-3.
        for (int i = 0; i < 25; i++) {
            DynamicObject flex = row(flexProp.getDynamicComplexPropertyType(), null, "value",
                    "{\"batch\":\"B-" + i + "\"}");
            rows.add(row(entryType, 100L + i, "material", material, "flex", flex, "qty", BigDecimal.valueOf(i),
                    "amount", new BigDecimal("100.25")));
        }

        EntryGrid grid = new EntryGrid();
        grid.setKey("entryentity");
        grid.setEntryKey("entryentity");
        // With 10 rows per page, the 25 rows make 3 pages: rows 0-9, 10-19 and 20-24.
        grid.setSplitPage(true);
        grid.getEntryState().setPageRows(10);
        grid.getItems().add(edit(new FieldEdit(), "material"));
        grid.getItems().add(edit(new DecimalEdit(), "qty"));
        AmountEdit amount = edit(new AmountEdit(), "amount");
        amount.setControlPropName("currency");
        amount.setSummary(SummaryType.SUM.getValue());
        grid.getItems().add(amount);
        FormRoot root = new FormRoot();
        root.getItems().add(grid);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bill");
        // The third DataModel argument is the one BillFixture calls batchSize; at 100, all 25 rows
        // fit in one batch.
        FormView view = new FormView(parameter, new DataModel(billType, bill, 100));
        view.setRootControl(root);

        // Controls are added, then the root is set on the view, then the grid is bound;
        // BillFixture's open and bind follow the same order.
        grid.bindData(new BindingContext(bill));
        // next moves from page 1 to page 2, so the data sent last holds rows 10 to 19.
        grid.next();
        view.endRequest();
        ClientViewProxy proxy = view.getClientViewProxy();
        Map<?, ?> data = null;
        // setEntryProperty is called for several properties; this keeps the map from the last call
        // whose first argument is "data", which is page 2.
        for (ClientViewProxy.Call call : proxy.calls("setEntryProperty")) {
            data = "data".equals(call.args[0]) ? (Map<?, ?>) call.args[1] : data;
        }
        // Cells in a sent row follow the grid's data index, so the position of the qty cell is
        // looked up by key rather than assumed.
        int qty = grid.getDataIndex().get("qty");
        for (Object cells : (List<?>) data.get("rows")) {
            System.out.println("row " + ((List<?>) cells).get(0) + ": qty " + ((List<?>) cells).get(qty));
        }
        System.out.println("page " + data.get("pageindex") + " of " + data.get("pagecount"));
        // The footer values travel in the second argument of the last setFloatButtomData call,
        // keyed by field.
        List<ClientViewProxy.Call> sums = proxy.calls("setFloatButtomData");
        System.out.println("amount sum: " + ((Map<?, ?>) sums.get(sums.size() - 1).args[1]).get("amount"));

        // The context has no key fields, entity id "bill", a page size equal to all 25 rows, and
        // one flex column description that pairs the material column with the flex property.
        FieldFormatContext context = new FieldFormatContext(Collections.emptyMap(), "bill", rows.size(), rows,
                Arrays.asList(new FlexColumnDesc(materialProp.getName(), flexProp)));
        Object flexValue = new FlexValueFormatter(context, "flex").getListDisplayValue(rows.get(3), flexProp,
                "material");
        System.out.println("flex of row 3: " + flexValue);
    }

    /**
     * Gives the type a BIGINT "id" primary key and one untyped property per field name, and
     * registers it in EntityMetadataCache before returning it.
     */
    private static BasedataEntityType basedata(String name, String... fields) {
        BasedataEntityType type = new BasedataEntityType(name);
        DynamicProperty id = new DynamicProperty("id");
        id.setDbType(Types.BIGINT);
        type.setPrimaryKey(id);
        for (String field : fields) {
            type.addProperty(new DynamicProperty(field));
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /**
     * Sets "id" first, even when it is null, then reads the values as key and value pairs. The
     * keys must be Strings and the count must be even, or the cast or values[i + 1] throws.
     */
    private static DynamicObject row(DynamicObjectType type, Object id, Object... values) {
        DynamicObject row = new DynamicObject(type);
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * The control key and the field key are the same, so each column is keyed by its field name,
     * which the data index lookup above relies on.
     */
    private static <T extends FieldEdit> T edit(T edit, String key) {
        edit.setKey(key);
        edit.setFieldKey(key);
        return edit;
    }
}
