/*
 * Turns the flex-field values stored on rows into display entries for list columns and reports. A
 * flex value is a serialized map of flex field key to raw value. Each field is resolved to a
 * property definition and then to a text or basedata display. The list path (getListDisplayValue)
 * resolves the flex entity type of each basedata record. It does this per row, or through a
 * one-time batch preload of the current page in getBaseFlexEntityTypes(), which fills
 * baseKeyMapFlexProperties and baseDataCache. The report paths build their property lists from
 * flexKeyPropertyMap and flexIdPropertyMap. Both paths end in getFlexClientValueMap, which reads
 * basedata from baseDataCache or loadBasedata. It picks one record by main org and by name
 * version, and builds a k/v/alias map. The caches are instance fields, so one formatter keeps them
 * across calls.
 */
package kd.bos.form.field.format;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.flex.FlexService;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.isv.ISVService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class FlexValueFormatter {
    /**
     * Passed as the property name to getBasedataPropFlexEntityType in the page preload and in the
     * batch fallback of getBaseFlexEntityType; the instance built by getReportDisplayValue leaves
     * it null.
     */
    String propKey;

    /**
     * Source of page data, columns, page size, key fields and entity id; when null (no-arg
     * constructor or getReportDisplayValue), getMainOrgByContext and getBaseDataValueByOrg take
     * their report branches instead.
     */
    FieldFormatContext formatContext;
    /**
     * Built once by getBaseFlexEntityTypes() and then returned unchanged, so every later lookup on
     * this formatter reuses the preload of the first page it saw; keyed by basedata property key.
     */
    Map<String, BaseFlexEntityTypeCollection> baseKeyMapFlexProperties;
    /**
     * Report lookup from flex field key to flex property, filled only while empty, so it holds the
     * properties of the flex type id seen on the first getDisplayValueForReport call.
     */
    private Map<String, FlexProperty> flexKeyPropertyMap = new HashMap<>();
    /**
     * Same properties as flexKeyPropertyMap keyed by property id, filled in the same loop, used
     * when the flex type id is not 2.
     */
    private Map<Long,FlexProperty> flexIdPropertyMap = new HashMap<>();
    /**
     * Flex field key to (basedata key to candidate records); the page preload fills it in bulk and
     * report calls add single misses, so getFlexClientValueMap can skip a load per cell.
     */
    Map<String, Map<Object, List<DynamicObject>>> baseDataCache = new HashMap<>();
    /**
     * Optional ORM set through setOrm; when unset, getOrm builds a new one on every call.
     */
    private ORM orm;

    protected void setOrm(ORM orm) {
        this.orm = orm;
    }

    protected ORM getOrm(){
        if(orm == null){
            return ORM.create();
        }
        return orm;
    }

    /**
     * Joins a property display name and its value, e.g. display name "Color" and value "Red" give
     * "Color:Red".
     */
    private final static String FORMAT = "%s:%s";

    /**
     * Name of the row field that holds the main org when no formatContext is present; getMainOrgId
     * reads currentRow by this name.
     */
    private String reportOrgIdField;
    /**
     * Org id used directly as the main org; getMainOrgId prefers it over any field lookup.
     */
    private Object reportCurrentOrgId;

    public String getReportOrgIdField() {
        return reportOrgIdField;
    }

    public void setReportOrgIdField(String reportOrgIdField) {
        this.reportOrgIdField = reportOrgIdField;
    }

    public Object getReportCurrentOrgId() {
        return reportCurrentOrgId;
    }

    public void setReportCurrentOrgId(Object reportCurrentOrgId) {
        this.reportCurrentOrgId = reportCurrentOrgId;
    }

    public FlexValueFormatter(FieldFormatContext formatContext, String propKey) {
        this.propKey = propKey;
        this.formatContext = formatContext;
    }

    public FlexValueFormatter() {
    }

    /**
     * Returns "" when the flex prop, the flex value, the base property or the basedata value is
     * missing, and also when no value map can be parsed; otherwise returns the list built by
     * getReportFlexDisplayValue.
     */
    public Object getDisplayValueForReport(DynamicObject v, FlexProp flexProp, String basePropKey) {
        if(flexProp == null){
            return "";
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }
        DynamicProperty dynamicProp = v.getDynamicObjectType().getProperty(basePropKey);
        if (dynamicProp == null) {
            return "";
        }
        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return "";
        }
        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);
        if(flexValMap == null){
            return "";
        }
        // Loaded only once per formatter from this call's flex type id; later calls with another
        // flex type still see these entries.
        if(flexKeyPropertyMap.isEmpty()){
            List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
            for(FlexProperty fp: flexProperties){
                flexKeyPropertyMap.put(fp.getFlexField(), fp);
                flexIdPropertyMap.put(fp.getId(),fp);
            }
        }
        List<FlexProperty> flexPropertyList = null;
        //弹性类型为2时按值中的弹性域字段取属性，否则按基础资料使用的弹性属性取
        if(flexProp.getFlexTypeId() == 2) {
            flexPropertyList = new ArrayList<>(flexValMap.size());
            for(String flexField : flexValMap.keySet()){
                FlexProperty flexProperty = flexKeyPropertyMap.get(flexField);
                if(flexProperty == null){
                    throw new KDException(BosErrorCode.nullError,
                            String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s不存在！", "FlexValueFormatter_0",
                                            "bos-form-metadata"), flexField));
                }
                flexPropertyList.add(flexProperty);
            }
        }else{
            // Otherwise the property ids are those FlexService reports for the basedata record (or
            // its master), each mapped through flexIdPropertyMap; an id missing there raises
            // KDException with the id in the message.
            List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseVal);
            flexPropertyList = new ArrayList<>(flexPropertyIds.size());
            for(Long id : flexPropertyIds){
                //按id从缓存中取弹性域属性
                FlexProperty flexProperty = flexIdPropertyMap.get(id);
                if(flexProperty == null){
                    throw new KDException(BosErrorCode.nullError,
                            String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s不存在！", "FlexValueFormatter_0",
                                    "bos-form-metadata"), id));
                }
                flexPropertyList.add(flexProperty);
            }
        }
        return getReportFlexDisplayValue(v, flexProp, flexValMap, flexPropertyList);
    }

    /**
     * Builds one property per flex property under the flex prop's name, then keeps only the
     * non-empty aliases of basedata, assistant and text properties, in list order; report mode
     * (true) makes basedata misses go into baseDataCache.
     */
    private List<Object> getReportFlexDisplayValue(DynamicObject v, FlexProp flexProp,
        Map<String, String> flexValMap,
        List<FlexProperty> flexPropertyList) {
        List<Object> arr = new ArrayList<>();
        for (FlexProperty propertyObject : flexPropertyList) {
            DynamicProperty dp = FlexEntityMetaUtils.createProperty(flexProp.getName(), propertyObject);
            String valueType = propertyObject.getValueType();
            // For value types "1" and "2" the property is handled as basedata, and its display
            // prop is taken from the flex property's display style before its alias is formatted.
            if ("1".equals(valueType) || "2".equals(valueType)) {
                FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();
                ((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());
            }
            if (dp instanceof BasedataProp || dp instanceof AssistantProp || dp instanceof TextProp) {
                Object value = getFlexClientValueMap(v, dp, flexValMap, true).get("alias");
                if(!ObjectUtils.isEmpty(value)){
                    arr.add(value);
                }
            }
        }
        return arr;
    }

    /**
     * 查询报表数据时，获取弹性属性展示值
     *
     * @param v          provide metadata to get value
     * @param flexProp   provide flexTypeId to get value
     * @param basePropKey basedataProp to get value
     * @return Object display value for report query
     */
    @Deprecated
    public static Object getReportDisplayValue(DynamicObject v, FlexProp flexProp, String basePropKey) {
        // Static variant: it resolves the flex entity type for each call and uses a fresh
        // formatter, so no property or basedata cache survives between calls.
        if(flexProp == null){
            return "";
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }
        DynamicProperty dynamicProp = v.getDynamicObjectType().getProperty(basePropKey);
        if (dynamicProp == null) {
            return "";
        }
        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        // With no basedata value, display falls back to FlexValueFormatUtils, unlike the instance
        // methods, which return "".
        if (baseVal == null) {
            //basedata为空时，直接复用主数据获取展示值的方式
            return FlexValueFormatUtils.getReportDisplayValue(v, flexProp);
        }

        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseVal);

        // The flex entity type is derived from the row entity name, the flex prop name, the flex
        // type id and the property ids the basedata uses; a null result becomes
        // MainEntityType.Empty so the property loop below runs over its properties.
        MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(v.getDataEntityType().getName(), flexProp.getName(),
                flexProp.getFlexTypeId(), flexPropertyIds);
        if (met == null) {
            met = MainEntityType.Empty;
        }
        List<?> orderProperties;
        // A FlexEntityType supplies properties in its defined display order; any other type falls
        // back to its plain property list.
        if (met instanceof FlexEntityType) {
            orderProperties = ((FlexEntityType) met).getOrderProperties();
        } else {
            orderProperties = met.getProperties();
        }
        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);
        List<Object> arr = new ArrayList<>();
        // Built with null context and no report org settings, so getMainOrgId yields null and the
        // first loaded record is used, and the default date field drives name versioning; passing
        // false keeps it from caching misses.
        FlexValueFormatter fv = new FlexValueFormatter(null, null);
        for (Object orderProperty : orderProperties) {
            IDataEntityProperty flexObjectProp = (IDataEntityProperty) orderProperty;
            if (flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp
                    || flexObjectProp instanceof TextProp){
                Object value = fv.getFlexClientValueMap(v, flexObjectProp, flexValMap , false).get("alias");
                if(!ObjectUtils.isEmpty(value)){
                    arr.add(value);
                }
            }
        }

        return arr;
    }

    /**
     * Returns one k/v/alias map per basedata, assistant or text property, including entries whose
     * value and alias are "", so the list keeps every flex column in order; early exits return "".
     */
    public Object getListDisplayValue(DynamicObject v, FlexProp flexProp, String basePropKey) {
        if(flexProp == null){
            return "";
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }
        DynamicProperty dynamicProp = v.getDynamicObjectType().getProperty(basePropKey);
        if (dynamicProp == null) {
            return "";
        }
        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return "";
        }

        // Never null here: both paths of getBaseFlexEntityType substitute MainEntityType.Empty.
        MainEntityType met = getBaseFlexEntityType(basePropKey, baseVal.getPkValue(), flexProp, v);
        List<?> orderProperties;
        if (met instanceof FlexEntityType) {
            orderProperties = ((FlexEntityType) met).getOrderProperties();
        } else {
            orderProperties = met.getProperties();
        }
        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);
        List<Object> arr = new ArrayList<>();
        for (Object orderProperty : orderProperties) {
            IDataEntityProperty flexObjectProp = (IDataEntityProperty) orderProperty;
            if (flexObjectProp instanceof BasedataProp || flexObjectProp instanceof AssistantProp
                    || flexObjectProp instanceof TextProp){
                arr.add(getFlexClientValueMap(v, flexObjectProp, flexValMap, false));
            }
        }
        return arr;
    }

    /**
     * 查找获取Basedata属性指向Basedata的弹性属性的元数据
     */
    private MainEntityType getBaseFlexEntityType(String basePropKey, Object baseValPkId, FlexProp flexProp, DynamicObject v) {
        MainEntityType met = null;
        // Chooses between resolving this one row now and using the per-page preload built by
        // getBaseFlexEntityTypes().
        boolean isFlexListBatchLoad = FlexEntityMetaUtils.isFlexListBatchLoad();

        // Per-row path: the property ids come from the row's basedata record (or its master) and
        // the type is built under the row entity name and flex prop name.
        if(!isFlexListBatchLoad){
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);
            met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(v.getDataEntityType().getName(), flexProp.getName(),
                flexProp.getFlexTypeId(), flexPropertyIds);
            return met == null ? MainEntityType.Empty : met;
        }

        // Batch path: the first call preloads the whole page; later calls only read the prepared
        // map by basedata key and pk.
        Map<String, BaseFlexEntityTypeCollection> flexEntityTypeColls = getBaseFlexEntityTypes();
        BaseFlexEntityType baseFlexEntityType = flexEntityTypeColls.get(basePropKey).getBaseFlexEntityType(baseValPkId);
        // A pk missing from the preload can be a row past the preloaded range or a record whose
        // types were stored under its master's pk.
        if (baseFlexEntityType == null) {
            BasedataEntityType relateBDType = (BasedataEntityType) flexEntityTypeColls.get(basePropKey).getBaseProp()
                    .getComplexType();
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            // When the basedata type has no flex property and master id type 2, the preload stored
            // types under the master's pk, so the lookup is retried with it.
            if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = (BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName());
                DynamicObject baseObj = (DynamicObject) masterProp.getValueFast(relateBaseData);
                if (baseObj != null) {
                    baseFlexEntityType = flexEntityTypeColls.get(basePropKey).getBaseFlexEntityType(baseObj.getPkValue());
                }
            }
            // Still missing: build the type for this row alone from its used flex properties,
            // under propKey with an empty entity name, without adding it to the preload.
            if (baseFlexEntityType == null) {
                List<Long> baseFlexProperties = getBasedataUsedFlexProperties(relateBaseData);
                met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey, flexProp.getFlexTypeId(),
                        baseFlexProperties);
                if (met == null) {
                    met = MainEntityType.Empty;
                }
                return met;
            }
        }
        return baseFlexEntityType.getFlexEntityType();
    }

    /**
     * Returns the flex property ids a basedata record uses, or an empty list for null,
     * non-basedata or master-less records. With a blank flex property key and master id type 2,
     * the lookup switches to the master: the master entity id, the master's flex property key and
     * the master's pk.
     */
    private static List<Long> getBasedataUsedFlexProperties(DynamicObject relateBaseData) {
        if (relateBaseData == null || !(relateBaseData.getDataEntityType() instanceof BasedataEntityType)) {
            return new ArrayList<>();
        }
        BasedataEntityType relateBDType = (BasedataEntityType) relateBaseData.getDataEntityType();
        String relateBDEntityNumber = relateBDType.getName();
        Object relateBDPKValue = relateBaseData.getPkValue();
        String relateBDFlexPropertyKey = relateBDType.getFlexProperty();

        if (StringUtils.isBlank(relateBDType.getFlexProperty())) {
            if (relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = (BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName());
                relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
                relateBDEntityNumber = masterProp.getBaseEntityId();
                DynamicObject masterObj = (DynamicObject) masterProp.getValue(relateBaseData);
                if (masterObj == null) {
                    return new ArrayList<>();
                }
                relateBDPKValue = masterObj.getPkValue();
            }
        }
        return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue,
                relateBDFlexPropertyKey);
    }

    /**
     * 查找获取Basedata属性指向Basedata的弹性属性的元数据
     */
    private Map<String, BaseFlexEntityTypeCollection> getBaseFlexEntityTypes() {
        // Returns the cached collection once built; the preload below runs at most once per
        // formatter.
        if (baseKeyMapFlexProperties != null) {
            return baseKeyMapFlexProperties;
        }
        // Reads rows by index, at most perPageSize of them.
        int preLoadFlexEntityTypeSize = Math.min(formatContext.getPerPageSize(), formatContext.getPageData().size());
        // Rows are read from the page data in index order up to the limit computed above.
        DynamicObjectCollection dataEntities = formatContext.getPageData();

        Map<String, BaseFlexEntityTypeCollection> flexEntityTypeColls = new HashMap<>();
        // Only flex columns whose base property exists on the page type take part; columns sharing
        // a base key share one collection, and the last such column sets its flex prop.
        for (AbstractColumnDesc desc : formatContext.getCols()) {
            if (desc instanceof FlexColumnDesc) {
                String basePropKey = ((FlexColumnDesc) desc).getBasePropKey();
                DynamicProperty dynamicProp = dataEntities.getDynamicObjectType().getProperty(basePropKey);
                if (dynamicProp == null) {
                    continue;
                }
                BaseFlexEntityTypeCollection baseFlexEntityTypeColl = flexEntityTypeColls.get(basePropKey);
                if (baseFlexEntityTypeColl == null) {
                    baseFlexEntityTypeColl = new BaseFlexEntityTypeCollection();
                    flexEntityTypeColls.put(basePropKey, baseFlexEntityTypeColl);
                }
                baseFlexEntityTypeColl.setBaseProp((BasedataProp) dynamicProp);
                baseFlexEntityTypeColl.setFlexProp((FlexProp) ((FlexColumnDesc) desc).getFieldProp());
            }
        }
        // basedata id size is preLoadFlexEntityTypeSize * flexProps size
        Map<String, Set<Object>> flexFieldValueMap = new HashMap<>();
        Map<String, Set<Object>> basePropPKIds = new HashMap<>();
        //预先收集要基础资料id
        for (int i = 0; i < preLoadFlexEntityTypeSize; i++) {
            DynamicObject dr = dataEntities.get(i);
            for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
                BasedataEntityType relateBDType = (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp()
                        .getComplexType();
                String basePropName = relateBDType.getName();
                DynamicObject baseObj = (DynamicObject) baseFlexEntityTypeColl.getBaseProp().getValueFast(dr);
                if (baseObj == null) {
                    continue;
                }
                //未配置弹性属性且masterid类型为2时，改用主资料
                if (StringUtils.isBlank(relateBDType.getFlexProperty())) {
                    if (relateBDType.getMasteridType() == 2) {
                        BasedataProp masterProp = (BasedataProp) relateBDType
                                .getProperty(relateBDType.getMasteridPropName());
                        basePropName = masterProp.getBaseEntityId();
                        baseObj = (DynamicObject) masterProp.getValueFast(baseObj);
                    }
                }


                Set<Object> basePKIds = basePropPKIds.get(basePropName);
                if (basePKIds == null) {
                    basePKIds = new HashSet<>();
                    basePropPKIds.put(basePropName, basePKIds);
                }
                if (baseObj != null) {
                    Object pkId = baseObj.getPkValue();
                    basePKIds.add(pkId);
                    Object flexValue = baseFlexEntityTypeColl.getFlexProp().getValueFast(dr);
                    // The stored flex value is parsed and each raw value is collected under its
                    // flex field key across all rows, e.g. rows {f1=7} and {f1=9} give f1 -> {7,
                    // 9}; these sets drive the basedata preload below.
                    if (flexValue instanceof DynamicObject && ((DynamicObject) flexValue).get("value") != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> flexMap = (Map<String, String>) SerializationUtils
                                .fromJsonString(((DynamicObject) flexValue).get("value").toString(), Map.class);
                        for (Map.Entry<String, String> entry : flexMap.entrySet()) {
                            String flexField = entry.getKey();
                            Set<Object> flexVals = flexFieldValueMap.get(flexField);
                            if (flexVals == null) {
                                flexVals = new HashSet<>();
                                flexFieldValueMap.put(flexField, flexVals);
                            }
                            flexVals.add(entry.getValue());
                        }
                    }
                }
            }
        }

        //获取所有基础资料弹性属性
        Map<String, Object> mulBaseFlexProperties = new HashMap<>(16);
        // One FlexService call per entity name returns, for each pk, the flex property ids it
        // uses.
        for (Map.Entry<String, Set<Object>> flexPropertiesEntry : basePropPKIds.entrySet()) {
            Map<Object, List<Long>> baseFlexProperties =
                    FlexService.getFlexProperties(flexPropertiesEntry.getKey(), flexPropertiesEntry.getValue().toArray());
            mulBaseFlexProperties.put(flexPropertiesEntry.getKey(), baseFlexProperties);
        }

        for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
            BasedataEntityType relateBDType = (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp()
                    .getComplexType();
            String baseEntityName = relateBDType.getName();
            // The entity name is recomputed the same way as during collection, so the lookup hits
            // the entry built for the master entity where applicable.
            if (StringUtils.isBlank(relateBDType.getFlexProperty())) {
                if (relateBDType.getMasteridType() == 2) {
                    BasedataProp masterProp = (BasedataProp) relateBDType
                            .getProperty(relateBDType.getMasteridPropName());
                    baseEntityName = masterProp.getBaseEntityId();
                }
            }
            //当前页没有收集到该基础资料的id时跳过
            Map<Object, List<Long>> baseFlexProperties = (Map) mulBaseFlexProperties.get(baseEntityName);
            if (baseFlexProperties == null) {
                continue;
            }
            for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
                Object basePkId = entry.getKey();
                int flexTypeId = baseFlexEntityTypeColl.getFlexProp().getFlexTypeId();
                MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey, flexTypeId,
                        entry.getValue());
                if (met == null) {
                    met = MainEntityType.Empty;
                }
                BaseFlexEntityType baseFlexEntityType = new BaseFlexEntityType();
                baseFlexEntityType.setFlexEntityType(met);
                baseFlexEntityType.setFlexProperties(entry.getValue());
                baseFlexEntityTypeColl.addBaseFlexEntityType(basePkId, baseFlexEntityType);
            }
        }

        // Assigned before basedata loading, so the entity types stay cached even if a basedata
        // load below fails.
        baseKeyMapFlexProperties = flexEntityTypeColls;

        //查询所有弹性域中包含基础资料的字段
        for (Map.Entry<String, Set<Object>> entry : flexFieldValueMap.entrySet()) {
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(entry.getKey());
            if (!"1".equals(fp.getValueType()) && !"2".equals(fp.getValueType())) {
                continue;
            }
            BasedataProp bp = (BasedataProp) FlexEntityMetaUtils.createProperty(entry.getKey(), fp);
            DynamicObjectType baseDataType = (DynamicObjectType) bp.getComplexType();
            Map<Object, List<DynamicObject>> map = baseDataCache.computeIfAbsent(entry.getKey(), k -> new HashMap<>());
            map.putAll(loadBasedata((BasedataEntityType) baseDataType, entry.getValue().toArray()));
        }

        return baseKeyMapFlexProperties;
    }

    /**
     * Returns candidate records keyed by the given ids. When the JVM system property
     * flex.personal.enable is true and a main org setting exists, the ids are treated as master
     * ids. Every record whose master id matches is loaded and grouped by master id, so one key can
     * map to several org-specific records. Otherwise the ids are treated as pks and each maps to a
     * one-element list.
     */
    protected Map<Object, List<DynamicObject>> loadBasedata(BasedataEntityType type, Object[] masterIds) {
        if(Boolean.getBoolean("flex.personal.enable") && !StringUtils.isEmpty(getMainOrgByContext())) {
            // Selects only record ids through the ORM, then loads full records through
            // loadFromCache.
            QFilter[] filters = {new QFilter(type.getMasteridPropName(), "in", masterIds)};
            List<Object> idList = new ArrayList<>(10);

            try(DataSet ds = getOrm().queryDataSet("FLEX_BASEDATA_LOADER", type.getName(), "id", filters, null, -1,
                    WithEntityEntryDistinctable.get())){

                ds.forEach(r -> idList.add(r.get(0)));
            }

            Map<Object, DynamicObject> datas = loadFromCache(idList.toArray(), type, Boolean.TRUE);
            Map<Object, List<DynamicObject>> map = new HashMap<>(datas.size());

            if (!datas.isEmpty()) {
                for (DynamicObject data : datas.values()) {
                    // Groups loaded records by their master id value, the same key callers later
                    // look up with.
                    map.computeIfAbsent(data.get(type.getMasteridPropName()), k -> new ArrayList<>(1)).add(data);
                }
            }
            return map;
        }

        // Keys come from the loader's returned map, so ids that load nothing are absent and a
        // later get yields null.
        Map<Object, DynamicObject> datas = loadFromCache(masterIds, type, Boolean.TRUE);
        Map<Object, List<DynamicObject>> map = new HashMap<>(datas.size());
        for (Map.Entry<Object, DynamicObject> data : datas.entrySet()) {
            List<DynamicObject> list = new ArrayList<>(1);
            list.add(data.getValue());
            map.put(data.getKey(), list);
        }
        return map;
    }

    /**
     * Loads records with reference data through BusinessDataReader's cache; overriding it changes
     * where both loadBasedata branches get their records.
     */
    protected Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType dt, boolean loadReferenceData) {
        return BusinessDataReader.loadFromCache(pkArray,
                dt, loadReferenceData);
    }

    /**
     * basedata property key : basedata inner flexEntityType
     * one prop must contains one flexProp
     *
     */
    static class BaseFlexEntityTypeCollection {
        /**
         * Basedata property of the column group; its complex type is cast to BasedataEntityType
         * wherever the group is read.
         */
        BasedataProp baseProp;
        /**
         * Flex prop whose stored value and flex type id the preload reads for every row.
         */
        FlexProp flexProp;

        /**
         * Basedata pk (or master pk) to its prepared flex entity type; get returns null for pks
         * outside the preload.
         */
        Map<Object, BaseFlexEntityType> baseFlexEntityTypeMap = new ConcurrentHashMap<>();

        public BasedataProp getBaseProp() {
            return baseProp;
        }

        public FlexProp getFlexProp() {
            return flexProp;
        }

        public void setBaseProp(BasedataProp baseProp) {
            this.baseProp = baseProp;
        }

        public void setFlexProp(FlexProp flexProp) {
            this.flexProp = flexProp;
        }

        public BaseFlexEntityTypeCollection() {
        }

        public BaseFlexEntityType getBaseFlexEntityType(Object basePkId) {
            return baseFlexEntityTypeMap.get(basePkId);
        }

        public void addBaseFlexEntityType(Object basePkId, BaseFlexEntityType baseFlexEntityType) {
            baseFlexEntityTypeMap.put(basePkId, baseFlexEntityType);
        }
    }

    /**
     * basedata inner flex entity type
     *
     */
    static class BaseFlexEntityType {
        /**
         * Flex property ids the basedata record uses, as returned by FlexService.
         */
        List<Long> flexProperties = new ArrayList<>();
        /**
         * Flex entity type built from those ids, MainEntityType.Empty when none could be built.
         */
        MainEntityType flexEntityType;

        public List<Long> getFlexProperties() {
            return flexProperties;
        }

        public void setFlexProperties(List<Long> flexProperties) {
            this.flexProperties = flexProperties;
        }

        public MainEntityType getFlexEntityType() {
            return flexEntityType;
        }

        public void setFlexEntityType(MainEntityType flexEntityType) {
            this.flexEntityType = flexEntityType;
        }
    }

    /**
     * Reads the flex prop's "value" property from the row's flex object and parses it as a JSON
     * map, e.g. "{\"f1\":\"100\"}" gives f1 -> "100"; returns null when there is no flex object or
     * no stored value.
     */
    private static Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
        DynamicObject flexObject = (DynamicObject) flexProp.getValue(dataEntity);
        IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");
        Object flexValue = null;
        if (flexObject != null) {
            flexValue = valueProp.getValue(flexObject);
        }
        if (flexValue != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> valueMap = (Map<String, String>) SerializationUtils
                    .fromJsonString(flexValue.toString(), Map.class);
            return valueMap;
        }
        return null;
    }


    /**
     * With a context, returns the "mainOrgId" key field (a row field name) or null. Without one,
     * returns reportOrgIdField, else a non-empty marker when reportCurrentOrgId is set. That
     * marker only serves non-empty checks such as the one in loadBasedata, because getMainOrgId
     * reads reportCurrentOrgId before it ever asks for a field name.
     */
    private String getMainOrgByContext() {
        if(formatContext != null ) {
            if (formatContext.getKeyFields() != null) {
                return (String) formatContext.getKeyFields().get("mainOrgId");
            }
        }else{
            if(!StringUtils.isEmpty(getReportOrgIdField())){
                return getReportOrgIdField();
            }else if(getReportCurrentOrgId() != null){
                return "exists";
            }
        }

        return null;
    }

    /**
     * 有可能查出多个基础资料，根据主组织取具体的哪个一个
     */
    protected Object getBaseDataValueByOrg(List<DynamicObject> baseDataValueList, DynamicObject currentRow) {
        // Null or empty candidates give null, which is then passed on to getBindingBasedataValue.
        if(baseDataValueList == null || baseDataValueList.isEmpty()){
            return null;
        }
        // Defaults to the first candidate; it is replaced only when a candidate's main org pk
        // equals the row's main org id.
        DynamicObject returnData = baseDataValueList.get(0);
        Object mainOrgId = getMainOrgId(currentRow);
        if(mainOrgId != null) {
            BasedataEntityType dataEntityType = (BasedataEntityType) baseDataValueList.get(0).getDataEntityType();
            MainOrgProp mainOrgProperty = dataEntityType.getMainOrgProperty();

            // Types without a main org property keep the first candidate even when a main org id
            // is known.
            if(mainOrgProperty != null) {
                for(DynamicObject baseDataValue : baseDataValueList) {
                    Object value = mainOrgProperty.getValue(baseDataValue);
                    if(value instanceof DynamicObject) {
                        DynamicObject mainOrg = (DynamicObject)value;
                        if(mainOrgId.equals(mainOrg.getPkValue())) {
                            returnData = baseDataValue;
                            break;
                        }
                    }
                }
            }
        }
        //多版本控制
        String dateField = "";
        // With a context, the date field is the version control field of the context entity;
        // without one, it is the default date field derived from the ISV id.
        if(formatContext != null) {
            String entityId = formatContext.getEntityId();
            if (StringUtils.isNotBlank(entityId)) {
                dateField = getVersionControlField(entityId);
            }
        }else {
            dateField = getDefaultDateField();
        }

        // Name versioning applies only when the row has that field and its value is a Date; the
        // chosen record is then replaced by its version for that date.
        if(StringUtils.isNotBlank(dateField) && currentRow.containsProperty(dateField)) {
            Object dateData = currentRow.get(dateField);
            if(dateData instanceof Date) {
                returnData =  NameVersionService.getInstance().getNameVersionData(returnData, (Date)dateData);
            }
        }

        return returnData;
    }

    /**
     * Returns the entity's version control field name, or "" when the id or that setting is blank.
     */
    private String getVersionControlField(String entityId) {
        if (StringUtils.isNotBlank(entityId)) {
            MainEntityType billDataEntityType = EntityMetadataCache.getDataEntityType(entityId);
            if (StringUtils.isNotBlank(billDataEntityType.getVersionControl())) {
                return billDataEntityType.getVersionControl();
            }
        }
        return "";
    }

    private String getDefaultDateField() {
        // A non-blank ISV id other than the one compared here gives "<id>_date", e.g. "abc" gives
        // "abc_date"; any other id gives "date".
        String isvId = ISVService.getISVInfo().getId();
        if(StringUtils.isNotBlank(isvId) && !isvId.equals("kingdee")) {
            return isvId + "_date";
        } else {
            return "date";
        }
    }

    /**
     * Priority: reportCurrentOrgId as is; otherwise the row value of the field named by
     * getMainOrgByContext, reduced to its "id" when it is a DynamicObject; otherwise null.
     */
    private Object getMainOrgId(DynamicObject currentRow) {
        Object mainOrgId = null;
        if(getReportCurrentOrgId() != null){
            mainOrgId = getReportCurrentOrgId();
        }else {
            String mainOrgIdField = getMainOrgByContext();
            if (!StringUtils.isEmpty(mainOrgIdField)) {
                mainOrgId = currentRow.get(mainOrgIdField);
                if (mainOrgId instanceof DynamicObject) {
                    mainOrgId = ((DynamicObject) mainOrgId).get("id");
                }
            }
        }
        return mainOrgId;
    }

    /**
     * get client flex property map in a row data
     */
    private Map<String, Object> getFlexClientValueMap(DynamicObject currentRow, IDataEntityProperty flexObjectProp, Map<String, String> valueMap, boolean isFromReport) {
        // Short keys of the map returned to the client: property name, raw or resolved value, and
        // formatted alias.
        String keyShort = "k", valueShort = "v", aliasShort = "alias";
        Map<String, Object> flexValueMap = new HashMap<>();
        // A missing value map still yields an entry with the property name and empty value and
        // alias, so list columns stay aligned.
        if (valueMap == null) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
            return flexValueMap;
        }
        // Property names have the form "<flex prop>__<flex field>", e.g. "myflex__f1" is looked up
        // as "f1" in the value map.
        String[] keys = flexObjectProp.getName().split("__");
        Object value = valueMap.get(keys[1]);
        if (value == null) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
            return flexValueMap;
        }
        if (flexObjectProp instanceof BasedataProp) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            Object baseValue = value;
            BasedataProp baseProp = (BasedataProp) flexObjectProp;
            DynamicObjectType flexDataType = (DynamicObjectType) baseProp.getComplexType();

            // Stored values are strings; for BIGINT primary keys they are parsed, e.g. "100"
            // becomes 100L, so the lookup uses the pk type.
            int dbType = flexDataType.getPrimaryKey().getDbType();
            if (dbType == Types.BIGINT) {
                baseValue = Long.parseLong(String.valueOf(baseValue));
            }
            //查询基础资料本身
            List<DynamicObject> baseDataObjectValueList = null;
            // Cache hits come from the page preload or from earlier report calls for the same flex
            // field.
            if (baseDataCache.get(keys[1]) != null) {
                baseDataObjectValueList = baseDataCache.get(keys[1]).get(baseValue);
            }
            //缓存中没有时单独加载
            if (baseDataObjectValueList == null) {
                // On a miss the single value is loaded; only report calls store the result, so
                // list calls load again on each later miss.
                Map<Object, List<DynamicObject>> map = loadBasedata((BasedataEntityType) flexDataType,
                    new Object[]{baseValue});
                    baseDataObjectValueList = map.get(baseValue);
                    if (FlexEntityMetaUtils.isOutLog()) {
                        FlexEntityMetaUtils.outLog("FlexValueFormatter", "", String
                            .format("flex base %s:%s(%s) cache not find.", flexObjectProp.getName(), keys[1],
                                baseValue.toString()));
                    }
                if (isFromReport) {
                    if (!baseDataCache.containsKey(keys[1])) {
                        baseDataCache.put(keys[1], new HashMap<>(16));
                    }
                    baseDataCache.get(keys[1]).put(baseValue, baseDataObjectValueList);
                }
            }
            // The binding value array is read by position: index 0 for number, 1 for name, 3 for
            // longNumber and 4 for fullName, as chosen below.
            String displayProperty = baseProp.getDisplayProp();
            Object[] arrValue = (Object[]) baseProp
                .getBindingBasedataValue(getBaseDataValueByOrg(baseDataObjectValueList, currentRow), displayProperty);
            // The value becomes "" when every array entry is null or blank, otherwise the whole
            // array is sent.
            boolean valIsNull = true;
            for (Object v : arrValue) {
                if (v != null && StringUtils.isNotBlank(v.toString())) {
                    valIsNull = false;
                    break;
                }
            }
                if (valIsNull) {
                    flexValueMap.put(valueShort, "");
                } else {
                    flexValueMap.put(valueShort, arrValue);
                }

            String alias = "";
            // An alias is built only when the number or name entry is non-blank, e.g. display prop
            // "name" with name "Steel" gives "<display name>:Steel"; unlisted display props show
            // "number,name".
            if ((arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString()))
                || (arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString()))) {
                String displayProp = baseProp.getDisplayProp();
                Object displayVal;
                if (displayProp.equals("number")) {
                    displayVal = arrValue[0];
                } else if (displayProp.equals("name")) {
                    displayVal = arrValue[1];
                } else if (displayProp.equalsIgnoreCase("longNumber")) {
                    displayVal = arrValue[3];
                } else if (displayProp.equals("fullName")) {
                    displayVal = arrValue[4];
                } else {
                    displayVal = String.format("%s,%s", arrValue[0], arrValue[1]);
                }
                alias = String.format(FORMAT, baseProp.getDisplayName(), displayVal);
            }
            flexValueMap.put(aliasShort, alias);
            return flexValueMap;
        }
        // Text values are passed through as is and aliased as "<display name>:<value>" when not
        // blank.
        if (flexObjectProp instanceof TextProp) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, value);
            String alias = "";
            if (StringUtils.isNotBlank(value)) {
                alias = String.format(FORMAT, ((TextProp) flexObjectProp).getDisplayName(), value);
            }
            flexValueMap.put(aliasShort, alias);
        }

        // Properties that are neither basedata nor text return an empty map, so get("alias")
        // yields null for them.
        return flexValueMap;
    }

    /**
     * basedata prop's flex prop's flex entity type all values
     */
    private Map<Object, MainEntityType> getBaseFlexEntityTypes(BasedataProp baseProp, FlexProp flexProp,
                                                               DynamicObjectCollection dataEntities) {
        int rowCount = dataEntities.size();
        Object[] basePKIds = new Object[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject dataEntity = dataEntities.get(i);
            basePKIds[i] = baseProp.getValueFast(dataEntity);
        }
        Map<Object, List<Long>> baseFlexProperties =
                FlexService.getFlexProperties(baseProp.getComplexType().getName(), basePKIds);
        Map<Object, MainEntityType> baseFlexEntityTypes = new HashMap<>();
        for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
            Object basePkId = entry.getKey();
            MainEntityType met = baseFlexEntityTypes.get(basePkId);
            if (met == null) {
                met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey, flexProp.getFlexTypeId(),
                        baseFlexProperties.get(basePkId));
                if (met == null) {
                    met = MainEntityType.Empty;
                }
                baseFlexEntityTypes.put(basePkId, met);
            }
        }
        return baseFlexEntityTypes;
    }

    static class FlexValueDataRowCollection {

    }

    /**
     * row data's  basedataId , flexProp , flexProperties , flex primitive property values
     */
    static class FlexValueDataRow {
        MainEntityType mainEntityType;
        DynamicObject dataEntity;

        BasedataProp baseProp;

        FlexProp flexProp;

        List<Object> clientData = new ArrayList<>();

        public List<IDataEntityProperty> getProperties() {
            if (mainEntityType instanceof FlexEntityType) {
                return ((FlexEntityType) mainEntityType).getOrderProperties();
            }
            return new ArrayList<>();
        }


        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        public void setDataEntity(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        public FlexValueDataRow(DynamicObject dataEntity, BasedataProp baseProp, FlexProp flexProp, MainEntityType met) {
            this.dataEntity = dataEntity;
            this.baseProp = baseProp;
            this.flexProp = flexProp;
            this.mainEntityType = met;
        }

        public Object getBasedataId() {
            return baseProp.getValueFast(dataEntity);
        }

        public Map<String, String> getFlexValueMap() {
            return getFlexValueMap(this.flexProp, this.dataEntity);
        }

        public List<Object> getClientData() {
            return clientData;
        }

        private Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
            DynamicObject flexObject = (DynamicObject) flexProp.getValue(dataEntity);
            IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");
            Object flexValue = null;
            if (flexObject != null) {
                flexValue = valueProp.getValue(flexObject);
            }
            if (flexValue != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> valueMap = (Map<String, String>) SerializationUtils
                        .fromJsonString(flexValue.toString(), Map.class);
                return valueMap;
            }
            return null;
        }
    }

    static class FormatDynamicObjectData {

    }

}
