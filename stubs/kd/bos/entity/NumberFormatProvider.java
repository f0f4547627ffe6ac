// Stand-in for the grid's format provider: formats of the currencies, units and orgs a page uses.
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;

public class NumberFormatProvider {
    private final Map<String, Object> colfmt = new HashMap<>();
    private final Map<String, Object> currencyfmt = new HashMap<>();
    private final Map<String, Object> unitfmt = new HashMap<>();
    private final Map<String, Object> timeZoneFmt = new HashMap<>();
    private final Map<Integer, Map<String, Object>> rowFmtInfo = new HashMap<>();

    public NumberFormatProvider(List<FmtField> fields, DynamicObjectCollection rows, DynamicObject bill,
            int rowStartIndex) {
        for (FmtField field : fields) {
            String relate = field.getRelatePropName();
            if (StringUtils.isBlank(relate)) {
                continue;
            }
            DynamicProperty headProp = bill.getDataEntityType().getProperty(relate);
            if (headProp != null) {
                DynamicObject value = bill.getDynamicObject(relate);
                Map<String, Object> fmt = value == null ? null : format(headProp, value);
                if (fmt != null) {
                    colfmt.put(relate, fmt);
                }
                continue;
            }
            DynamicProperty rowProp = rows.getDynamicObjectType().getProperty(relate);
            if (rowProp == null) {
                continue;
            }
            Map<String, Object> target = rowProp instanceof CurrencyProp ? currencyfmt
                    : rowProp instanceof UnitProp ? unitfmt : rowProp instanceof OrgProp ? timeZoneFmt : null;
            String materielKey = rowProp instanceof UnitProp ? ((UnitProp) rowProp).getMaterielField() : null;
            for (int i = 0; target != null && i < rows.size(); i++) {
                DynamicObject value = rows.get(i).getDynamicObject(relate);
                if (value == null) {
                    continue;
                }
                String number = value.getString("number");
                target.put(number, format(rowProp, value));
                if (StringUtils.isNotBlank(materielKey)) {
                    // The materiel comes from the row, or from the bill when the row has no such field.
                    DynamicObject owner = rows.get(i).containsProperty(materielKey) ? rows.get(i) : bill;
                    rowFmtInfo.computeIfAbsent(rowStartIndex + i, k -> new HashMap<>()).put(number,
                            FmtInfoUtils.getUnitFmt((UnitProp) rowProp, value, owner.getDynamicObject(materielKey)));
                }
            }
        }
    }

    private static Map<String, Object> format(DynamicProperty prop, DynamicObject value) {
        if (prop instanceof CurrencyProp) {
            return FmtInfoUtils.getCurrencyFmt(value);
        } else if (prop instanceof UnitProp) {
            return FmtInfoUtils.getUnitFmt(value);
        }
        return prop instanceof OrgProp ? FmtInfoUtils.getTimeZone(value) : null;
    }

    public Map<String, Object> getColfmt() {
        return colfmt;
    }

    public Map<String, Object> getCurrencyfmt() {
        return currencyfmt;
    }

    public Map<String, Object> getUnitfmt() {
        return unitfmt;
    }

    public Map<String, Object> getTimeZoneFmt() {
        return timeZoneFmt;
    }

    public Map<Integer, Map<String, Object>> getRowFmtInfo() {
        return rowFmtInfo;
    }
}
