// Stand-in for the format helpers: client format maps built from currency, unit, materiel and org rows.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.UnitProp;

public class FmtInfoUtils {
    // A materiel row keeps its own unit precisions in this collection, rows {unit, precision}.
    public static final String UNIT_PRECISIONS = "unitprecisions";
    private static volatile boolean applyMaterialPrecision;

    public static boolean applyMaterialPrecision() {
        return applyMaterialPrecision;
    }

    public static void setApplyMaterialPrecision(boolean apply) {
        applyMaterialPrecision = apply;
    }

    public static Map<String, Object> getCurrencyFmt(DynamicObject currency) {
        return fields(currency, "number", "sign", "amtprecision", "priceprecision");
    }

    public static Map<String, Object> getUnitFmt(DynamicObject unit) {
        return fields(unit, "number", "precision");
    }

    public static Map<String, Object> getUnitFmt(UnitProp prop, DynamicObject unit, DynamicObject materiel) {
        Map<String, Object> fmt = getUnitFmt(unit);
        if (unit == null || materiel == null || !materiel.containsProperty(UNIT_PRECISIONS)) {
            return fmt;
        }
        for (DynamicObject row : materiel.getDynamicObjectCollection(UNIT_PRECISIONS)) {
            DynamicObject rowUnit = row.getDynamicObject("unit");
            if (rowUnit != null && Objects.equals(rowUnit.get("number"), unit.get("number"))
                    && row.get("precision") != null) {
                fmt.put("precision", row.get("precision"));
            }
        }
        return fmt;
    }

    public static Map<String, Object> getTimeZone(DynamicObject org) {
        return fields(org, "number", "timezone");
    }

    private static Map<String, Object> fields(DynamicObject row, String... names) {
        Map<String, Object> fmt = new HashMap<>();
        if (row != null) {
            for (String name : names) {
                fmt.put(name, row.get(name));
            }
        }
        return fmt;
    }
}
