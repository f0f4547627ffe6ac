/*
 * Tests that a grid's flex column metadata lists only the flex fields used by the basedata of the
 * rows on the current page. The static setup registers three basedata types and two material
 * records: M1 uses flex property 21, and M2 uses 22 and 23. It also registers flex type 51 with no
 * service and type 52 with the Service class. bill() builds a fixture whose entry rows point at
 * those records, and each test opens and binds it. items() digs the flex field list out of the
 * sent "flexMeta" payload, and ids() reduces that list to a set of dataIndex ids.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.event.GridFlexBindDataEvent;

/** Flex fields in the grid. */
class EntryGridFlexTest {

	private static final BasedataEntityType MAT = type("eg_mat"), USE = type("eg_use"), PLAIN = type("eg_plain");
	private static final DynamicObject M1, M2;

	static {
		MAT.setFlexProperty("flexprops");
		USE.addProperty(new MasterBasedataProp("masterid", MAT));
		// With masterid type 2 and the "masterid" property set, USE records get their flex
		// properties through their master material, as basedataWithoutFlexPropertyUsesItsMasters
		// expects.
		USE.setMasteridType(2);
		USE.setMasteridPropName("masterid");
		M1 = base(MAT, 501, "flexprops", Arrays.asList(21L));
		M2 = base(MAT, 502, "flexprops", Arrays.asList(22L, 23L));
		FlexEntityMetaUtils.register(51, new FlexType(null));
		FlexEntityMetaUtils.register(52, new FlexType(Service.class.getName()));
		// Properties 21 to 23 are registered only under type 51. Their grid ids become "flex__g"
		// plus the id, joining the flex column key and the property's second argument.
		for (long id = 21; id <= 23; id++) {
			FlexEntityMetaUtils.register(51, new FlexProperty(id, "g" + id, "3", null, "G" + id, null));
		}
	}

	/**
	 * The service writes the number of rows in the client page under the event key. Type 52 names
	 * this class, so its afterGridBindData runs on bind, and a two-row bill yields the 2 that the
	 * partial-meta test expects.
	 */
	public static class Service implements IFlexBasedataService {
		@Override
		public void afterGridBindData(GridFlexBindDataEvent e) {
			EntryData page = (EntryData) e.getClientData();
			e.getPartialFlex().getFlexMeta().put(e.getKey(), page.getDataEntitys().length);
		}
	}

	private static BasedataEntityType type(String name) {
		BasedataEntityType type = new BasedataEntityType(name);
		DynamicProperty id = new DynamicProperty("id");
		id.setDbType(Types.BIGINT);
		type.setPrimaryKey(id);
		EntityMetadataCache.register(type);
		return type;
	}

	/**
	 * Saving through BusinessDataReader lets the grid find the record by id later.
	 */
	private static DynamicObject base(BasedataEntityType type, long id, String key, Object value) {
		DynamicObject obj = new DynamicObject(type);
		obj.set("id", id);
		obj.set(key, value);
		BusinessDataReader.save(obj);
		return obj;
	}

	/**
	 * The fixture gets one entry row per element of bases, plus a flex column "flex" tied to the
	 * "material" basedata column. A null element leaves that row's material empty.
	 */
	private static BillFixture bill(boolean mobile, int flexType, BasedataEntityType type, DynamicObject... bases) {
		BillFixture f = new BillFixture(bases.length, 100, mobile);
		f.entryType.addProperty(new BasedataProp("material", type));
		f.entryType.addProperty(new FlexProp("flex", flexType, "material"));
		for (int i = 0; i < bases.length; i++) {
			f.bill.getDynamicObjectCollection(BillFixture.ENTRY).get(i).set("material", bases[i]);
		}
		return f;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(BillFixture f) {
		Map<String, Object> meta = (Map<String, Object>) f.sent("flexMeta").get("flex");
		// Reads the first group under "items" of the "flex" entry and returns that group's field
		// list. Any other payload shape fails with a cast or index exception.
		return (List<Map<String, Object>>) ((Map<String, Object>) ((List<?>) meta.get("items")).get(0)).get("items");
	}

	private static Object ids(BillFixture f) {
		return items(f).stream().map(m -> m.get("id")).collect(Collectors.toSet());
	}

	private static Object set(String... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	@Test
	void flexMetaHoldsWhatThePageRowsBasedataUse() {
		// With two rows per page, page one holds M1 and an empty row, so only g21 appears and the
		// empty row adds nothing. next() moves to the page with M2, and the metadata is resent
		// with g22 and g23 only.
		BillFixture f = bill(false, 51, MAT, M1, null, M2);
		f.paged(2);
		f.open().bind();
		assertEquals(set("flex__g21"), ids(f));
		f.grid.next();
		assertEquals(set("flex__g22", "flex__g23"), ids(f));
	}

	@Test
	void basedataWithoutFlexPropertyUsesItsMasters() {
		// Record 701 has no flex property of its own and takes M2's through masterid. Record 702
		// has no master and contributes nothing.
		BillFixture f = bill(false, 51, USE, base(USE, 701, "masterid", M2), base(USE, 702, "masterid", null)).open().bind();
		assertEquals(set("flex__g22", "flex__g23"), ids(f));
	}

	@Test
	void mobileViewGetsCardFields() {
		BillFixture f = bill(true, 51, MAT, M1).open().bind();
		Map<String, Object> field = items(f).get(0);
		assertEquals("cardfield", field.get("type"));
		assertEquals("G21", field.get("header"));
		assertEquals("flex__g21", field.get("dataIndex"));
	}

	@Test
	void missingFlexPropertyIsReportedAndBindGoesOn() {
		// PLAIN has no flex property, so one error naming the entity is shown, while the bind
		// still completes with an empty field list.
		BillFixture f = bill(false, 51, PLAIN, base(PLAIN, 801, "name", "P")).open().bind();
		assertEquals(1, f.view.getErrorNotifications().size());
		assertTrue(f.view.getErrorNotifications().get(0).contains("eg_plain"));
		assertEquals(set(), ids(f));
	}

	@Test
	void flexEditServiceRunsAndPartialMetaIsSentOnlyWhenAdded() {
		for (int flexType = 51; flexType <= 52; flexType++) {
			BillFixture f = bill(false, flexType, MAT, M1, M2);
			f.grid.getItems().add(BillFixture.edit(new FlexEdit(), "flex"));
			f.open().bind();
			Object[] sent = f.last("setPartialFlexMeta");
			// Type 51 has no service, so no setPartialFlexMeta is sent. For type 52 the service
			// stores 2 under "flex" for the two rows.
			if (flexType == 51) {
				assertNull(sent);
			} else {
				assertEquals(Map.of("flex", 2), sent[1]);
			}
		}
	}
}
