package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.form.BinderMap;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.UnitEdit;

/** Job 5: currency, unit and time-zone format info. */
class EntryGridFormatTest {

	private final DynamicObjectType unitType = type("bd_unit", "number", "precision");
	private final DynamicObjectType orgType = type("bos_org", "number", "timezone");
	private final DynamicObjectType precType = type("prec", "unit", "precision");
	private final DynamicObjectType matType = type("bd_material", "number");
	{
		matType.addProperty(new EntryProp(FmtInfoUtils.UNIT_PRECISIONS, precType));
	}

	@AfterEach
	void reset() {
		FmtInfoUtils.setApplyMaterialPrecision(false);
	}

	private static DynamicObjectType type(String name, String... fields) {
		DynamicObjectType t = new EntryType(name);
		for (String field : fields) {
			t.addProperty(new DynamicProperty(field));
		}
		return t;
	}

	private static DynamicObject obj(DynamicObjectType t, Object... kv) {
		DynamicObject o = new DynamicObject(t);
		for (int i = 0; i < kv.length; i += 2) {
			o.set((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private DynamicObject kg() {
		return obj(unitType, "number", "kg", "precision", 2);
	}

	/** A materiel whose own precision for kg is the given one. */
	private DynamicObject mat(int precision) {
		DynamicObject m = obj(matType, "number", "M");
		m.getDynamicObjectCollection(FmtInfoUtils.UNIT_PRECISIONS).add(obj(precType, "unit", kg(), "precision", precision));
		return m;
	}

	/** A "price" column whose format follows the given field. */
	private static BillFixture price(BillFixture f, String relate) {
		f.entryType.addProperty(new DecimalProp("price"));
		DecimalEdit e = BillFixture.edit(new DecimalEdit(), "price");
		e.setControlPropName(relate);
		f.grid.getItems().add(e);
		return f;
	}

	private static Object at(Object map, String... path) {
		for (String key : path) {
			map = ((Map<?, ?>) map).get(key);
		}
		return map;
	}

	@Test
	void bindSendsCurrencyFormatsThatLaterOnesJoin() {
		BillFixture f = price(new BillFixture(2), "entrycurrency");
		f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(1).set("entrycurrency", f.currency(2, "EUR", "€"));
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
		IDataEntityProperty cur = f.entryType.getProperty("entrycurrency");
		IDataEntityProperty head = f.billType.getProperty("currency");
		for (DynamicObject c : Arrays.asList(f.usd, f.usd, f.currency(2, "EUR", "€"))) {
			f.grid.setFmtInfo(cur, c);
			f.grid.setFmtInfo(head, c);
		}
		List<ClientViewProxy.Call> calls = f.proxy().calls("setCurrencyFmtInfo");
		assertEquals(2, calls.size());
		assertEquals("€", at(calls.get(1).args[2], "sign"));
		assertEquals(1, f.proxy().calls("setColFmtInfo").size());
		assertEquals("$", at(f.last("setColFmtInfo")[2], "sign"));
		assertNull(f.sent("fmtinfo"));
	}

	@Test
	void unitsOutsideTheEntryGetAColumnFormatByTheirMateriel() {
		BillFixture f = new BillFixture(1);
		UnitProp head = f.billType.addProperty(new UnitProp("hunit", unitType));
		head.setMaterielField("hmat");
		f.billType.addProperty(new MaterielProp("hmat", matType));
		EntryType other = new EntryType("other");
		UnitProp unit = other.addProperty(new UnitProp("ounit", unitType));
		unit.setMaterielField("omat");
		other.addProperty(new MaterielProp("omat", matType));
		f.billType.addProperty(new EntryProp("other", other));
		f.bill.set("hmat", mat(4));
		DynamicObjectCollection rows = f.bill.getDynamicObjectCollection("other");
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
		BillFixture f = new BillFixture(1);
		UnitProp unit = f.entryType.addProperty(new UnitProp("unit", unitType));
		f.open();
		f.grid.setRowFmtInfo(unit, null, 0);
		f.grid.setRowFmtInfo(unit, kg(), 0);
		assertEquals(1, f.proxy().calls("setUnitFmtInfo").size());
		assertEquals("kg", f.last("setUnitFmtInfo")[1]);
		assertEquals(2, at(f.last("setUnitFmtInfo")[2], "precision"));
	}

	@Test
	void entryUnitUnderAMaterielGetsRowFormats() {
		BillFixture f = price(new BillFixture(3), "unit");
		UnitProp unit = f.entryType.addProperty(new UnitProp("unit", unitType));
		unit.setMaterielField("mat");
		MaterielProp mat = f.entryType.addProperty(new MaterielProp("mat", matType));
		f.grid.getItems().add(BillFixture.edit(new UnitEdit(), "unit"));
		for (int i = 0; i < 3; i++) {
			f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(i).set("unit", kg());
			f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(i).set("mat", mat(i + 3));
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
		f.grid.setRowFmtInfo(mat, null, 2);
		assertEquals(1, f.proxy().calls("setCustomProperties").size());
		f.view.getFormShowParameter().getFormConfig().setHasBinderMap(true);
		f.grid.setRowFmtInfo(mat, null, 2);
		assertEquals(2, f.proxy().calls("setCustomProperties").size());
		f.grid.setUnitRowFmtInfo(mat, -1);
		System.err.println("SCRATCH -1 " + Arrays.toString(f.last("setCustomProperties")));
		f.grid.setFmtInfo(f.entryType.getProperty("unit"), kg());
		System.err.println("SCRATCH fmt " + f.sent("fmtinfo"));
	}

	@Test
	void dateTimeOfAnOrgSendsItsTimeZone() {
		BillFixture f = new BillFixture(1);
		OrgProp org = f.entryType.addProperty(new OrgProp("org", orgType));
		f.entryType.addProperty(new DateTimeProp("bizdate")).setRelateOrg("org");
		f.grid.getItems().add(BillFixture.edit(new DateTimeEdit(), "bizdate"));
		f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(0).set("org", obj(orgType, "number", "SG", "timezone", "+8"));
		f.open();
		f.grid.setFmtInfo(org, obj(orgType, "number", "NY", "timezone", "-5"));
		assertEquals("-5", at(f.last("setOrgTimeZone")[2], "timezone"));
		f.bind();
		assertEquals("+8", at(f.sent("fmtinfo"), "timezonefmt", "SG", "timezone"));
		f.grid.setFmtInfo(org, obj(orgType, "number", "LA", "timezone", "-8"));
		System.err.println("SCRATCH tz " + f.sent("fmtinfo"));
	}
}
