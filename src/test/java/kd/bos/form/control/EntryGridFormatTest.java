/*
 * Tests how the entry grid sends currency, unit and time-zone format info to the client. The info
 * goes inside a bind's "fmtinfo" payload, or as separate commands when no bind has run. Instance
 * fields build fresh unit, precision and material types for every test. mat(p) yields a material
 * whose precision table gives kg precision p, while kg() alone carries precision 2, so a sent
 * precision other than 2 shows that the material's value won. qty() replaces the grid's second
 * item with a "qty" decimal column tied to the named currency or unit column.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.form.BinderMap;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.UnitEdit;

/** Currency, unit and time-zone format info. */
class EntryGridFormatTest {
	EntryType unitType = type("unit", "number", "precision");
	EntryType precType = type("prec", "unit", "precision");
	EntryType matType = type("mat");
	{
		// The material type owns an entry table under FmtInfoUtils.UNIT_PRECISIONS, and each of
		// its rows pairs a unit with a precision.
		matType.addProperty(new EntryProp(FmtInfoUtils.UNIT_PRECISIONS, precType));
	}

	/**
	 * The apply-material-precision switch is a static setting. Turning it off after every test
	 * stops entryUnitUnderAMaterielGetsRowFormats from changing the others.
	 */
	@AfterEach
	void reset() {
		FmtInfoUtils.setApplyMaterialPrecision(false);
	}

	EntryType type(String name, String... fields) {
		EntryType t = new EntryType(name);
		for (String n : fields) {
			t.addProperty(new DynamicProperty(n));
		}
		return t;
	}

	/**
	 * kv holds alternating names and values. An odd length throws ArrayIndexOutOfBoundsException
	 * when the last name is read.
	 */
	DynamicObject obj(EntityType t, Object... kv) {
		DynamicObject o = new DynamicObject(t);
		for (int i = 0; i < kv.length; i += 2) {
			o.set((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	DynamicObject row(BillFixture f, int i) {
		return f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(i);
	}

	DynamicObject kg() {
		return obj(unitType, "number", "kg", "precision", 2);
	}

	DynamicObject mat(int p) {
		DynamicObject m = obj(matType);
		m.getDynamicObjectCollection(FmtInfoUtils.UNIT_PRECISIONS).add(obj(precType, "unit", kg(), "precision", p));
		return m;
	}

	UnitProp unit(EntityType t, String name, String mat) {
		UnitProp u = t.addProperty(new UnitProp(name, unitType));
		u.setMaterielField(mat);
		t.addProperty(new MaterielProp(mat, matType));
		return u;
	}

	BillFixture qty(BillFixture f, String relate) {
		DecimalEdit e = BillFixture.edit(new DecimalEdit(), "qty");
		e.setControlPropName(relate);
		f.grid.getItems().set(1, e);
		return f;
	}

	/**
	 * Walks nested maps key by key. A missing key yields null, and any further key then fails with
	 * a NullPointerException.
	 */
	Object at(Object map, String... path) {
		for (String key : path) {
			map = ((Map<?, ?>) map).get(key);
		}
		return map;
	}

	@Test
	void bindSendsCurrencyFmtsLaterOnesJoin() {
		// Row 1 uses EUR, and JPY is set only after the bind. Even so, all three currencies end up
		// in one fmtinfo map and no standalone setCurrencyFmtInfo is sent.
		BillFixture f = qty(new BillFixture(2), "entrycurrency");
		row(f, 1).set("entrycurrency", f.currency(2, "EUR", "€"));
		f.open().bind();
		f.grid.setFmtInfo(f.entryType.getProperty("entrycurrency"), f.currency(3, "JPY", "¥"));
		Map<String, Object> fmt = f.sent("fmtinfo");
		assertEquals("$", at(fmt, "colfmt", "currency", "sign"));
		assertEquals(2, at(fmt, "currencyfmt", "USD", "amtprecision"));
		assertEquals("€", at(fmt, "currencyfmt", "EUR", "sign"));
		assertEquals("¥", at(fmt, "currencyfmt", "JPY", "sign"));
		assertEquals(0, f.proxy().calls("setCurrencyFmtInfo").size());
	}

	@Test
	void beforeABindFormatsGoStraightToTheClient() {
		BillFixture f = new BillFixture(1).open();
		// USD goes twice to each of the two properties and EUR once, six calls in all. The client
		// still gets only two currency commands and one column command, so repeats are not resent.
		for (DynamicObject c : Arrays.asList(f.usd, f.usd, f.currency(2, "EUR", "€"))) {
			f.grid.setFmtInfo(f.entryType.getProperty("entrycurrency"), c);
			f.grid.setFmtInfo(f.billType.getProperty("currency"), c);
		}
		assertEquals(2, f.proxy().calls("setCurrencyFmtInfo").size());
		assertEquals(1, f.proxy().calls("setColFmtInfo").size());
		assertEquals("$", at(f.last("setColFmtInfo")[2], "sign"));
		UnitProp unit = f.entryType.addProperty(new UnitProp("unit", unitType));
		// Before a bind, a row's unit format also goes out as its own command, with the unit
		// number as an argument.
		f.grid.setRowFmtInfo(unit, kg(), 0);
		assertEquals(1, f.proxy().calls("setUnitFmtInfo").size());
		assertEquals("kg", f.last("setUnitFmtInfo")[1]);
	}

	@Test
	void outsideUnitsGetColfmtByTheirMateriel() {
		BillFixture f = new BillFixture(1);
		UnitProp head = unit(f.billType, "hunit", "hmat");
		EntryType other = type("other");
		UnitProp unit = unit(other, "ounit", "omat");
		f.billType.addProperty(new EntryProp("other", other));
		f.bill.set("hmat", mat(4));
		DynamicObject own = obj(other, "omat", mat(5)), kg = kg();
		f.bill.getDynamicObjectCollection("other").addAll(Arrays.asList(obj(other, "omat", mat(3)), own));
		// Parenting kg under the second "other" row makes that row's material (precision 5) apply
		// rather than the first row's 3. The head unit takes the head material's 4.
		kg.setParent(own);
		f.open().bind();
		f.grid.setRowFmtInfo(head, kg(), 0);
		f.grid.setRowFmtInfo(unit, kg, 1);
		Object col = f.sent("fmtinfo").get("colfmt");
		assertEquals(4, at(col, "hunit", "precision"));
		assertEquals(5, at(col, "ounit", "precision"));
	}

	@Test
	void entryUnitUnderAMaterielGetsRowFormats() {
		// The bill has three rows and two rows per page. After next(), index 0 of the loaded batch
		// is absolute row 2.
		BillFixture f = qty(new BillFixture(3, 2, false), "unit");
		UnitProp unit = unit(f.entryType, "unit", "mat");
		f.grid.getItems().add(BillFixture.edit(new UnitEdit(), "unit"));
		f.grid.getEntryState().setPageRows(2);
		FmtInfoUtils.setApplyMaterialPrecision(true);
		f.open().bind();
		f.grid.next();
		// The loaded batch now holds row 2 alone.
		row(f, 0).set("unit", kg());
		row(f, 0).set("mat", mat(5));
		f.bind();
		assertEquals(5, at(f.cell(0, "cprop"), "fmtinfo", "unitfmt", "kg", "precision"));
		// Absolute row 2 is sent as batch index 0, with precision 5 taken from the material.
		f.grid.setRowFmtInfo(unit, kg(), 2);
		Object[] args = f.last("setCustomProperties");
		assertEquals(0, args[2]);
		assertEquals(5, at(args[3], "fmtinfo", "unitfmt", "kg", "precision"));
		BinderMap map = new BinderMap();
		map.getMap().put("mat.child", Arrays.asList("unit"));
		FormMetadataCache.register("bill", "_bindermap_", map);
		// The binder map ties "mat" to "unit", and the form config flag is switched on between
		// these two identical calls. With the earlier setRowFmtInfo command counted, the expected
		// total of two leaves room for only one more.
		f.grid.setRowFmtInfo(f.entryType.getProperty("mat"), null, 2);
		f.view.getFormShowParameter().getFormConfig().setHasBinderMap(true);
		f.grid.setRowFmtInfo(f.entryType.getProperty("mat"), null, 2);
		assertEquals(2, f.proxy().calls("setCustomProperties").size());
		f.grid.setUnitRowFmtInfo(null, -1);
		assertEquals(0, f.last("setCustomProperties")[2]);
	}

	@Test
	void dateTimeOfAnOrgSendsItsTimeZone() {
		BillFixture f = new BillFixture(1);
		EntryType orgType = type("org", "number", "timezone");
		OrgProp org = f.entryType.addProperty(new OrgProp("org", orgType));
		f.entryType.addProperty(new DateTimeProp("day")).setRelateOrg("org");
		f.grid.getItems().add(BillFixture.edit(new DateTimeEdit(), "day"));
		row(f, 0).set("org", obj(orgType, "number", "SG", "timezone", "+8"));
		f.open();
		// Setting an org's format sends its time zone at once. The later bind sends the row's own
		// org time zone, keyed by the org number.
		f.grid.setFmtInfo(org, obj(orgType, "number", "NY", "timezone", "-5"));
		assertEquals("-5", at(f.last("setOrgTimeZone")[2], "timezone"));
		f.bind();
		assertEquals("+8", at(f.sent("fmtinfo"), "timezonefmt", "SG", "timezone"));
	}
}
