package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.form.BinderMap;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.UnitEdit;

/** Job 5: currency, unit and time-zone format info. */
class EntryGridFormatTest {

	final EntryType unitType = type("unit", "number", "precision");
	final EntryType precType = type("prec", "unit", "precision");
	final EntryType matType = type("mat");
	{
		matType.addProperty(new EntryProp(FmtInfoUtils.UNIT_PRECISIONS, precType));
	}

	@AfterEach
	void reset() {
		FmtInfoUtils.setApplyMaterialPrecision(false);
	}

	static EntryType type(String name, String... fields) {
		EntryType t = new EntryType(name);
		for (String field : fields) {
			t.addProperty(new DynamicProperty(field));
		}
		return t;
	}

	static DynamicObject obj(EntityType t, Object... kv) {
		DynamicObject o = new DynamicObject(t);
		for (int i = 0; i < kv.length; i += 2) {
			o.set((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static DynamicObject row(BillFixture f, int i) {
		return f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(i);
	}

	DynamicObject kg() {
		return obj(unitType, "number", "kg", "precision", 2);
	}

	/** A materiel whose own precision for kg is p. */
	DynamicObject mat(int p) {
		DynamicObject m = obj(matType);
		m.getDynamicObjectCollection(FmtInfoUtils.UNIT_PRECISIONS).add(obj(precType, "unit", kg(), "precision", p));
		return m;
	}

	UnitProp unit(EntityType t, String name, String mat) {
		UnitProp u = t.addProperty(new UnitProp(name, unitType));
		u.setMaterielField(mat);
		if (mat != null) {
			t.addProperty(new MaterielProp(mat, matType));
		}
		return u;
	}

	/** A "price" column formatted by the given field. */
	static BillFixture price(BillFixture f, String relate) {
		f.entryType.addProperty(new DecimalProp("price"));
		DecimalEdit e = BillFixture.edit(new DecimalEdit(), "price");
		e.setControlPropName(relate);
		f.grid.getItems().add(e);
		return f;
	}

	static Object at(Object map, String... path) {
		for (String key : path) {
			map = ((Map<?, ?>) map).get(key);
		}
		return map;
	}

	@Test
	void bindSendsCurrencyFormatsThatLaterOnesJoin() {
		BillFixture f = price(new BillFixture(2), "entrycurrency");
		row(f, 1).set("entrycurrency", f.currency(2, "EUR", "€"));
		f.open().bind();
		f.grid.setFmtInfo(f.entryType.getProperty("entrycurrency"), f.currency(3, "JPY", "¥"));
		Map<String, Object> fmt = f.sent("fmtinfo");
		assertEquals("$", at(fmt, "colfmt", "amount", "sign"));
		assertEquals(2, at(fmt, "currencyfmt", "USD", "amtprecision"));
		assertEquals("€", at(fmt, "currencyfmt", "EUR", "sign"));
		assertEquals("¥", at(fmt, "currencyfmt", "JPY", "sign"));
		assertEquals(0, f.proxy().calls("setCurrencyFmtInfo").size());
	}

	@Test
	void beforeABindFormatsGoStraightToTheClientOncePerKey() {
		BillFixture f = new BillFixture(1).open();
		for (DynamicObject c : Arrays.asList(f.usd, f.usd, f.currency(2, "EUR", "€"))) {
			f.grid.setFmtInfo(f.entryType.getProperty("entrycurrency"), c);
			f.grid.setFmtInfo(f.billType.getProperty("currency"), c);
		}
		assertEquals(2, f.proxy().calls("setCurrencyFmtInfo").size());
		assertEquals("€", at(f.last("setCurrencyFmtInfo")[2], "sign"));
		assertEquals(1, f.proxy().calls("setColFmtInfo").size());
		assertEquals("$", at(f.last("setColFmtInfo")[2], "sign"));
		assertNull(f.sent("fmtinfo"));
	}

	@Test
	void unitsOutsideTheEntryGetAColumnFormatByTheirMateriel() {
		BillFixture f = new BillFixture(1);
		UnitProp head = unit(f.billType, "hunit", "hmat");
		EntryType other = new EntryType("other");
		UnitProp unit = unit(other, "ounit", "omat");
		f.billType.addProperty(new EntryProp("other", other));
		f.bill.set("hmat", mat(4));
		List<DynamicObject> rows = f.bill.getDynamicObjectCollection("other");
		rows.add(obj(other, "omat", mat(3)));
		rows.add(obj(other, "omat", mat(5)));
		DynamicObject kg = kg();
		kg.setParent(rows.get(1));
		f.open().bind();
		f.grid.setRowFmtInfo(head, kg(), 0);
		f.grid.setRowFmtInfo(unit, kg, 1);
		assertEquals(4, at(f.sent("fmtinfo"), "colfmt", "hunit", "precision"));
		assertEquals(5, at(f.sent("fmtinfo"), "colfmt", "ounit", "precision"));
	}

	@Test
	void entryUnitWithoutMaterielGoesByNumber() {
		BillFixture f = new BillFixture(1).open();
		UnitProp unit = unit(f.entryType, "unit", null);
		f.grid.setRowFmtInfo(unit, null, 0);
		f.grid.setRowFmtInfo(unit, kg(), 0);
		assertEquals(1, f.proxy().calls("setUnitFmtInfo").size());
		assertEquals("kg", f.last("setUnitFmtInfo")[1]);
	}

	@Test
	void entryUnitUnderAMaterielGetsRowFormats() {
		BillFixture f = price(new BillFixture(3), "unit");
		UnitProp unit = unit(f.entryType, "unit", "mat");
		f.grid.getItems().add(BillFixture.edit(new UnitEdit(), "unit"));
		for (int i = 0; i < 3; i++) {
			row(f, i).set("unit", kg());
			row(f, i).set("mat", mat(i + 3));
		}
		f.grid.setSplitPage(true);
		f.grid.getEntryState().setPageRows(2);
		FmtInfoUtils.setApplyMaterialPrecision(true);
		f.open().bind();
		assertEquals(4, at(f.cell(1, "cprop"), "fmtinfo", "unitfmt", "kg", "precision"));
		f.grid.next();
		f.grid.setRowFmtInfo(unit, kg(), 2);
		Object[] args = f.last("setCustomProperties");
		assertEquals(0, args[2]);
		assertEquals(5, at(args[3], "fmtinfo", "unitfmt", "kg", "precision"));
		BinderMap map = new BinderMap();
		map.getMap().put("mat.child", Arrays.asList("unit"));
		FormMetadataCache.register("bill", "_bindermap_", map);
		f.grid.setRowFmtInfo(f.entryType.getProperty("mat"), null, 2);
		assertEquals(1, f.proxy().calls("setCustomProperties").size());
		f.view.getFormShowParameter().getFormConfig().setHasBinderMap(true);
		f.grid.setRowFmtInfo(f.entryType.getProperty("mat"), null, 2);
		assertEquals(2, f.proxy().calls("setCustomProperties").size());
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
		f.grid.setFmtInfo(org, obj(orgType, "number", "NY", "timezone", "-5"));
		assertEquals("-5", at(f.last("setOrgTimeZone")[2], "timezone"));
		f.bind();
		assertEquals("+8", at(f.sent("fmtinfo"), "timezonefmt", "SG", "timezone"));
	}
}
