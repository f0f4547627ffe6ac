/*
 * Builds a bill, its DataModel, a FormView or a MobileFormView, and an EntryGrid with text, qty
 * and summed amount columns. Tests drive it in a fixed order: construct, optionally call paged,
 * then open to set the root, then bind. Anything a control sends is read back later from the
 * view's ClientViewProxy call log through last, sent, rows and cell. The fields are
 * package-visible so tests can reach the model, view, grid and entity types directly.
 */
package kd.bos.form.control;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MobileFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A bill form built through the stand-ins: a USD header currency, a header total and an entry of
 * rows (text, qty, amount 1000.5 * (i + 1), row currency, checked) shown by an EntryGrid.
 */
class BillFixture {

	static final String ENTRY = "entryentity";
	final BasedataEntityType currencyType = new BasedataEntityType("bd_currency");
	final MainEntityType billType = new MainEntityType("bill");
	final EntryType entryType = new EntryType(ENTRY);
	final DynamicObject usd;
	final DynamicObject bill;
	final DataModel model;
	final FormView view;
	final FormRoot root = new FormRoot();
	final EntryGrid grid = new EntryGrid();
	/**
	 * Kept as a field so that listeners can compare an event's source with it, as
	 * EntryGridBindTest does.
	 */
	final AmountEdit amount = edit(new AmountEdit(), "amount");

	BillFixture(int rows) {
		// Defaults to a batch size of 100 and a desktop FormView.
		this(rows, 100, false);
	}

	/**
	 * batchSize becomes the DataModel's third argument; tests pass 20 with 45 rows to make page 2
	 * lie outside the first batch.
	 */
	BillFixture(int rows, int batchSize, boolean mobile) {
		currencyType.setPrimaryKey(pk());
		// Currency fields are untyped properties; currency() fills number, sign and amtprecision 2
		// and leaves name and priceprecision unset.
		for (String field : new String[] { "number", "name", "sign", "amtprecision", "priceprecision" }) {
			currencyType.addProperty(new DynamicProperty(field));
		}
		usd = currency(1L, "USD", "$");
		entryType.setPrimaryKey(pk());
		entryType.addProperty(new TextProp("text"));
		entryType.addProperty(new DecimalProp("qty"));
		entryType.addProperty(new AmountProp("amount"));
		entryType.addProperty(new CurrencyProp("entrycurrency", currencyType));
		// checked has no edit in the grid by default; tests add one when they need it.
		entryType.addProperty(new DynamicProperty("checked"));
		billType.setPrimaryKey(pk());
		billType.addProperty(new CurrencyProp("currency", currencyType));
		billType.addProperty(new AmountProp("total"));
		billType.addProperty(new EntryProp(ENTRY, entryType));
		bill = new DynamicObject(billType);
		bill.set("currency", usd);
		DynamicObjectCollection coll = bill.getDynamicObjectCollection(ENTRY);
		// Row i gets id 100 + i, text "row" + i, qty i and amount 1000.5 × (i + 1); for example,
		// row 2 has amount 3001.5. Each row's parent is set to the bill before the row is added.
		for (int i = 0; i < rows; i++) {
			DynamicObject row = new DynamicObject(entryType);
			row.set("id", 100L + i);
			row.set("text", "row" + i);
			row.set("qty", BigDecimal.valueOf(i));
			row.set("amount", new BigDecimal("1000.5").multiply(BigDecimal.valueOf(i + 1)));
			row.set("entrycurrency", usd);
			row.setParent(bill);
			coll.add(row);
		}
		// The model is built only after all rows are in the bill.
		model = new DataModel(billType, bill, batchSize);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bill");
		view = mobile ? new MobileFormView(parameter, model) : new FormView(parameter, model);
		// The key and the entry key are both ENTRY, the same name as the bill's EntryProp.
		grid.setKey(ENTRY);
		grid.setEntryKey(ENTRY);
		grid.getItems().add(edit(new FieldEdit(), "text"));
		grid.getItems().add(edit(new FieldEdit(), "qty"));
		// Only amount gets a currency link and a SUM summary.
		amount.setControlPropName("currency");
		amount.setSummary(SummaryType.SUM.getValue());
		grid.getItems().add(amount);
		// The header total edit sits in the root beside the grid, outside the entry.
		root.getItems().add(edit(new FieldEdit(), "total"));
		root.getItems().add(grid);
	}

	/** The grid is split into pages of that many rows. */
	BillFixture paged(int pageRows) {
		// Tests call this before open and bind, and before setting a page index.
		grid.setSplitPage(true);
		grid.getEntryState().setPageRows(pageRows);
		return this;
	}

	/** The host sets the root; call after adding controls. */
	BillFixture open() {
		view.setRootControl(root);
		return this;
	}

	/**
	 * Each call sends a new batch of client calls, and sent and rows read the newest of them.
	 */
	BillFixture bind() {
		grid.bindData(new BindingContext(bill));
		return this;
	}

	/**
	 * Makes a new BIGINT "id" key property for each of the three types.
	 */
	private static DynamicProperty pk() {
		DynamicProperty id = new DynamicProperty("id");
		id.setDbType(Types.BIGINT);
		return id;
	}

	DynamicObject currency(long id, String number, String sign) {
		DynamicObject currency = new DynamicObject(currencyType);
		currency.set("id", id);
		currency.set("number", number);
		currency.set("sign", sign);
		currency.set("amtprecision", 2);
		return currency;
	}

	/**
	 * Sets the control key and the field key to the same key, and the caption to its upper case:
	 * "qty" becomes "QTY", the column name EntryGridConfigTest expects.
	 */
	static <T extends FieldEdit> T edit(T edit, String key) {
		edit.setKey(key);
		edit.setFieldKey(key);
		edit.setCaption(key.toUpperCase());
		return edit;
	}

	ClientViewProxy proxy() {
		return view.getClientViewProxy();
	}

	/** The arguments of the last call of that name. */
	Object[] last(String name) {
		List<ClientViewProxy.Call> calls = proxy().calls(name);
		// Returns null, not an empty array, when no call of that name was made.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1).args;
	}

	/** The value last sent for an entry property such as "data" or "fmtinfo". */
	@SuppressWarnings("unchecked")
	Map<String, Object> sent(String property) {
		// Keeps the second argument of the last matching call, so after several binds the newest
		// value wins; returns null if no call matched.
		Object value = null;
		for (ClientViewProxy.Call call : proxy().calls("setEntryProperty")) {
			if (call.args[0].equals(property)) {
				value = call.args[1];
			}
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	List<List<Object>> rows() {
		// Throws NullPointerException when no "data" was sent, as happens with a stopped grid.
		return (List<List<Object>>) sent("data").get("rows");
	}

	Object cell(int row, String key) {
		// Finds the cell position through the grid's data index, so tests need not know the column
		// order.
		return rows().get(row).get(grid.getDataIndex().get(key));
	}
}
