/*
 * Builds, once in a static initializer, everything the formatter tests read. That covers the org,
 * color, material and material-use basedata types and their saved records, the flex properties for
 * flex types 1 and 2, and the "bill" type whose rows hold a material, a use and a flex value.
 * Colors 1001 "Red" and 2002 "Crimson" share number C01 and master 1001 but belong to different
 * orgs, so org-aware lookups can return either one. Crimson also has the name version "Scarlet".
 * MATERIAL lists flex property 12 before 11, which sets the display order whenever the basedata's
 * own order is followed.
 */
package kd.bos.form.field.format;

import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MasterBasedataProp;

/** Basedata, bill type and flex registry shared by the formatter tests; built once. */
final class FlexFixture {
    static final MainEntityType BILL = new MainEntityType("bill");
    /**
     * Flex type 2, bound to the "material" column of the bill.
     */
    static final FlexProp FLEX = new FlexProp("flex", 2, "material");
    static final DynamicObject MATERIAL;
    static final DynamicObject MATERIAL_WITHOUT_FLEX;
    static final DynamicObject USE;
    static final DynamicObject ORG2;

    static {
        BasedataEntityType org = type("bos_org", "name");
        BasedataEntityType color = type("bd_color", "number", "name", "masterid");
        color.addProperty(new MainOrgProp("org", org));
        color.setMasteridPropName("masterid");
        BasedataEntityType material = type("bd_material", "flexprops");
        material.setFlexProperty("flexprops");
        BasedataEntityType use = type("bd_mat_use");
        use.addProperty(new MasterBasedataProp("masterid", material));
        // Masterid type 2 with "masterid" lets a use record reach its material's flex properties.
        use.setMasteridType(2);
        use.setMasteridPropName("masterid");

        DynamicObject org1 = save(org, 1, "name", "HQ");
        ORG2 = save(org, 2, "name", "Branch");
        save(color, 1001, "number", "C01", "name", "Red", "masterid", 1001L, "org", org1);
        save(color, 1002, "number", "C02", "name", "Blue", "masterid", 1002L, "org", org1);
        DynamicObject crimson = save(color, 2002, "number", "C01", "name", "Crimson", "masterid", 1001L, "org", ORG2);
        // Registers the name version "Scarlet" for Crimson, at the date built by date(2020).
        NameVersionService.getInstance().register(crimson, "Scarlet", date(2020));
        MATERIAL = save(material, 500, "flexprops", Arrays.asList(12L, 11L));
        // This record has no flexprops value, so reports and unbatched lists show nothing for it.
        MATERIAL_WITHOUT_FLEX = save(material, 501);
        USE = save(use, 700, "masterid", MATERIAL);
        for (int flexType = 1; flexType <= 2; flexType++) {
            // f1 (id 11) resolves its value against bd_color and shows the color's name under
            // "Color". f2 (id 12) has no basedata and shows the raw value under "Batch".
            FlexEntityMetaUtils.register(flexType, new FlexProperty(11, "f1", "1", "bd_color", "Color", "name"));
            FlexEntityMetaUtils.register(flexType, new FlexProperty(12, "f2", "3", null, "Batch", null));
        }

        BILL.addProperty(new BasedataProp("material", material));
        BILL.addProperty(new BasedataProp("use", use));
        BILL.addProperty(FLEX);
        for (String field : new String[] { "org", "orgid", "date", "bizdate", "abc_date" }) {
            BILL.addProperty(new DynamicProperty(field));
        }
        // "bizdate" is the version date field. "org", "orgid" and "abc_date" are read by the
        // personal and isv tests.
        BILL.setVersionControl("bizdate");
        EntityMetadataCache.register(BILL);
    }

    private static BasedataEntityType type(String name, String... fields) {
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

    private static DynamicObject save(DynamicObjectType type, long id, Object... values) {
        DynamicObject obj = set(new DynamicObject(type), values);
        obj.set("id", id);
        BusinessDataReader.save(obj);
        return obj;
    }

    /**
     * values holds alternating name and value pairs.
     */
    private static DynamicObject set(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    /** A bill row with the basedata under baseKey, the flex value JSON and other fields. */
    static DynamicObject row(String baseKey, DynamicObject base, String json, Object... values) {
        // The flex value is a complex object of the flex property's type, with "value" holding the
        // JSON text. The extra values are applied first, then baseKey and "flex".
        DynamicObject flex = new DynamicObject(FLEX.getDynamicComplexPropertyType());
        flex.set("value", json);
        return set(set(new DynamicObject(BILL), values), baseKey, base, "flex", flex);
    }

    static DynamicObjectCollection page(DynamicObject... rows) {
        return new DynamicObjectCollection(BILL, null, Arrays.asList(rows));
    }

    /**
     * Returns the first day of the given year; GregorianCalendar counts months from 0.
     */
    static Date date(int year) {
        return new GregorianCalendar(year, 0, 1).getTime();
    }
}
