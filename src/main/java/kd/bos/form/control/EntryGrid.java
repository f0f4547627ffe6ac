/*
 * Binds one entry collection of the form's data model to a grid control on the client and keeps
 * its paging, number formats, flex-field metadata and amount totals in step with the model. The
 * bind path is bindData, then bindPageData, which uses getEntryData to pick the visible page and
 * getRowBindValue to turn each row into a list whose positions getDataIndex records, then sends
 * rows, format info and flex metadata through the client view proxy and finishes with summary.
 * Amount columns set to sum are queued in lazySummaryFields; postLazySummaryAction totals them
 * later and caches the totals as JSON in the page cache, and onAmountChange adjusts a cached total
 * by the edit's delta. Page moves all go through onFetchPageData, which may stop to ask the user
 * to confirm and then resume in confirmCallBack. Plugins join through four listener lists (package
 * data, bind data, filter changed, column all checked), called in registration order.
 */
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.EntryFilterChangedEvent;
import kd.bos.form.control.events.EntryFilterChangedListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.PartialFlexMeta;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 移动平台的单据体控件。<br/>
 * 在插件中获取移动平台单据体控件的方法：
 * 
 * <pre>
 *  kd.bos.form.control.EntryGrid entryGrid = this.getView().getControl("entryentity");
 * </pre>
 * 
 * <ul>
 * <li>inlinehelp 属性：参见 <inlinehelp page="grid" key="tips">帮助项：栏目提示</inlinehelp></li>
 * </ul>
 * 
 * @see kd.bos.dataentity.entity.DynamicObject
 * @see kd.bos.dataentity.entity.DynamicObjectCollection
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack {

	private static final Log log = LogFactory.getLog(EntryGrid.class);
	/**
	 * Prefix of confirm callback ids used for page fetches; onFetchPageData appends the target
	 * page index, for example "cp" plus 3 gives "cp3", and confirmCallBack strips the prefix to
	 * parse the page back.
	 */
	private static final String CONTINUE_FETCH_PAGE_DATA = "cp";
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	/**
	 * Keys of the format map sent to the client; getFmtInfo(DynamicObject[], int) fills them and
	 * getFmtInfo(String) looks sub-maps up by them.
	 */
	private static final String COLFMT = "colfmt";
	private static final String UNITFMT = "unitfmt";
	private static final String CURRENCYFMT = "currencyfmt";
	private static final String TIMEZONE = "timezone";
	// 数量精度设置
	private static final String AMTPRECISION = "amtprecision";
	// 数字
	private static final String NUMBER = "number";
	/**
	 * Names of client methods that setFmtInfo and setRowFmtInfo call when no page has been bound
	 * yet, so there is no fmtinfo map to write into.
	 */
	private static final String SET_UNITFMTINFO = "setUnitFmtInfo";
	private static final String SET_COLFMTINFO = "setColFmtInfo";
	// 更新列表及控制
	private static final String LIST_FIELDS_CONTROL = "listFieldsControl";
	/**
	 * Key that wraps a row's unit format in the custom properties sent per row, giving the shape
	 * {fmtinfo: {unitfmt: ...}}.
	 */
	private static final String CONSTANT_FMTINFO = "fmtinfo";
	/**
	 * Resource project name passed to ResManager.loadKDString for this control's messages.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	/**
	 * Keys of the map built by getSummaryInfo: SET_FLOAT_BOTTOM holds "true" when the column's
	 * summary type is SUM, SUMMARY_FIELD names a model field that receives the total.
	 */
	private static final String SET_FLOAT_BOTTOM = "setFloatBottom";
	private static final String SUMMARY_FIELD = "summaryField";

	/**
	 * Key of the model entry property whose rows this grid shows; getRowCount throws when it is
	 * not set.
	 */
	private String entryKey;
	/**
	 * Column key to position map for the row value lists; built lazily by getDataIndex and then
	 * reused as is.
	 */
	@SdkInternal
	protected Map<String, Integer> dataIndex;
	/**
	 * When positive, getEntryData raises the Initialized rule event over each page of rows before
	 * their values are read.
	 */
	private int ruleCount;
	/**
	 * Keys of controls refreshed whenever this grid's focused row changes.
	 */
	private java.util.List<String> subEntryGrids;
	/**
	 * When true, calculateSum covers only the current page and skips rows the client filter
	 * excluded.
	 */
	private boolean sumWithFilter;
	/**
	 * Format map of the last bound page; null until bindPageData first runs, and while null
	 * setFmtInfo and setRowFmtInfo send client calls instead of writing into it.
	 */
	private Map<String, Object> fmtinfo;
	/**
	 * Flex metadata of the last bound page, keyed by flex property name.
	 */
	private Map<String, Object> flexmeta;
	/**
	 * Nesting depth of setStopUpdateCell(true) calls; bindData does nothing while it is above
	 * zero.
	 */
	private int stopUpdateCellLevel = 0;

	/**
	 * Each listener receives one PackageDataEvent per control per bound row and may change the
	 * value shown.
	 */
	private java.util.List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	private java.util.List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();
	private java.util.List<EntryFilterChangedListener> filterChangedListeners = new ArrayList<>();
	private java.util.List<EntryGridColAllCheckedListener> colAllCheckedListeners = new ArrayList<>();
	/**
	 * Binding context of the last bindData call; loadRows nests each row's context under it, and
	 * page moves that bind with null leave it unchanged.
	 */
	private BindingContext bctx = null;
	/**
	 * When true, totals are recomputed on every summary pass and the page-cache totals are neither
	 * read nor written.
	 */
	@SdkInternal
	protected boolean isCalcAllSummary = false;

	@KSMethod
	public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
		// Listeners run in the order added, from getRowBindValue, for every control in the row.
		this.packageDataListeners.add(packageDataListener);
	}

	@KSMethod
	@SimplePropertyAttribute
	public java.util.List<String> getSubEntryGrids() {
		return this.subEntryGrids;
	}

	public void setSubEntryGrids(java.util.List<String> subEntryGrids) {
		this.subEntryGrids = subEntryGrids;
	}

	public void setEntryKey(String key) {
		this.entryKey = key;
	}

	/**
	 * 获取控件标识。
	 * 
	 * @return 控件标识
	 */
	@Override
	@SimplePropertyAttribute
	@KSMethod
	public String getEntryKey() {
		return this.entryKey;
	}

	@SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	@SimplePropertyAttribute
	public boolean isSumWithFilter() {
		return sumWithFilter;
	}

	public void setSumWithFilter(boolean sumWithFilter) {
		this.sumWithFilter = sumWithFilter;
	}

	@Override
	protected void focusedRowChanged(int newRow, int oldRow) {
		super.focusedRowChanged(newRow, oldRow);
		// Sub-entry grids show rows of the focused parent row, so each listed grid is refreshed
		// after the base class records the new focus.
		if (this.getSubEntryGrids() != null) {
			for (String subEntryKey : this.getSubEntryGrids()) {
				this.getView().updateView(subEntryKey);
			}
		}
	}

	/**
	 * 绑定分页数据。
	 * 
	 * <pre>
	 * public class demo extends AbstractMobFormPlugin {
	 * 	 &#064;Override
	 * 	 public void registerListener(final EventObject e) {
	 * 		// 获取移动表单视图
	 * 		MobileFormView mobileView = (MobileFormView) this.getView();
	 * 		// 注册栏目按钮点击事件
	 * 		EntryGrid entryGrid = (EntryGrid) mobileView.getControl("entryentity");
	 * 		entryGrid.addPackageDataListener(this);
	 * 
	 * 	 }
	 *     // 监听栏目值设置事件，修改栏目数据
	 * 	 public void packageData(PackageDataEvent evt) {
	 * 		if (StringUtils.equals(((EntryGrid) evt.getSource()).getKey(), "entryentity")) {// 只处理某个单据体，多个单据体根据key来区分
	 * 			String key = evt.getFieldKey();
	 *          // 区分是否为指定字段，key请填写字段key
	 * 			if (StringUtils.equals(key, "priceandqty_textfield")) {
	 * 				// 获得当前行的数据；//evt.getRowIndex()－当前行号
	 * 				DynamicObject data = this.getModel().getEntryEntity("entryentity").get(evt.getRowIndex());
	 * 				if (evt.getFormatValue() != null && !"null".equals(evt.getFormatValue().toString())) {
	 * 					evt.setFormatValue("价格：" + (BigDecimal) data.get("price") + "数量：" + (BigDecimal) data.get("qty"));
	 * 				}
	 * 			}
	 *       }
	 *     }
	 *  }   
	 * </pre>
	 * 
	 * 该方法在移动端单据体数据发生变化，获取单据体数据时执行。
	 * <p>
	 * 注册的该方法的监听器参数类型：{@link java.util.function.Consumer&lt;kd.bos.entity.datamodel.events.PackageDataEvent&gt;}
	 * </p>
	 * 
	 * @see kd.bos.entity.datamodel.events.PackageDataEvent
	 */
	@Override
	@SdkInternal
	public void bindData(BindingContext bctx) {
		// While setStopUpdateCell holds the level above zero the call returns at once;
		// setColAllChecked relies on this to write many cells and then bind once.
		if (isStopUpdateCell()) {
			return;
		}
		// Stored before binding so loadRows can use it as the parent of each row's binding
		// context.
		this.bctx = bctx;
		//绑定数据时，判断是否显示栏目配置按钮
		GridConfigRenderUtils.renderGridConfig(getView(), this.getKey());
		// The trace span closes when binding ends, whether it returns or throws.
		try (EntityTraceSpan span = EntityTracer.create("formview", "EntryGrid.bindData")) {
			this.bindPageData(bctx);
		}
	}

	public boolean isNeedPaged() {
		// Paging is needed when the rows outnumber the entry's page size or the grid is flagged
		// split-page; for example 120 rows with a page size of 50 gives true.
		return this.getRowCount() > this.getModel().getEntryPageInfo(this.entryKey).getPageSize()
				|| this.isSplitPage();
	}

	private void bindPageData(BindingContext bctx) {
		// Column-level masking state is set before any row is bound, so per-row binding starts
		// from the column state.
		java.util.List<FieldEdit> fieldEdits = this.getFieldEdits();
		for (FieldEdit ctl : fieldEdits) {
			// The binding context uses row -1 for the column-level masking state. It is built from
			// the model, since paging binds with no context.
			if (ctl.isDesensitizeField() && !StringUtils.isEmpty(ctl.getEntryKey())) {
				BindingContext bctx2 = new BindingContext(this.getModel().getDataEntityType(),
						this.getModel().getDataEntity(), -1);
				// Detail view is allowed only when the privacy strategy is CLICKVIEW; PLAINTEXT
				// and other strategies leave it off.
				boolean isDesensitizedState = ctl.isDesensitized(bctx2);
				boolean canShowDetail = false;
				if (isDesensitizedState) {
					String strategy = PrivacyCenterUtils.getDesensitizeStrategy(ctl.getProperty(), "FORM",
							this.getModel().getDataEntity());
					if (!"PLAINTEXT".equals(strategy)) {
						if ("CLICKVIEW".equals(strategy)) {
							canShowDetail = true;
						}
					}
					// For a masked decimal column the client column property sum is set to 0.
					if (ctl instanceof DecimalEdit) {
						clientViewProxy.invokeControlMethod(entryKey, "setColProp", ctl.getFieldKey(), "sum", 0);
					}
				}
				ctl.setDesensitizedState(bctx2, isDesensitizedState, canShowDetail);
			}
		}
		// getEntryData computes the page range, runs rules and bind-data listeners, and returns
		// rows plus format info for those rows.
		EntryData entrydata = getEntryData();
		// The field keeps this page's format map so later setFmtInfo and setRowFmtInfo calls add
		// entries to it instead of calling the client.
		fmtinfo = entrydata.getFmtInfo();
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryProperty(this.getKey(), "data", entrydata.getData());
		clientViewProxy.setEntryProperty(this.getKey(), "fmtinfo", entrydata.getFmtInfo());
		selectRows(-1);
		// Flex metadata is built from the same page rows just sent, so it covers only base data
		// referenced on this page.
		flexmeta = this.getFlexInfo(entrydata.getDataEntitys());
		clientViewProxy.setEntryProperty(this.getKey(), "flexMeta", flexmeta);
		// One partial flex meta object is shared by every flex edit's afterGridBindData, and it is
		// sent to the client only when at least one of them added entries.
		PartialFlexMeta partialFlexMeta = new PartialFlexMeta();

		for (FieldEdit ctl : fieldEdits) {
			if (ctl instanceof FlexEdit) {
				// 单据体弹性域触发监听执行
				DynamicObject dataEntity = (DynamicObject) (bctx != null ? bctx.getDataEntity()
						: this.getModel().getDataEntity());
				// Uses the bind context's entity when one was given, otherwise the model's root
				// entity, since page moves bind with null.
				GridFlexBindDataEvent event = new GridFlexBindDataEvent(this, ctl.getKey(), dataEntity);
				event.setClientData(entrydata);
				event.setPartialFlex(partialFlexMeta);
				((FlexEdit) ctl).getFlexBasedataService().afterGridBindData(event);
			} else if (ctl instanceof DateTimeEdit) {
				// 时间区域在栏目上时
				DateTimeEdit dateTimeEdit = (DateTimeEdit) ctl;
				// Date-time columns refresh their range metadata on each bind.
				dateTimeEdit.updateDateTimeRangeMeta();
			} else if (ctl instanceof ExchangeRateEdit) {
				// 固定汇率换算
				ExchangeRateEdit.autoRegisterExchangeRatePlugin(this.getModel(), this.getView());
			}
		}
		// An empty partial meta sends nothing, so grids without flex edits make no extra client
		// call.
		if (!partialFlexMeta.getFlexMeta().isEmpty()) {
			this.clientViewProxy.invokeControlMethod(this.key, "setPartialFlexMeta", partialFlexMeta.getFlexMeta());
		}

		// Runs after the rows are sent so amount columns are queued for totals against the data
		// just bound.
		this.summary();
	}

	@SdkInternal
	public EntryData getEntryData() {
		// pageCount is the ceiling of rows over page rows, at least 1; the current page is clamped
		// into 1..pageCount; for example 120 rows at 50 per page gives 3 pages, and page 3 spans
		// rows 100 to 120.
		AbstractGrid.GridState entryState = this.getEntryState();
		int startIndex = 0;
		int endIndex = 0;
		int rowCount = this.getRowCount();
		int pageCount = 0;
		Boolean needPaged = this.isNeedPaged();
		if (needPaged) {
			// Page rows must be positive whenever paging applies, since they divide the row count
			// here.
			pageCount = (rowCount / (entryState.getPageRows()) + ((rowCount % (entryState.getPageRows())) > 0 ? 1 : 0));
			if (pageCount == 0)
				pageCount = 1;
			// Clamping here is why previous on page 1 or next on the last page still binds a valid
			// page.
			if (entryState.getCurrentPageIndex() < 1) {
				entryState.setCurrentPageIndex(1);
			} else if (entryState.getCurrentPageIndex() > pageCount)
				entryState.setCurrentPageIndex(pageCount);
			// Start row is zero-based: page 1 starts at row 0, page 3 at 50 rows per page starts
			// at row 100.
			startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
			// The end is capped at the row count so the last page may hold fewer rows.
			endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
		} else {
			// Without paging the whole entry is one range and the page index sent is 1.
			endIndex = rowCount;
		}
		// Page index is reported as 1 when not paged, whatever the stored state holds.
		return getEntryData(rowCount, startIndex, endIndex, pageCount, entryState.getPageRows(),
				needPaged ? entryState.getCurrentPageIndex() : 1, needPaged);
	}

	@SdkInternal
	public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
			int currPageIndex, Boolean needPaged) {
		// Both lists start empty, so an empty range still yields a data map with no rows.
		java.util.List<RowDataEntity> objs = new ArrayList<RowDataEntity>(10);
		java.util.List<Object> rows = new ArrayList<Object>(10);
		DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
		if (dataEntitys != null && dataEntitys.length > 0) {
			IDataEntityType entityType = dataEntitys[0].getDataEntityType();
			// Row indexes are absolute: a row at position 5 of a page starting at 100 gets index
			// 105; the loop also stops at the array length if the model returned fewer rows.
			for (int rowIndex = 0; rowIndex < (endIndex - startIndex) && rowIndex < dataEntitys.length; rowIndex++) {
				objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
			}
			// Rules run on the page rows before their values are read, so rule effects show in the
			// bound values.
			if (ruleCount > 0) {
				RuleContainer<FormRuleExecuteContext> ruleContainer = (RuleContainer<FormRuleExecuteContext>) this.view
						.getService(RuleContainer.class);
				ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
						new FormRuleExecuteContext(this.view));
			}
			// The provider built here is kept in the field so getRowBindValue can attach each
			// row's unit format.
			if (FmtInfoUtils.applyMaterialPrecision()) {
				this.numberFormatProvider = this.getNumberFormatProvider(dataEntitys, startIndex, false);
			}
			// Values are read after rules ran and before bind-data listeners run; listeners that
			// change data must ask for a reload.
			rows = loadRows(entityType, objs);
		}

		// When no rows are loaded but the page info has a row count and a start row past 0, both
		// the page index and page count are raised by one before being sent.
		DynamicObjectCollection coll = this.getModel().getEntryEntity(this.entryKey);
		if (coll != null && coll.isEmpty()) {
			EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
			if (entryInfo != null && entryInfo.getRowCount() != null && entryInfo.getStartRowIndex() > 0) {
				currPageIndex++;
				pageCount++;
			}
		}
		// Keys of the data map read by the client grid; rows come from loadRows, dataindex gives
		// each column's position in a row list.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("rowcount", rowCount);
		data.put("rows", rows);
		data.put("pagerows", pageRows);
		data.put("pageindex", currPageIndex);
		data.put("isSplitPage", needPaged);
		// phide is the inverse of isSplitPage, for example false when the grid is paged.
		data.put("phide", !needPaged);
		data.put("pagecount", pageCount);
		data.put("datacount", rowCount);
		data.put("dataindex", getDataIndex());
		// Listeners get the row entities and this same data map, so they may change either before
		// it is returned.
		EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, objs, data, startIndex);
		this.fireBindEntryGridDataEvent(e);
		// Rows are rebuilt only on request, and an empty list is sent when listeners removed all
		// row entities.
		if (e.isReloadRows()) {
			data.put("rows", objs.size() > 0
					? this.loadRows(objs.get(0).getDataEntity().getDataEntityType(), objs) : new ArrayList<>(0));
		}
		IDataEntityProperty property = this.getModel().getProperty(this.getEntryKey());
		// For a sub-entry, pr carries the parent entry's current row index.
		if (property instanceof SubEntryProp) {
			data.put("pr", this.getModel().getEntryCurrentRowIndex(property.getParent().getName()));
		}

		// Format info is computed over the same entities and start row, so its row keys are
		// absolute indexes.
		return new EntryData(this.getEntryKey(), startIndex, endIndex, pageCount, dataEntitys, data,
				getFmtInfo(dataEntitys, startIndex));
	}

	/**
	 * Builds one value list per row in the given order.
	 */
	private java.util.List<Object> loadRows(IDataEntityType entityType, java.util.List<RowDataEntity> objs) {
		java.util.List<Object> rows = new ArrayList<Object>(10);
		for (RowDataEntity obj : objs) {
			// Each row context carries the absolute row index and the stored bind context as its
			// parent.
			BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex(), bctx);
			rows.add(this.getRowBindValue(bindCtx));
		}
		return rows;
	}

	protected int getRowCount() {
		IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
		// The grid cannot count rows without a linked entry, so it throws a business exception
		// with a localized message.
		if (this.getEntryKey() == null)
			throw new KDBizException(BosErrorCode.bOS, new Object[] {
					ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "EntryGrid_0", BOS_FORM_METADATA) });
		return model.getEntryRowCount(this.getEntryKey());
	}

	protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
		IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
		// Returns the rows in the half-open range from startIndex to endIndex.
		return model.getEntryEntity(this.getEntryKey(), startIndex, endIndex);
	}

	/**
	 * 栏目值变化后合计汇总金额浮点字段。
	 */
	@SdkInternal
	public void summary() {
		// Queues every amount column that has summary settings for the next lazy total pass.
		for (Control control : getFieldEdits()) {
			if (control instanceof AmountEdit) {
				setAmountTotalFloatButtomData(control.getKey());
			}
		}
		// Emptying the cache forces postLazySummaryAction to recompute each queued total rather
		// than reuse a stale one.
		if (existSummaryField()) {
			clearAllSummaryCache();
		}
	}

	/**
	 * True as soon as one amount column has summary settings.
	 */
	private boolean existSummaryField() {
		for (Control control : getFieldEdits()) {
			if (control instanceof AmountEdit) {
				if (!getSummaryInfo(control.getKey()).isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 登记需要延迟计算合计金额的字段。
	 *
	 * @param amountKey
	 *                      金额字段标识
	 */
	public void setAmountTotalFloatButtomData(String amountKey) {
		// Nothing is queued for an amount column without summary settings.
		Map<String, String> summaryInfo = getSummaryInfo(amountKey);
		if (!summaryInfo.isEmpty()) {
			addLazySummaryCtl(amountKey);
			// The proxy is told this grid has lazy totals; the totals themselves come later from
			// postLazySummaryAction.
			IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
			proxy.addLazySummaryGrid(this.getKey());
		}
	}

	/**
	 * Returns an empty map when the control is not an amount edit or its entry key differs from
	 * this grid's key.
	 */
	private Map<String, String> getSummaryInfo(String amountKey) {
		Map<String, String> summaryMap = new HashMap<>();
		Control control = this.getView().getControl(amountKey);
		if (!(control instanceof AmountEdit)) {
			return summaryMap;
		}
		AmountEdit amountEdit = (AmountEdit) control;
		// Compares this grid's key with the amount edit's entry key.
		if (!this.key.equals(amountEdit.getEntryKey())) {
			return summaryMap;
		}
		// With summary type SUM the map gets SET_FLOAT_BOTTOM as "true", which callClientAction
		// reads to show the total under the column.
		if (amountEdit.getSummary() == SummaryType.SUM.getValue()) {
			summaryMap.put(SET_FLOAT_BOTTOM, Boolean.TRUE.toString());
		}
		// A SUM summary-to-field target is recorded only when its key is not blank and the model
		// has that property; an amount with both settings yields a two-entry map.
		if (amountEdit.getProperty() != null && amountEdit.getProperty() instanceof AmountProp) {
			SummaryToField summaryToField = ((AmountProp) amountEdit.getProperty()).getSummaryToField();
			if (summaryToField != null && summaryToField.getSumType() == SummaryType.SUM.getValue()
					&& StringUtils.isNotBlank(summaryToField.getFieldKey())) {
				String fieldKey = summaryToField.getFieldKey();
				if (StringUtils.isNotBlank(fieldKey) && this.getModel().getProperty(fieldKey) != null) {
					summaryMap.put(SUMMARY_FIELD, fieldKey);
				}
			}
		}
		return summaryMap;
	}

	/**
	 * Returns an empty map when nothing is cached; values read back from JSON are converted in
	 * place to BigDecimal.
	 */
	private Map<String, BigDecimal> getTotalCache() {
		String gridSummary = this.getView().getPageCache().get(getGridSummaryKey());
		Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
		if (gridSummary != null) {
			gridSummaryMap = (Map<String, BigDecimal>) SerializationUtils.fromJsonString(gridSummary, Map.class);
			// Values of other types, such as numbers or strings parsed from JSON, are replaced
			// through toBigDecimal.
			for (Map.Entry<String, BigDecimal> keyValue : gridSummaryMap.entrySet()) {
				boolean isBigDecimal = keyValue.getValue() instanceof BigDecimal;
				if (!isBigDecimal) {
					Object value = keyValue.getValue();
					keyValue.setValue(toBigDecimal(value));
				}
			}
		}
		return gridSummaryMap;
	}

	/**
	 * Null and the empty string both count as zero.
	 */
	private BigDecimal toBigDecimal(Object o) {
		if (o == null) {
			return BigDecimal.ZERO;
		}
		// 数据值没有填值时为“”，需要处理
		if (o instanceof String && StringUtils.isEmpty(o.toString())) {
			return BigDecimal.ZERO;
		}
		// Float and Double go through their string form, so 0.1d becomes 0.1 rather than its
		// longer binary expansion.
		if (o instanceof Number) {
			if (o instanceof Float) {
				return new BigDecimal(Float.toString((Float) o));
			}
			if (o instanceof Double) {
				return new BigDecimal(Double.toString((Double) o));
			}
			// Other numbers pass through doubleValue, so an Integer 5 becomes 5.0.
			return BigDecimal.valueOf(((Number) o).doubleValue());
		}
		// Any other text is parsed as a decimal and throws NumberFormatException when it is not
		// numeric.
		return new BigDecimal(o.toString());
	}

	/**
	 * Totals each queued amount column once, then empties the queue; cached totals are reused
	 * unless isCalcAllSummary is set.
	 */
	@SdkInternal
	public void postLazySummaryAction() {
		Set<String> ctlKeys = lazySummaryFields;
		if (ctlKeys.isEmpty()) {
			return;
		}
		Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
		// With isCalcAllSummary the map stays empty, so every queued column is recomputed.
		if (!isCalcAllSummary) {
			gridSummaryMap = getTotalCache();
		}
		for (String amountKey : ctlKeys) {
			Control control = this.getView().getControl(amountKey);
			if (!(control instanceof AmountEdit)) {
				continue;
			}
			// The amount control's currency property name is read from the header, and only when
			// the entry has rows.
			String controlPropName = ((AmountEdit) control).getControlPropName();
			EntrySummary entrySummary = new EntrySummary();
			entrySummary.setAmountFieldKey(((AmountEdit) control).getFieldKey());
			entrySummary.setCurrencyKey(controlPropName);
			// With no rows the currency object stays null, so getFormatValue later yields an empty
			// string.
			if (StringUtils.isNotBlank(controlPropName) && this.getModel().getEntryRowCount(this.key) > 0) {
				entrySummary.setControlDynObj((DynamicObject) this.getModel().getValue(controlPropName));
			}
			// A cached total is sent as is and skips the row scan.
			if (gridSummaryMap.containsKey(amountKey)) {
				entrySummary.setSumValue(gridSummaryMap.get(amountKey));
				this.callClientAction(amountKey, entrySummary);
				continue;
			}
			// When calculateSum gives up, the sum stays null; the client still receives an empty
			// formatted value and any summary field is set to null.
			this.calculateSum(entrySummary);
			this.callClientAction(amountKey, entrySummary);
			// Only successful sums are cached, so a failed column is retried on the next pass.
			if (!isCalcAllSummary && entrySummary.getSumValue() != null) {
				gridSummaryMap.put(amountKey, entrySummary.getSumValue());
			}
		}
		// Written back even when unchanged, so the cache holds exactly the totals known after this
		// pass.
		if (!isCalcAllSummary) {
			this.getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(gridSummaryMap));
		}
		// Clearing after the loop means keys queued during this pass are dropped too.
		clearLazySummaryCtl();
	}

	/**
	 * Updates a cached total by the difference between the new and old amount instead of
	 * rescanning rows; for example a cached 100 with old 20 and new 35 becomes 115.
	 */
	@SdkInternal
	public void onAmountChange(String fieldKey, BigDecimal oldValue, BigDecimal newValue) {
		AmountEdit edit = (AmountEdit) this.getView().getControl(fieldKey);
		// Columns without summary settings are ignored.
		if (getSummaryInfo(fieldKey).isEmpty()) {
			return;
		}
		// In full-recompute mode the column is only queued, leaving the work to
		// postLazySummaryAction.
		if (isCalcAllSummary) {
			setAmountTotalFloatButtomData(fieldKey);
			return;
		}
		// Without a currency property there is nothing to adjust.
		if (StringUtils.isBlank(edit.getControlPropName())) {
			return;
		}
		DynamicObject currency = (DynamicObject) this.getModel().getValue(edit.getControlPropName());
		// With no currency chosen the column is dropped from the queue and the cache, so no total
		// remains for it.
		if (currency == null) {
			removeLazySummaryCtl(fieldKey);
			clearSummaryCache(fieldKey);
			return;
		}
		// Null amounts count as zero on both sides of the delta.
		if (newValue == null) {
			newValue = BigDecimal.ZERO;
		}
		if (oldValue == null) {
			oldValue = BigDecimal.ZERO;
		}
		// The column is queued first, so if the cache lacks it postLazySummaryAction computes it
		// in full.
		this.setAmountTotalFloatButtomData(fieldKey);
		String gridSummary = this.getView().getPageCache().get(getGridSummaryKey());
		// Only a cached total is adjusted; the result is saved, sent at once and the column
		// removed from the queue.
		if (gridSummary != null) {
			Map<String, BigDecimal> map = getTotalCache();
			if (map.containsKey(fieldKey)) {
				BigDecimal o = map.get(fieldKey);
				if (o == null) {
					o = BigDecimal.ZERO;
				}
				// Adds the new value and subtracts the old, for example 100 + 35 − 20 = 115.
				o = o.add(newValue).subtract(oldValue);
				map.put(fieldKey, o);
				this.getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
				EntrySummary entrySummary = new EntrySummary();
				entrySummary.setSumValue(o);
				entrySummary.setControlDynObj(currency);
				this.callClientAction(fieldKey, entrySummary);
				// Removing the key here stops postLazySummaryAction from sending the same total
				// again.
				removeLazySummaryCtl(fieldKey);
			}
		}
	}

	/**
	 * Removes one column's total from the cached JSON; a missing cache is left alone.
	 */
	@SdkInternal
	public void clearSummaryCache(String fieldKey) {
		String gridSummary = this.getView().getPageCache().get(getGridSummaryKey());
		if (gridSummary != null) {
			Map<String, BigDecimal> map = (Map<String, BigDecimal>) SerializationUtils.fromJsonString(gridSummary,
					Map.class);
			map.remove(fieldKey);
			this.getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
		}
	}

	/**
	 * Cache key per grid control, for example entryentity gives entryentity.gridsummary.
	 */
	private String getGridSummaryKey() {
		return this.getKey() + ".gridsummary";
	}

	/**
	 * Stores an empty JSON object rather than removing the key, so getTotalCache returns an empty
	 * map and every column is recomputed.
	 */
	private void clearAllSummaryCache() {
		Map<String, BigDecimal> map = new HashMap<>();
		this.getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
	}

	/**
	 * Returns FALSE and leaves the sum null when the currency key or currency object is missing,
	 * when the entry is empty or a split-page entry beyond one page, on a fetch error, or on rows
	 * with missing or mixed currencies.
	 */
	private Boolean calculateSum(EntrySummary entrySummary) {
		if (StringUtils.isBlank(entrySummary.getCurrencyKey()) || Objects.isNull(entrySummary.getControlDynObj())) {
			return Boolean.FALSE;
		}
		// By default every row of the entry is summed.
		int count = this.getModel().getEntryRowCount(this.getEntryKey());
		// An entry with rows is summed only when it fits one page or the entity is not split-page;
		// for example 30 rows with a page size of 50 passes.
		if (exceedEntryRowCount()) {
			return Boolean.FALSE;
		}
		DynamicObject[] entryDatas = new DynamicObject[0];
		AbstractGrid.GridState entryState = this.getEntryState();
		int startIndex = 0;
		// With filtered sums on a paged grid only the current page is read, and the count shrinks
		// to its length.
		if (isSumWithFilter() && isNeedPaged()) {
			startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
			int endIndex = Math.min(startIndex + this.getPageRow(), this.getRowCount());
			endIndex = Math.max(startIndex, endIndex);
			entryDatas = this.getEntryDataEntities(startIndex, endIndex);
			count = entryDatas.length;
		}

		BigDecimal valueSum = BigDecimal.ZERO;
		Set<String> currency = new HashSet<>(16);
		Map<String, Object> entryFilter = getEntryState().getEntryFilter();
		// Rows are read in batches of the model's page size; i counts rows overall and start
		// indexes the current batch.
		int pageSize = this.getModel().getEntryPageSize();
		// The batch starts empty, so the first pass fetches; for 120 rows and a page size of 50
		// the batches are rows 0–50, 50–100 and 100–120.
		for (int i = 0, start = 0; i < count; i++, start++) {
			// When the preloaded page is used the count equals its length, so no further fetch
			// happens.
			if (start >= entryDatas.length) {
				try {
					entryDatas = this.getEntryDataEntities(i, i + Math.min(pageSize, count - i));
				} catch (Exception ex) {
					// Any failure while reading a batch is logged and ends the sum with FALSE.
					log.info("合计计算，获取分录数不正常" + ex.getMessage());
					return Boolean.FALSE;
				}
				// An empty batch ends the sum, since start would otherwise index past the array.
				if (entryDatas.length == 0) {
					return Boolean.FALSE;
				}
				start = 0;
			}
			//需要过滤排除的分录行
			if (isSumWithFilter() && entryFilter.get("entryFilterChanged") instanceof Boolean
					&& (Boolean) entryFilter.get("entryFilterChanged")) {
				// seq is one-based over the whole entry, so seq - 1 is the absolute row index that the
				// client sent as row key in entryFilterChanged.
				Integer rowIndex = (Integer) (entryDatas[start].get("seq")) - 1;
				// Rows whose index is not in the client's filter list are skipped, for example rk
				// [0, 2] keeps only seq 1 and seq 3.
				if (!((java.util.List<Integer>) entryFilter.get("filterRowIndexs")).contains(rowIndex)) {
					continue;
				}
			}

			// Missing amounts count as zero.
			BigDecimal value = (BigDecimal) entryDatas[start].get(entrySummary.getAmountFieldKey());
			value = (value == null ? BigDecimal.ZERO : value);
			// When the entry itself holds the currency property, every counted row needs a
			// currency with a number, and one distinct number at most.
			if (this.getModel().getDataEntityType().getAllEntities().get(this.getEntryKey())
					.getProperty(entrySummary.getCurrencyKey()) != null) {
				DynamicObject curDynamicObj = (DynamicObject) entryDatas[start].get(entrySummary.getCurrencyKey());
				// A row with no currency or no currency number stops the sum.
				if (curDynamicObj == null || curDynamicObj.get(NUMBER) == null) {
					return Boolean.FALSE; // 基础资料
				}
				currency.add(curDynamicObj.get(NUMBER).toString());
				// A second distinct currency number stops the sum.
				if (currency.size() > 1) { // 只支持同种币别数据汇总
					return Boolean.FALSE;
				}
			}
			valueSum = valueSum.add(value);
		}
		// Only a full pass sets the sum and returns TRUE.
		entrySummary.setSumValue(valueSum);
		return Boolean.TRUE;
	}

	/**
	 * 判断单据体是否没有数据，或为超出分页大小的分批加载大分录。
	 *
	 * @return
	 */
	private boolean exceedEntryRowCount() {
		// Zero rows gives true; 30 rows with a page size of 50 gives false; 80 rows on a
		// split-page entity gives true.
		int count = this.getModel().getEntryRowCount(key);
		// 没有大分录，使用默认页数
		if (count > 0 && (count <= this.getModel().getEntryPageSize()
				|| !this.getModel().getDataEntity().getDataEntityState().isSplitPage()))
			return Boolean.FALSE;
		return Boolean.TRUE;
	}

	/**
	 * Positions of values in each row list; rk, seq, id and pid take 0 to 3, each non-flat field
	 * and each operation column follows from 4 in getControls order, and l, s, vi and cprop close
	 * the list.
	 */
	@KSMethod
	public Map<String, Integer> getDataIndex() {
		if (dataIndex == null) {
			dataIndex = new HashMap<String, Integer>();
			// Fixed slots come first, matching the row index and seq values getRowBindValue writes
			// first.
			dataIndex.put("rk", 0);
			dataIndex.put("seq", 1);
			dataIndex.put("id", 2);
			dataIndex.put("pid", 3);
			// For two fields and one operation column the columns take 4, 5 and 6, then l is 7, s
			// 8, vi 9 and cprop 10.
			int i = 4;
			for (Control ctl : this.getControls()) {
				if (ctl instanceof FieldEdit) {
					FieldEdit edit = (FieldEdit) ctl;
					// Flat fields get no position, as getRowBindValue adds no value for them.
					if (edit.isFlatField())
						continue;
					dataIndex.put(edit.getKey(), i);
					i++;
				} else if (ctl instanceof OperationColumn) {
					// An operation column takes one position for its list of items.
					dataIndex.put(ctl.getKey(), i);
					i++;
				}
			}
			// The closing slots match the three empty maps and the property map that end each row
			// list.
			dataIndex.put("l", i);
			dataIndex.put("s", i + 1);
			dataIndex.put("vi", i + 2);
			dataIndex.put("cprop", i + 3);
		}
		return dataIndex;
	}

	/**
	 * 获取单据体中所有FieldEdit子类控件
	 *
	 * @return java.util.List<FieldEdit>
	 */
	@KSMethod
	public java.util.List<FieldEdit> getFieldEdits() {
		// Returns a new list on each call, with field edits found at any depth of nested
		// containers.
		java.util.List<FieldEdit> fieldEdits = new ArrayList<>();
		this.addFieldEditToList(fieldEdits, this.getItems());
		return fieldEdits;
	}

	/**
	 * 递归添加fieldEdits到list中
	 *
	 * @param fieldEdits
	 *                       list
	 * @param items
	 *                       控件集合
	 */
	private void addFieldEditToList(java.util.List<FieldEdit> fieldEdits, java.util.List<Control> items) {
		// Depth-first in item order, so nested field edits appear where their container stands.
		for (Control c : items) {
			// Containers are searched rather than added, including operation columns.
			if (c instanceof Container) {
				this.addFieldEditToList(fieldEdits, ((Container) c).getItems());
			} else if (c instanceof FieldEdit) {
				fieldEdits.add((FieldEdit) c);
			}
		}
	}

	/**
	 * 取得单据体所有控件包含列集合
	 *
	 * @return java.util.List<Control> 单据体控件及列集合
	 */
	@KSMethod
	public java.util.List<Control> getControls() {
		// Returns a new flattened list in item order; it sets the column order used by
		// getDataIndex and getRowBindValue.
		java.util.List<Control> controls = new ArrayList<Control>();
		this.addControlsToList(controls, this.getItems());
		return controls;
	}

	/**
	 * 取得与items相关的控件集合，递归查询
	 *
	 * @param controls
	 *                     控件集合
	 * @param items
	 *                     控件树
	 */
	private void addControlsToList(java.util.List<Control> controls, java.util.List<Control> items) {
		for (Control c : items) {
			if (c instanceof Container) {
				// Operation columns stay whole as one column instead of being opened like other
				// containers.
				if (c instanceof OperationColumn)
					controls.add(c);
				else
					this.addControlsToList(controls, ((Container) c).getItems());
			} else if (c instanceof Control) {
				controls.add(c);
			}
		}
	}

	/**
	 * Returns one row's value list: row index, seq, tree or empty ids, one value per non-flat
	 * field or operation column, three empty maps, then a property map for per-row format, no-link
	 * keys and disabled state.
	 */
	public java.util.List<Object> getRowBindValue(BindingContext arg) {
		java.util.List<Object> entryRow = new ArrayList<Object>();
		// seq is the absolute row index plus one.
		entryRow.add(arg.getRowIndex());
		entryRow.add(arg.getRowIndex() + 1);
		// Tree entries add the primary key, the parent id and the group flag; other entries add
		// two nulls.
		if (arg.getDataEntity() != null && (arg.getDataEntity() instanceof DynamicObject)
				&& arg.getEntityEntityType() != null && (arg.getEntityEntityType() instanceof TreeEntryType)) {
			DynamicObject obj = (DynamicObject) arg.getDataEntity();
			// String concatenation turns a null key or parent into the text "null".
			entryRow.add("" + obj.getPkValue());
			entryRow.add("" + obj.get("pid"));
			entryRow.add(obj.get("isGroupNode"));
		} else {
			entryRow.add(null);
			entryRow.add(null);
		}
		// Collected from every control's event and sent as nolink only when not empty.
		java.util.List<String> noLinkKey = new ArrayList<String>();
		// 是否可选
		boolean canSelectRow = true;
		// Each control builds one event, runs every package-data listener, then adds its possibly
		// changed value.
		for (Control ctl : this.getControls()) {
			Object formatVal = null;
			java.util.List<OperationColItem> operationColItems = new ArrayList<>();
			// Controls that are neither fields nor operation columns still fire an event, with a
			// null value.
			if (ctl instanceof FieldEdit) {
				FieldEdit fldEdit = (FieldEdit) ctl;
				// 文本编辑器需要过滤HTML标签
				if (fldEdit instanceof LargeTextOtherEdit) {
					// Reads the row's companion value under the field key plus _tag, falling back
					// to the plain binding value when that is blank.
					formatVal = this.view.getModel().getValue(fldEdit.getFieldKey() + "_tag", arg.getRowIndex());
					if (StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(arg))) {
						formatVal = fldEdit.getBindingValue(arg);
					}
				} else {
					formatVal = fldEdit.getBindingValue(arg);
				}

			} else {
				if (ctl instanceof OperationColumn) {
					for (OperationColItem operationColItem : ((OperationColumn) ctl).getOperationColItems()) {
						// 复制操作列项，供监听器修改
						OperationColItem newOperationColItem = new OperationColItem(operationColItem);
						operationColItems.add(newOperationColItem);
					}
					formatVal = operationColItems;
				}
			}
			// 执行注册的监听器
			PackageDataEvent packageDataEvent = new PackageDataEvent(ctl, (DynamicObject) arg.getDataEntity(), formatVal,
					arg.getRowIndex());
			// Listeners see values before masking, and any value they set is replaced below if the
			// field is masked.
			for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
				consumer.accept(packageDataEvent);
			}
			if (ctl instanceof FieldEdit) {
				FieldEdit fldEdit = (FieldEdit) ctl;
				// A masked field shows the masked form of the event value unless the strategy is
				// PLAINTEXT; the state is recorded per row either way.
				if (fldEdit.isDesensitizeField()) {
					boolean isDesen = false;
					boolean canShowDetail = false;
					// Masking applies only when the field reports itself masked for this row's
					// context.
					if (fldEdit.isDesensitized(arg)) {
						String strategy = PrivacyCenterUtils.getDesensitizeStrategy(fldEdit.getProperty(), "FORM",
								this.getModel().getDataEntity());
						if (!"PLAINTEXT".equals(strategy)) {
							if ("CLICKVIEW".equals(strategy)) {
								canShowDetail = true;
							}
							// Masks whatever the listeners left, so masked output wins over
							// listener changes.
							Object value = fldEdit.getDesensitizeValue(packageDataEvent.getFormatValue());
							// 页面显示脱敏数据
							packageDataEvent.setFormatValue(value);
							isDesen = true;
						}
					}
					// 记录字段的脱敏状态
					fldEdit.setDesensitizedState(arg, isDesen, canShowDetail);
				}
			}

			// An operation column's value comes from the copied items listeners may have changed.
			if (ctl instanceof OperationColumn) {
				entryRow.add(((OperationColumn) ctl).getBindingOperationColItems(operationColItems));
			} else if (ctl instanceof FieldEdit) {
				// The continue also skips the no-link and selectable checks for flat fields.
				if (((FieldEdit) ctl).isFlatField())
					continue;
				entryRow.add(packageDataEvent.getFormatValue());
			}
			// No-link keys from all controls are merged into one list for the row.
			noLinkKey.addAll(packageDataEvent.getNoLinkKey());
			// A row stays selectable only while no control's event marks it otherwise.
			canSelectRow = canSelectRow && packageDataEvent.isCanSelectRow();
		}
		// Three empty maps fill the l, s and vi slots.
		entryRow.add(new HashMap<String, Object>(0));
		entryRow.add(new HashMap<String, Object>(0));
		entryRow.add(new HashMap<String, Object>(0));
		Map<String, Object> cprop = new HashMap<String, Object>(16);
		// The provider set in getEntryData holds unit formats keyed by absolute row index, so this
		// row's entry is looked up by that index.
		if (numberFormatProvider != null) {
			Map<Integer, Map<String, Object>> rowFmt = numberFormatProvider.getRowFmtInfo();
			if (rowFmt != null && rowFmt.get(arg.getRowIndex()) != null) {
				Map<String, Object> unitfmt = new HashMap<String, Object>();
				unitfmt.put("unitfmt", rowFmt.get(arg.getRowIndex()));
				cprop.put("fmtinfo", unitfmt);
			}
		}
		if (!noLinkKey.isEmpty()) {
			cprop.put("nolink", noLinkKey);
		}
		// disabled is added only when some event marked the row not selectable, and is then true.
		if (!canSelectRow) {
			cprop.put("disabled", !canSelectRow);
		}
		entryRow.add(cprop);
		return entryRow;
	}

	/**
	 * Builds a one-row format provider starting at row, so its format map is keyed by that
	 * absolute index; returns {fmtinfo: {unitfmt: ...}}.
	 */
	private Map getRowFmtInfo(int row) {
		Map<String, Object> fmtInfo = new HashMap<String, Object>(16);
		Map<String, Object> unitfmt = new HashMap<String, Object>(16);
		// The provider is not kept, so this does not change the field used by row binding.
		Map rowFmt = getNumberFormatProvider(new DynamicObject[] { this.getModel().getEntryRowEntity(this.key, row) },
				row, false).getRowFmtInfo();
		if (rowFmt != null) {
			unitfmt.put("unitfmt", rowFmt.get(row));
		}
		fmtInfo.put(CONSTANT_FMTINFO, unitfmt);
		return fmtInfo;
	}

	/**
	 * Stopped while any setStopUpdateCell(true) has not been matched by a false.
	 */
	public boolean isStopUpdateCell() {
		return this.stopUpdateCellLevel > 0;
	}

	/**
	 * Calls nest: true, true, false leaves the level at 1, still stopped; the client is told the
	 * current state after each change.
	 */
	public void setStopUpdateCell(boolean isStop) {
		if (isStop) {
			this.stopUpdateCellLevel++;
		} else {
			this.stopUpdateCellLevel--;
		}
		// The client is told the combined state, not the value passed in.
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		clientViewProxy.stopUpdateGridCell(this.getKey(), this.isStopUpdateCell());
	}

	/**
	 * Asks the client to refresh one column's format.
	 */
	public void updateColFmt(String fieldKey) {
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(getKey(), "updateColFmt", fieldKey);
	}

	public void updateCellFmt(String fieldKey, int rowIndex) {
		updateCellFmt(Arrays.asList(fieldKey), rowIndex);
	}

	public void updateCellFmt(java.util.List<String> fieldKeys, int rowIndex) {
		Map<Integer, java.util.List<String>> fmt = new HashMap<>();
		fmt.put(rowIndex, fieldKeys);
		updateCellFmt(fmt);
	}

	/**
	 * All overloads end here, sending a map from row index to field keys in one call.
	 */
	public void updateCellFmt(Map<Integer, java.util.List<String>> rowsFmtMapping) {
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		clientViewProxy.updateCellFmt(getKey(), rowsFmtMapping);
	}

	/**
	 * Provider of per-row formats for the bound page; set by getEntryData when material precision
	 * applies and read by getRowBindValue.
	 */
	private NumberFormatProvider numberFormatProvider = null;

	/**
	 * Returns the stored provider only when reuse is true and one exists; otherwise builds a new
	 * one and stores it only when reuse is true.
	 */
	private NumberFormatProvider getNumberFormatProvider(DynamicObject[] dataEntitys, int rowStartIndex,
			boolean reuse) {
		// All callers in this class pass false, so they always get a fresh provider.
		if (this.numberFormatProvider != null && reuse) {
			return this.numberFormatProvider;
		}
		IDataModel model = this.view.getModel();
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		java.util.List<FmtField> fmtFields = new ArrayList<FmtField>();
		for (FieldEdit ctl : this.getFieldEdits()) {
			// 扁平化字段忽略
			if (ctl.isFlatField()) {
				continue;
			}
			// Decimal fields carry their control property name so the provider can find the unit
			// or currency that sets precision.
			if (ctl instanceof DecimalEdit) {
				IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
				String propName = ((DecimalEdit) ctl).getControlPropName();
				FmtField fmtField = new FmtField(prop, ctl.getKey(), propName);
				fmtFields.add(fmtField);
			} else if (ctl instanceof DateTimeEdit) {
				IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
				// Date fields get no related organization; other date-time fields take it from
				// their DateTimeProp.
				FmtField fmtField = new FmtField(prop, ctl.getKey(),
						ctl instanceof DateEdit ? null : ((DateTimeProp) prop).getRelateOrg());
				fmtFields.add(fmtField);
			} else if (ctl instanceof DateRangeEdit) {
				// A date range is formatted by its start date property.
				IDataEntityProperty prop = entryType.getProperties()
						.get(((DateRangeEdit) ctl).getStartDateFieldKey());
				FmtField fmtField = new FmtField(prop, ctl.getKey(), null);
				fmtFields.add(fmtField);
			}
		}
		DynamicCollectionProperty entryProp = (DynamicCollectionProperty) this.getModel()
				.getProperty(this.getEntryKey());
		// The rows are wrapped in a collection of the entry's item type under the entry's parent,
		// and the start index keys formats by absolute row.
		java.util.List<DynamicObject> dynamicObjects = Arrays.asList(dataEntitys);
		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(
				entryProp.getDynamicCollectionItemPropertyType(), entryProp.getParent(), dynamicObjects);
		NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, dynamicObjectCollection,
				this.getModel().getDataEntity(), rowStartIndex);
		// Only reuse stores the provider, so non-reuse calls leave the field as it was.
		if (reuse) {
			this.numberFormatProvider = numberFormatProvider;
		}
		return numberFormatProvider;
	}

	/**
	 * Builds the four format maps the client reads: column, currency, unit and time zone.
	 */
	private Map<String, Object> getFmtInfo(DynamicObject[] dataEntitys, int rowStartIndex) {
		NumberFormatProvider numberFormatProvider = getNumberFormatProvider(dataEntitys, rowStartIndex, false);
		Map<String, Object> numFmtInfo = new HashMap<String, Object>();
		numFmtInfo.put(COLFMT, numberFormatProvider.getColfmt());
		numFmtInfo.put(CURRENCYFMT, numberFormatProvider.getCurrencyfmt());
		numFmtInfo.put(UNITFMT, numberFormatProvider.getUnitfmt());
		numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
		return numFmtInfo;
	}

	/**
	 * Returns the sub-map of fmtinfo under key, creating and storing an empty one when missing so
	 * later puts land in fmtinfo.
	 */
	private Map<String, Object> getFmtInfo(String key) {
		// Null means no page has been bound yet, which callers take as the sign to call the client
		// instead.
		if (fmtinfo == null) {
			return null;
		}
		Map<String, Object> numFmt = (Map<String, Object>) fmtinfo.get(key);
		if (numFmt == null) {
			numFmt = new HashMap<String, Object>();
			fmtinfo.put(key, numFmt);
		}
		return numFmt;
	}

	/**
	 * 设置前端需要数量精度配置
	 * 
	 * @param prop
	 * @param value
	 */
	@Deprecated
	@SdkInternal
	public void setNumFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		// Same behaviour as setFmtInfo.
		setFmtInfo(prop, value);
	}

	/**
	 * Returns the controls bound as children of the property, read from the form's cached binder
	 * map under the lower-cased property name plus .child.
	 */
	private <T extends Control> java.util.List<T> getChildEdits(String propertyName) {
		BinderMap binderMap = null;
		// Without a binder map in the form config the list stays empty.
		if (view.getFormShowParameter().getFormConfig().isHasBinderMap()) {
			binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),
					"_bindermap_");
		}
		java.util.List<Control> fes = new ArrayList<Control>();
		if (binderMap != null) {
			// Keys the view cannot resolve to a control are skipped.
			java.util.List<String> sf = (java.util.List<String>) binderMap.getMap()
					.get(propertyName.toLowerCase() + ".child");
			if (sf != null) {
				for (String key : sf)
					if (view.getControl(key) != null)
						fes.add(view.getControl(key));
			}
		}
		// The list is returned as the caller's type with no per-element check.
		return (java.util.List<T>) (java.util.List) fes;
	}

	/**
	 * A negative row index sets unit formats for every row of the current page; otherwise only for
	 * the given row.
	 */
	@SdkInternal
	public void setUnitRowFmtInfo(MaterielProp materialProp, int rowIndex) {
		boolean isSplitPage = isNeedPaged();
		// For the whole page the provider's absolute row keys are turned into page positions.
		if (rowIndex < 0) {
			int startIndex = 0;
			int endIndex = 0;
			int rowCount = this.getRowCount();
			if (isSplitPage) {
				// Same range as getEntryData: for 50 rows per page on page 2 the rows are 50 to
				// 100.
				startIndex = (this.getEntryState().getCurrentPageIndex() - 1) * this.getEntryState().getPageRows();
				endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
			} else {
				endIndex = rowCount;
			}
			DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
			NumberFormatProvider provider = this.getNumberFormatProvider(dataEntitys, startIndex, false);
			Map<Integer, Map<String, Object>> allRowfmtInfo = provider.getRowFmtInfo();
			for (Map.Entry<Integer, Map<String, Object>> row : allRowfmtInfo.entrySet()) {
				Map<String, Object> rowFmtInfo = new HashMap<>(16);
				Map<String, Object> unitFmt = new HashMap<>(16);
				unitFmt.put(UNITFMT, row.getValue());
				rowFmtInfo.put(CONSTANT_FMTINFO, unitFmt);
				// Row formats are keyed by absolute row index; the client takes the index in the page.
				setCustomProperties(CONSTANT_FMTINFO, row.getKey() - startIndex, rowFmtInfo);
			}
		} else {
			// Page position of one row: with 50 rows per page on page 3, row 112 gives 12.
			int relativeIndex = rowIndex;
			if (isSplitPage) {
				int pageRows = this.getEntryState().getPageRows();
				int pageIndex = this.getEntryState().getCurrentPageIndex();
				relativeIndex = rowIndex - pageRows * (pageIndex - 1);
			}
			setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
		}
	}

	/**
	 * Format keys already handled; header and column formats are sent once per key, entry formats
	 * once per property and number pair.
	 */
	private Set<String> fmtinfoSet;

	/**
	 * Sets unit formats for a changed unit or material value, choosing column, number or row
	 * formats by where the property lives.
	 */
	@SdkInternal
	public void setRowFmtInfo(IDataEntityProperty prop, DynamicObject value, int rowIndex) {
		if (this.fmtinfoSet == null) {
			this.fmtinfoSet = new HashSet<>(16);
		}
		// Same page position as setUnitRowFmtInfo, used when a single row's format is set.
		int relativeIndex = rowIndex;
		if (this.isNeedPaged()) {
			int pageRows = this.getEntryState().getPageRows();
			int pageIndex = this.getEntryState().getCurrentPageIndex();
			relativeIndex = rowIndex - pageRows * (pageIndex - 1);
		}
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		String fmtkey = prop.getName();
		// A header unit sets one column format, with its material read from the header.
		if (this.getModel().getDataEntityType().getProperty(fmtkey) != null) {
			// 处理单据头的单据单位
			if (prop instanceof UnitProp) {
				// Only unit properties are handled here; other header properties are ignored.
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if (StringUtils.isNotBlank(materielKey)) {
					materiel = (DynamicObject) this.getModel().getValue(materielKey);
				}
				// Only the first call per property writes; later calls for the same property do
				// nothing.
				if (this.fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = getFmtInfo(COLFMT);
					// Before the first bind the format goes to the client by call; afterwards it
					// goes into fmtinfo.
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(),
								FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
				}
			}
		} else if (!this.getEntryKey().equals(prop.getParent().getName())) {
			// 这里兼容非单据体内部的单据单位
			if (prop instanceof UnitProp) {
				// A unit in another entity takes its material from the same parent row when that
				// entity has the material field, otherwise from the header.
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if (StringUtils.isNotBlank(materielKey)) {
					if (value == null) {
						materiel = null;
					} else {
						// 处理非单据体内部的引用表值
						if (prop.getParent().getProperties().containsKey(materielKey)) {
							// Without a parent row the material is null.
							materiel = value.getParent() == null ? null
									: (DynamicObject) prop.getParent().getProperties()
											.get(materielKey).getValueFast(value.getParent());
						} else {
							// 兼容，如果物料和单据单位不在一起则取界面上的物料值
							materiel = (DynamicObject) this.getModel().getValue(materielKey);
						}
					}
				}
				// As in the header case, only the first call per property writes.
				if (this.fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = getFmtInfo(COLFMT);
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(),
								FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
				}
			}
		} else if (this.getEntryKey().equals(prop.getParent().getName())) {
			// A unit in this entry without a material field sets a format keyed by the unit's
			// number; one with a material sets the row's format.
			if (prop instanceof UnitProp) {
				String materiel = ((UnitProp) prop).getMaterielField();
				// With no material field and a null unit there is nothing to format.
				if (StringUtils.isBlank(materiel)) {
					if (value == null) {
						return;
					} else {
						// Format is keyed by the unit's number, so rows sharing a unit share one
						// entry.
						String number = (String) value.get("number");
						Map<String, Object> unitfmt = getFmtInfo(UNITFMT);
						if (unitfmt == null) {
							clientViewProxy.preInvokeControlMethod(this.getKey(), SET_UNITFMTINFO, number,
									FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						} else {
							unitfmt.put(number, FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						}
					}
				} else {
					// A material field that is not a material property leaves the format
					// unchanged.
					IDataEntityProperty materielProp = this.getModel().getProperty(materiel);
					if (!(materielProp instanceof MaterielProp)) {
						return;
					}
					// Recomputed on every call for the row, with no check against fmtinfoSet.
					setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
				}
			} else if (prop instanceof MaterielProp) {
				// 判断物料字段所关联控件中是否有该单据体的单据单位
				java.util.List<FieldEdit> fieldEdits = this.getChildEdits(prop.getName());
				// A changed material updates the row format only when one of its bound child
				// controls is a unit edit of this grid.
				for (FieldEdit fieldEdit : fieldEdits) {
					if (fieldEdit instanceof UnitEdit && fieldEdit.getEntryKey().equalsIgnoreCase(this.key)) {
						setCustomProperties(CONSTANT_FMTINFO, relativeIndex, getRowFmtInfo(rowIndex));
					}
				}
			}
		}
	}

	/**
	 * 设置前端需要的币别配置、单据单位配置、时区时间配置
	 * 
	 * @param prop
	 * @param value
	 */
	@SdkInternal
	public void setFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		// Created lazily, shared with setRowFmtInfo.
		if (this.fmtinfoSet == null) {
			this.fmtinfoSet = new HashSet<>();
		}
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		// Properties of this entry are keyed by name and number, for example currency with number
		// 001 gives currency.001; other properties are keyed by name alone.
		if (this.getEntryKey().equals(prop.getParent().getName())) {
			if (value == null) {
				return;
			}
			String number = (String) value.get("number");
			// A null value returns before this point, so no key is recorded for it.
			String fmtkey = prop.getName() + "." + number;
			// Repeated calls for the same key send nothing.
			if (this.fmtinfoSet.add(fmtkey)) {
				if (prop instanceof CurrencyProp) {
					Map<String, Object> currencyfmt = getFmtInfo(CURRENCYFMT);
					// Before the first bind the format goes through a client call; afterwards it
					// goes into the fmtinfo sub-map under the number.
					if (currencyfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setCurrencyFmtInfo", number,
								FmtInfoUtils.getCurrencyFmt(value));
					} else {
						currencyfmt.put(number, FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					Map<String, Object> unitfmt = getFmtInfo(UNITFMT);
					if (unitfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_UNITFMTINFO, number,
								FmtInfoUtils.getUnitFmt(value));
					} else {
						unitfmt.put(number, FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					Map<String, Object> timezone = getFmtInfo(TIMEZONE);
					if (timezone == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setOrgTimeZone", number,
								FmtInfoUtils.getTimeZone(value));
					} else {
						timezone.put(number, FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		} else {
			// Properties outside this entry set one column format, keyed by property name.
			String fmtkey = prop.getName();
			if (this.fmtinfoSet.add(fmtkey)) {
				Map<String, Object> colfmt = getFmtInfo(COLFMT);
				if (prop instanceof CurrencyProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(),
								FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(),
								FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), SET_COLFMTINFO, prop.getName(),
								FmtInfoUtils.getTimeZone(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		}
	}

	/**
	 * Returns client flex metadata keyed by flex property name, limited to the flex properties
	 * actually used by base data on the given rows.
	 */
	private Map<String, Object> getFlexInfo(DynamicObject[] dataEntitys) {
		IDataModel model = this.view.getModel();
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		// 存储全体单据体的弹性域属性集合
		Map<FlexProp, java.util.List<Long>> flexControlPropMap = new HashMap<>();
		// 存储全体单据体的基础属性集合
		Map<String, BasedataProp> basedataProps = new HashMap<>();

		// Splits the entry's properties into flex properties and base data properties by name.
		for (IDataEntityProperty prop : entryType.getProperties()) {
			if (prop instanceof FlexProp) {
				flexControlPropMap.put((FlexProp) prop, new ArrayList<Long>());
			} else if (prop instanceof BasedataProp) {
				basedataProps.put(prop.getName(), (BasedataProp) prop);
			}
		}
		// Property ids collected per flex property; a set, so ids shared by several rows appear
		// once.
		Map<FlexProp, Set<Long>> flexPropertyIds = new HashMap<>();
		for (FlexProp flexProp : flexControlPropMap.keySet()) {
			// The map starts empty, so each flex property gets a new set.
			Set<Long> ids = flexPropertyIds.get(flexProp);
			if (ids == null || ids.isEmpty()) {
				ids = new HashSet<>();
				flexPropertyIds.put(flexProp, ids);
			}

			// 当前弹性域关联的基础资料属性
			BasedataProp baseProp = basedataProps.get(flexProp.getBasePropertyKey());

			// 收集这些基础资料使用的弹性域属性ID
			BasedataEntityType bdType = (BasedataEntityType) baseProp.getComplexType();

			// Stays null unless the flex property key has to come from the master base data type.
			BasedataEntityType masterBDType = null;
			// 基础资料所关联的弹性域基础资料名称
			String flexPropertyKey = bdType.getFlexProperty();

			// 如果当前基础资料无弹性域关联基础资料， 则取主数据关联的弹性域基础资料。
			if (StringUtils.isBlank(bdType.getFlexProperty()) && (bdType.getMasteridType() == 2)) {
				// Used when the base data type has no flex property and getMasteridType returns 2.
				MasterBasedataProp masterProp = (MasterBasedataProp) bdType
						.getProperty(bdType.getMasteridPropName());
				masterBDType = (BasedataEntityType) masterProp.getComplexType();

				flexPropertyKey = masterBDType.getFlexProperty();
			}

			// A missing flex property key shows an error notice and the loop goes on for this flex
			// property.
			if (StringUtils.isBlank(flexPropertyKey)) {
				getView().showErrorNotification(String.format(ResManager.loadKDString(
						"基础资料“%1$s（%2$s）”未定义弹性域属性。", "EntryGrid_1", BOS_FORM_METADATA), bdType.getDisplayName(),
						bdType.getName()));
			}
			// Rows without base data, or with a master type but no master value, add nothing.
			for (DynamicObject rowData : dataEntitys) {
				Object baseData = baseProp.getValue(rowData);
				if (baseData == null) {
					continue;
				}

				// Ids come from the row's base data, or from its master data when a master type
				// was found.
				java.util.List<Long> flexProperties = null;
				// 单据体行有关联基础资料， 并且没有主数据
				if (masterBDType == null) {
					flexProperties = FlexService.getBaseUseFlexProperties(baseProp.getBaseEntityId(),
							((DynamicObject) baseData).getPkValue(), flexPropertyKey);
				} else {
					Object masterObj = ((DynamicObject) baseData).get(bdType.getMasteridPropName());
					if (masterObj == null) {
						continue;
					}
					flexProperties = FlexService.getBaseUseFlexProperties(masterBDType.getName(),
							((DynamicObject) masterObj).getPkValue(), flexPropertyKey);
				}

				if (flexProperties != null) {
					for (Long propId : flexProperties) {
						ids.add(propId);
					}
				}
			}
		}

		// 获取前端弹性域元数据
		String formId = this.getView().getFormShowParameter().getFormId();
		// One metadata map per flex property, even when no ids were found.
		Map<String, Object> flexUI = new HashMap<String, Object>(16);
		for (Map.Entry<FlexProp, Set<Long>> entry : flexPropertyIds.entrySet()) {
			Set<Long> properties = entry.getValue();
			// The id set is copied into a new list for the metadata request.
			CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, entry.getKey().getName(),
					entry.getKey().getFlexTypeId(), new ArrayList<Long>(properties));
			Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(args);

			// On mobile views the first item's fields are rewritten as card fields, with header
			// from caption and dataIndex from id.
			if (this.getView() instanceof IMobileView) {
				java.util.List<Map<String, Object>> items = (java.util.List<Map<String, Object>>) ((Map<String, Object>) ((java.util.List<Object>) map
						.get("items")).get(0)).get("items");
				for (Map<String, Object> map2 : items) {
					map2.put("type", "cardfield");
					map2.put("header", map2.get("caption"));
					map2.put("dataIndex", map2.get("id"));
				}
			}
			// Keyed by the flex property name.
			flexUI.put(entry.getKey().getName(), map);
		}
		return flexUI;

	}

	/**
	 * Returns a plain AbstractFlexBasedataService when the flex type names no service class,
	 * otherwise a new instance of the named class.
	 */
	private IFlexBasedataService getFlexBasedataService(FlexProp flexProp) {
		FlexType flexType = FlexEntityMetaUtils.getFlexType(flexProp.getFlexTypeId());
		if (StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		}
		Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
		IFlexBasedataService service = (IFlexBasedataService) TypesContainer.createInstance(cls);
		return service;
	}

	/**
	 * Moves back one page; getEntryData clamps the index, so page 1 stays on page 1.
	 */
	@KSMethod
	public void previous() {
		AbstractGrid.GridState entryState = this.getEntryState();
		// The index changes only when the fetch succeeds; a confirm prompt leaves it for
		// confirmCallBack.
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		if (onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			bindPageData(null);
		}
	}

	@KSMethod
	public void next() {
		AbstractGrid.GridState entryState = this.getEntryState();
		// Moves forward one page; past the last page the index is clamped when bound.
		int currentPageIndex = entryState.getCurrentPageIndex() + 1;
		if (onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			bindPageData(null);
		}
	}

	/**
	 * Returns true when the target page can be shown now, loading its batch when needed; returns
	 * false when it asked the user to confirm.
	 */
	protected boolean onFetchPageData(int pageIndex, int pageRows) {
		EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
		int rowCount = this.getRowCount();
		// For 20 rows per page, page 4 spans rows 60 to 80, capped at the row count.
		int startIndex = (pageIndex - 1) * pageRows;
		int endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
		// No fetch is needed when both the first and last target rows are in the loaded batch.
		if (entryInfo.inCurrentPage(startIndex) && entryInfo.inCurrentPage(endIndex - 1))
			return true;
		this.getModel().getDataEntity(true); // update model cache data row indexs
		// Unsaved changes would be lost by loading another batch, so the user is asked first and
		// the fetch resumes in confirmCallBack.
		if (this.getModel().getDataChanged()) {
			// The callback id carries the target page, for example "cp4".
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONTINUE_FETCH_PAGE_DATA + pageIndex,
					this);
			Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "EntryGrid_2",
					BOS_FORM_METADATA));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续操作", "EntryGrid_3",
					BOS_FORM_METADATA));
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			String msg = String.format(ResManager.loadKDString(
					"检测到您有更改内容，请先保存再进行操作%s(由于大分录分批处理机制，跨批次编辑将会丢失数据)", "EntryGrid_4", BOS_FORM_METADATA),
					"\r\n");
			this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save,
					confirmCallBacks, btnNameMaps);
			// False keeps the caller from moving the page until the user answers.
			return false;
		} else {
			// The fetch is skipped when the loaded collection is empty and the page info does not
			// show a batch positioned past row 0 with a row count equal to its start.
			DynamicObjectCollection coll = this.getModel().getEntryEntity(this.entryKey);
			// 空分录处理
			if (coll.isEmpty() && (entryInfo == null || entryInfo.getRowCount() == null
					|| entryInfo.getStartRowIndex() <= 0 || entryInfo.getRowCount() != entryInfo.getStartRowIndex())) {
			} else
				coll.fetchEntryRows(startIndex, this.getModel().getEntryPageSize());
		}
		return true;
	}

	/**
	 * Resumes a page move after the user chose Yes; any other answer or callback id only resyncs
	 * the client pager.
	 */
	@Override
	@SdkInternal
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// Only Yes on a page-fetch callback loads the page.
		if (e.getCallBackId().startsWith(CONTINUE_FETCH_PAGE_DATA) && e.getResult() == MessageBoxResult.Yes) {
			// Removes the prefix to recover the page, so "cp4" gives 4.
			int pageIndex = Integer.parseInt(e.getCallBackId().replace(CONTINUE_FETCH_PAGE_DATA, ""));
			DynamicObjectCollection coll;
			AbstractGrid.GridState entryState = this.getEntryState();
			int startIndex = (pageIndex - 1) * entryState.getPageRows();
			IDataEntityProperty property = this.getModel().getProperty(this.entryKey);
			// A sub-entry is read through the model; a top-level entry is read straight from the
			// root entity.
			if (property instanceof SubEntryProp) {
				coll = this.getModel().getEntryEntity(this.entryKey);

			} else {
				coll = (DynamicObjectCollection) property.getValueFast(this.getModel().getDataEntity());
			}
			// 空分录处理
			if (coll.isEmpty() && !coll.getRootEntity().getDataEntityState().isSplitPage()) {
				// An empty entry that is not split-page needs no fetch, so the page is switched
				// and bound at once.
				entryState.setCurrentPageIndex(pageIndex);
				bindPageData(null);
				return;
			}
			EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
			// Loads one batch of the entry's page size from the page's first row.
			coll.fetchEntryRows(startIndex, entryInfo.getPageSize());
			// The owner's last-dirty bit 0 is set, then the sub-entry refreshes the whole model
			// cache while a top-level entry refreshes only its entry cache.
			if (property instanceof SubEntryProp) {
				((DynamicObject) coll.getParent()).getLastDirty().set(0, true);
				this.getModel().updateCache();
			} else {
				this.getModel().getDataEntity().getLastDirty().set(0, true);
				this.getModel().updateEntryCache(coll);
			}
			// Switch and bind happen after the cache update so the new rows are bound.
			entryState.setCurrentPageIndex(pageIndex);
			bindPageData(null);
		} else {
			// Sends the unchanged page numbers back so the client pager matches the server.
			this.updateEntryPaginationInfo();
		}
	}

	/**
	 * getEntryData runs in full, so rules and bind-data listeners also run, though only four pager
	 * numbers are sent.
	 */
	private void updateEntryPaginationInfo() {
		EntryData entrydata = getEntryData();
		if (entrydata == null) {
			return;
		}
		Map<String, Object> dataInfo = entrydata.getData();
		if (dataInfo == null) {
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		// Missing values are sent as 0.
		data.put("datacount", dataInfo.get("datacount") == null ? 0 : dataInfo.get("datacount"));
		data.put("pagecount", dataInfo.get("pagecount") == null ? 0 : dataInfo.get("pagecount"));
		data.put("pageindex", dataInfo.get("pageindex") == null ? 0 : dataInfo.get("pageindex"));
		data.put("pagerows", dataInfo.get("pagerows") == null ? 0 : dataInfo.get("pagerows"));
		// Sends only pager values, no rows.
		clientViewProxy.invokeControlMethod(this.getKey(), "updatePaginationInfo", data);
	}

	/**
	 * Jumps to the given page through the same fetch and confirm flow as next.
	 */
	@KSMethod
	public void setPageIndex(int pageIndex) {
		AbstractGrid.GridState entryState = this.getEntryState();
		if (onFetchPageData(pageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(pageIndex);
			bindPageData(null);
		}
	}

	/**
	 * Returns the selection held in grid state.
	 */
	@KSMethod
	public int[] getSelectRows() {
		AbstractGrid.GridState entryState = this.getEntryState();
		return entryState.getSelectedRows();
	}

	@KSMethod
	@Deprecated
	@SdkInternal
	public long[] getAllSelectRows() {
		AbstractGrid.GridState entryState = this.getEntryState();
		int[] indexs = entryState.getSelectedRows();
		// Copies each int index into a long.
		long[] selectRows = new long[indexs.length];
		for (int i = 0; i < indexs.length; i++) {
			selectRows[i] = indexs[i];
		}
		return selectRows;
	}

	/**
	 * Nothing to do before initialization.
	 */
	@SdkInternal
	public void beginInit() {
	}

	/**
	 * After initialization every nested field edit learns this grid's entry key and control key.
	 */
	@SdkInternal
	public void endInit() {
		for (FieldEdit fieldEdit : this.getFieldEdits()) {
			fieldEdit.setEntryKey(this.getEntryKey());
			fieldEdit.setEntryControlKey(this.getKey());
		}
	}

	@SdkInternal
	public boolean isInitialized() {
		return false;
	}

	/**
	 * 设置栏目全屏
	 */
	public void fullScreen() {
		// Asks the client grid to go full screen.
		clientViewProxy.invokeControlMethod(this.getKey(), "gridFullScreen");
	}

	/**
	 * Sends one total to the client bottom bar when the column's summary type is SUM, and writes
	 * it to the summary-to field when one is set.
	 */
	private void callClientAction(String amountKey, EntrySummary entrySummary) {
		Map summaryInfo = getSummaryInfo(amountKey);
		// The flag is stored as text, so it is parsed back to a boolean.
		if (Boolean.parseBoolean((String) summaryInfo.get(SET_FLOAT_BOTTOM))) {
			Map<String, String> floatButtomDatas = new HashMap<>();
			floatButtomDatas.put(amountKey, entrySummary.getFormatValue());
			clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomDatas);
		}
		// The raw sum is stored, which may be null after a failed calculation.
		String summaryField = (String) summaryInfo.get(SUMMARY_FIELD);
		if (StringUtils.isNotBlank(summaryField)) {
			this.getModel().setValue(summaryField, entrySummary.getSumValue());
			FormRoot root = (FormRoot) this.getView().getRootControl();
			// Looks up the target control by property name across the whole form.
			Control ctl = findControl(summaryField, root.getItems());
			if (ctl instanceof FieldEdit) {
				// The view is refreshed only once the model is initialized; the control is then
				// disabled under the ENTRY_SUM lock at row -1.
				if (this.getModel().isInitialized()) {
					this.getView().updateView(ctl.getKey());
				}
				((FieldEdit) ctl).setEnable("ENTRY_SUM", Boolean.FALSE, -1);
			}
		}
	}

	/**
	 * Returns the first field edit, depth-first, whose property name matches, or null.
	 */
	private Control findControl(String fieldKey, java.util.List<Control> items) {
		for (Control ctl : items) {
			if ((ctl instanceof FieldEdit)
					&& StringUtils.equals(fieldKey, ((FieldEdit) ctl).getProperty().getName())) {
				return ctl;
			}
			if (ctl instanceof Container) {
				Control subCtl = findControl(fieldKey, ((Container) ctl).getItems());
				if (subCtl != null)
					return subCtl;
			}
		}
		return null;
	}

	/**
	 * Shows plugin-supplied bottom values and removes those keys from the lazy queue so
	 * postLazySummaryAction does not overwrite them.
	 */
	@KSMethod
	public void setFloatButtomData(Map<String, String> floatButtomData) {
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomData);
		removeLazySummaryCtl(floatButtomData);
	}

	/**
	 * Same as the single-map form, but a lazy-summary caller keeps its keys queued.
	 */
	@Deprecated
	@KSMethod
	@SdkInternal
	public void setFloatButtomData(Map<String, String> floatButtomData, boolean fromLazySummary) {
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomData);
		if (fromLazySummary)
			return;
		removeLazySummaryCtl(floatButtomData);
	}

	/**
	 * Sends all maps as one array and unqueues every key found in any of them.
	 */
	@KSMethod
	public void setFloatButtomData(java.util.List<Map<String, String>> floatButtomDatas) {
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomDatas.toArray());
		Set<String> keys = new HashSet<>(10);
		for (Map<String, String> floatData : floatButtomDatas) {
			for (Map.Entry<String, String> it : floatData.entrySet()) {
				keys.add(it.getKey());
			}
		}
		removeLazySummaryCtl(keys.toArray(new String[0]));
	}

	/**
	 * Control keys waiting for a total; filled by setAmountTotalFloatButtomData, emptied by
	 * postLazySummaryAction, trimmed by onAmountChange and setFloatButtomData.
	 */
	private Set<String> lazySummaryFields = new HashSet<>(3);

	/**
	 * A set, so queuing a key twice keeps one entry.
	 */
	private void addLazySummaryCtl(String... ctlKeys) {
		lazySummaryFields.addAll(Arrays.asList(ctlKeys));
	}

	private void clearLazySummaryCtl() {
		lazySummaryFields.clear();
	}

	/**
	 * Keys not in the queue are ignored.
	 */
	private void removeLazySummaryCtl(String... ctlKey) {
		lazySummaryFields.removeAll(Arrays.asList(ctlKey));
	}

	/**
	 * Removes every key of the map from the queue.
	 */
	private void removeLazySummaryCtl(Map<String, String> floatButtomData) {
		Set<String> keys = new HashSet<>(10);
		for (Map.Entry<String, String> it : floatButtomData.entrySet()) {
			keys.add(it.getKey());
		}
		lazySummaryFields.removeAll(keys);
	}

	/**
	 * Sums one decimal property over the rows currently loaded in the model; other property types
	 * return zero.
	 */
	@Deprecated
	@SdkInternal
	public BigDecimal getSum(String prop) {
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(this.getEntryKey());
		BigDecimal sum = BigDecimal.ZERO;
		// The property is looked up on the entry's row type; an unknown name gives zero.
		DynamicProperty property = entryEntity.getDynamicObjectType().getProperty(prop);
		// Null values are skipped.
		if (property instanceof DecimalProp) {
			for (DynamicObject row : entryEntity) {
				BigDecimal value = row.getBigDecimal(prop);
				if (value != null) {
					sum = sum.add(value);
				}
			}
		}
		return sum;
	}

	// EntryGridBindDataListener
	@KSMethod
	public void addDataBindListener(EntryGridBindDataListener listener) {
		// Listeners run in the order added.
		this.bindDataListeners.add(listener);
	}

	/**
	 * Wraps the values in an event and fires it to every bind-data listener.
	 */
	protected void fireBindEntryGridDataEvent(java.util.List<RowDataEntity> rows, Map<String, Object> data,
			int startIndex) {
		EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rows, data, startIndex);
		this.fireBindEntryGridDataEvent(e);
	}

	/**
	 * Each listener runs in its own trace span; an exception stops the listeners after it.
	 */
	private void fireBindEntryGridDataEvent(EntryGridBindDataEvent e) {
		for (EntryGridBindDataListener listener : this.bindDataListeners) {
			// Span name is the listener class plus .entryGridBindData.
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".entryGridBindData")) {
				listener.entryGridBindData(e);
			}
		}
	}

	/**
	 * Opens the upload view of the attachment control named by c for row r, locked when l reads
	 * true.
	 */
	@SdkInternal
	public void attachmentClick(Map<String, Object> params) {
		// c and r must be present, and r must be an Integer.
		String key = params.get("c").toString();
		int row = (int) params.get("r");
		// A missing l counts as false; otherwise its text is parsed as a boolean.
		boolean lock = Boolean.valueOf(params.get("l") == null ? "false" : params.get("l").toString());
		IAttachmentEdit attachmentEdit = (IAttachmentEdit) this.getView().getControl(key);
		attachmentEdit.openEntryUploadView(row, lock);
	}

	/**
	 * 切换表格 、列表两种视图
	 * 
	 * @param entryViewType
	 */
	public void switchGridView(EntryViewType entryViewType) {
		// Tells the client which view type to show.
		clientViewProxy.invokeControlMethod(this.getKey(), "switchGridView", entryViewType.getValue());
	}

	/**
	 * Handles the row-number menu: insertentry adds a row and focuses it, deleteentry deletes the
	 * focused row.
	 */
	@SdkInternal
	public void seqOperationClick(String seqOperateKey) {
		int focusRow = -1;
		// The focused row is -1 when none is focused.
		int rowKey = this.getEntryState().getFocusRow();
		IDataModel model = this.getModel();
		switch (seqOperateKey) {
			// With a focused row one row is appended relative to it; without one a new row is
			// created.
			case "insertentry":
				if (rowKey >= 0) {
					focusRow = model.appendEntryRow(this.entryKey, rowKey, 1)[0];
				} else {
					focusRow = model.createNewEntryRow(this.entryKey);
				}
				selectRows(focusRow, true);
				break;
			// Nothing is deleted when no row is focused.
			case "deleteentry": {
				int[] rowIndexs = { rowKey };
				if (rowIndexs.length > 0 && rowIndexs[0] != -1) {
					model.deleteEntryRows(this.entryKey, rowIndexs);
					// Focus moves to the row above; deleting row 0 passes -1.
					selectRows(rowIndexs[0] - 1);
				}
				break;
			}
			// Other keys are ignored.
			default:
				break;
		}
	}

	/**
	 * Sends a lock change for the given rows: o is empty, l holds the lock value and r the row
	 * indexes.
	 */
	public void setRowLock(boolean value, int[] rowIndexes) {
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		Map<String, Object> enableMap = new HashMap<>();
		enableMap.put("o", "");
		enableMap.put("l", value);
		enableMap.put("r", rowIndexes);
		clientViewProxy.invokeControlMethod(this.getKey(), "rowlock", enableMap);
	}

	/**
	 * Listeners may cancel; otherwise the flag is written to every row of the current page and the
	 * page is bound once.
	 */
	public void setColAllChecked(String colKey, boolean checked) {
		EntryGridColAllCheckedEvent e = new EntryGridColAllCheckedEvent(this, colKey, checked);
		// Each listener runs in its own trace span, in the order added.
		for (EntryGridColAllCheckedListener listener : this.colAllCheckedListeners) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".entryGridColAllChecked")) {
				listener.entryGridColAllChecked(e);
			}
		}
		// A cancelled event changes no rows and sends nothing.
		if (e.isCancel()) {
			return;
		}
		// The page range comes from getEntryData, so rows outside the current page are not
		// changed.
		int startIndex = getEntryData().getStartIndex();
		int endIndex = getEntryData().getEndIndex();
		// Stopping cell updates makes bindData return early while values are written row by row.
		setStopUpdateCell(true);
		for (int i = startIndex; i < endIndex; i++) {
			this.getModel().setValue(colKey, Boolean.valueOf(checked), i);
		}
		setStopUpdateCell(false);
		// One bind after the writes, then the client header checkbox is set to match.
		bindPageData(null);
		setGridColAllValue(colKey, checked);
	}

	/**
	 * Sends the column key as c and the checked flag as v.
	 */
	private void setGridColAllValue(String colKey, boolean checked) {
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		Map<String, Object> ret = new HashMap<>();
		ret.put("c", colKey);
		ret.put("v", checked);
		clientViewProxy.invokeControlMethod(this.getKey(), "setGridColAllValue", ret);
	}

	@KSMethod
	public void addColAllCheckedListener(EntryGridColAllCheckedListener listener) {
		this.colAllCheckedListeners.add(listener);
	}

	/**
	 * Opens the column settings form as a modal, with the merged column settings and the metadata
	 * settings for reset.
	 */
	@SdkInternal
	public void listFieldsControl(java.util.List<Map<String, Object>> columnsWidthInFrontEnd) {
		String entryId = this.getKey();
		String formId = this.getView().getFormShowParameter().getFormId();
		// Column settings from metadata, also passed for the reset action.
		java.util.List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(this.getView(),
				formId, entryId);
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		// Settings saved for this form and grid, merged over the metadata ones.
		java.util.List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
		// 合并元数据中的栏目配置与用户保存的栏目配置
		java.util.List<GridConfigurationRow> mergedGridConfigurationRows = combineRuntimeMeta(gridConfigByMeta,
				gridConfigByDB);
		// The close callback id routes the result to closedCallBack.
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), LIST_FIELDS_CONTROL);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_gridconfig");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(closeCallBack);
		parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(mergedGridConfigurationRows));
		parameter.setCustomParam("gridConfigKey", entryId);
		parameter.setCustomParam("entityNum", formId);
		parameter.setCustomParam("sourceType", "entry");
		// The metadata settings let the dialog offer reset to defaults.
		parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(gridConfigByMeta));
		this.getView().showForm(parameter);
	}

	/**
	 * Applies the column settings dialog result: setConfig saves the user settings, reset renders
	 * the metadata settings and deletes the saved ones; either way the grid is bound again.
	 */
	@Override
	@SdkInternal
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Only the column settings callback is handled here.
		if (LIST_FIELDS_CONTROL.equalsIgnoreCase(evt.getActionId())) {
			IFormView view = evt.getView();
			Map<String, Object> result = (Map<String, Object>) evt.getReturnData();
			// A dialog closed without data changes nothing.
			if (result != null) {
				String action = (String) result.get("action");
				GridConfigDAO gridConfigDAO = new GridConfigDAO();
				String entryKey = (String) result.get("gridConfigKey");
				// The returned JSON is parsed into rows and saved for this form and grid key.
				if ("setConfig".equals(action)) {
					String gridConfigStr = (String) result.get("gridConfig");
					java.util.List<GridConfigurationRow> configRows = SerializationUtils
							.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
					gridConfigDAO.saveGridConfig(view.getFormShowParameter().getFormId(), entryKey, configRows);
				} else if ("reset".equals(action)) {
					// Reset renders the metadata settings first, then deletes the saved user
					// settings.
					String gridConfigStr = (String) result.get("resetGridConfig");
					java.util.List<GridConfigurationRow> resetGridConfig = SerializationUtils
							.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
					GridConfigRenderUtils.renderGridConfig(view, entryKey, resetGridConfig);
					gridConfigDAO.deleteGridConfig(view.getFormShowParameter().getFormId(), entryKey);
				}
				// The grid is found by the returned key and bound with the root entity as context.
				AbstractGrid grid = (AbstractGrid) view.getControl(entryKey);
				grid.bindData(new BindingContext(view.getModel().getDataEntity()));
			}
		}
	}

	/**
	 * Receives column info from the client and does nothing with it.
	 */
	@SdkInternal
	public void postColsInfo(java.util.List<Map<String, Object>> listColumns) {
	}

	/**
	 * Stores the client filter and recomputes totals; listeners can cancel the sum.
	 */
	@SdkInternal
	public void entryFilterChanged(java.util.List<Map<String, Object>> entryFilterArgs) {
		EntryFilterChangedEvent event = new EntryFilterChangedEvent(this, entryFilterArgs);
		this.fireEntryFilterChangedEvent(event);
		// A cancelled sum leaves the stored filter unchanged.
		if (event.isCancelSum()) {
			return;
		}
		// Only the first argument map is read.
		Map<String, Object> argsMap = entryFilterArgs.get(0);
		AbstractGrid.GridState entryState = this.getEntryState();
		Map<String, Object> entryFilter = entryState.getEntryFilter();
		// entryFilterChanged is the negated reset flag, so a reset turns filtering off in
		// calculateSum.
		entryFilter.put("entryFilterChanged", !(Boolean) argsMap.get("reset"));
		entryFilter.put("filterRowIndexs", argsMap.get("rk"));
		entryState.setEntryFilter(entryFilter);
		// summary clears the cached totals, so the next lazy pass sums with the new filter.
		this.summary();
	}

	/**
	 * Listeners run in the order added.
	 */
	public void addFilterChangedListener(EntryFilterChangedListener listener) {
		this.filterChangedListeners.add(listener);
	}

	/**
	 * Each listener runs in its own trace span; an exception stops the listeners after it.
	 */
	private void fireEntryFilterChangedEvent(EntryFilterChangedEvent event) {
		for (EntryFilterChangedListener listener : this.filterChangedListeners) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".entryFilterChanged")) {
				listener.entryFilterChanged(event);
			}
		}
	}

	/**
	 * Appends one row relative to row r, focuses it and starts editing it on the client; nothing
	 * happens if no row was added.
	 */
	public void handleGotoNextRow(Map<String, Object> params) {
		int rowKey = (Integer) params.get("r");
		IDataModel model = this.getModel();
		// r must be an Integer in the params map.
		int[] focusRow = model.appendEntryRow(this.entryKey, rowKey, 1);
		// The client gets the new row's index as r.
		if (focusRow.length != 0) {
			selectRows(focusRow[0], true);
			Map<String, Object> nextRowMap = new HashMap<>();
			nextRowMap.put("r", focusRow[0]);
			clientViewProxy.invokeControlMethod(this.getKey(), "cellStartEdit", nextRowMap);
		}
	}

	/**
	 * Carries one column's total: amount field, currency property name, sum and currency object,
	 * and formats the sum with the current user's formats.
	 */
	private static class EntrySummary {
		private String amountFieldKey;
		private String currencyKey;
		private BigDecimal sumValue;
		private DynamicObject controlDynObj;
		/**
		 * Built once per instance on first format request.
		 */
		private FormatObject formatObject;

		public String getAmountFieldKey() {
			return this.amountFieldKey;
		}

		public void setAmountFieldKey(String amountFieldKey) {
			this.amountFieldKey = amountFieldKey;
		}

		public String getCurrencyKey() {
			return this.currencyKey;
		}

		public void setCurrencyKey(String currencyKey) {
			this.currencyKey = currencyKey;
		}

		public BigDecimal getSumValue() {
			return this.sumValue;
		}

		public void setSumValue(BigDecimal sumValue) {
			this.sumValue = sumValue;
		}

		public DynamicObject getControlDynObj() {
			return this.controlDynObj;
		}

		public void setControlDynObj(DynamicObject controlDynObj) {
			this.controlDynObj = controlDynObj;
		}

		/**
		 * Reads the current user's formats through the internationalization service on first use
		 * only.
		 */
		private FormatObject getFormatObject() {
			if (formatObject == null) {
				IInteService inteService = (IInteService) ServiceFactory.getService(IInteService.class);
				Map<String, Object> fmt = inteService.getUserFormat(RequestContext.get().getCurrUserId());
				formatObject = getFormat(fmt);
			}
			return formatObject;
		}

		/**
		 * Copies each non-empty number, time and currency section into its typed format through a
		 * JSON round trip; the date format is always set from its text.
		 */
		private FormatObject getFormat(Map<String, Object> userFormat) {
			FormatObject result = new FormatObject();
			Map<String, Object> numberFormat = (Map<String, Object>) userFormat.get("numberFormat");
			Map<String, Object> timeFormat = (Map<String, Object>) userFormat.get("timeFormat");
			Map<String, Object> currencyFormat = (Map<String, Object>) userFormat.get("currencyFormat");
			// Each section must be present, since empty is checked on it directly.
			if (!numberFormat.isEmpty()) {
				String fmt = SerializationUtils.toJsonString(numberFormat);
				result.setNumberFormat(
						(NumberFormatObject) SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
			}
			if (!timeFormat.isEmpty()) {
				String fmt = SerializationUtils.toJsonString(timeFormat);
				result.setTimeFormat((TimeFormatObject) SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
			}
			if (!currencyFormat.isEmpty()) {
				String fmt = SerializationUtils.toJsonString(currencyFormat);
				result.setCurrencyFormat(
						(CurrencyFormatObject) SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
			}
			// dateFormat must be present, as its text is read directly.
			result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));
			return result;
		}

		/**
		 * Returns an empty string without a currency object or sum; otherwise formats the sum as
		 * currency with the currency's sign and AMTPRECISION as minimum fraction digits.
		 */
		private String getFormatValue() {
			DynamicObject controlDynObj = this.getControlDynObj();
			if (controlDynObj == null || this.getSumValue() == null) {
				return "";
			}
			FormatObject formatObj = this.getFormatObject();
			// The symbol and digits are written into the cached format object before each use.
			String currencySymbol = controlDynObj.getString("sign");
			int minimumFractionDigits = controlDynObj.getInt(AMTPRECISION);
			formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
			formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
			// With sign $ and precision 2, a sum of 1234.5 is shown with the $ symbol and at least
			// two decimals, the rest following the user's currency format.
			return FormatFactory.get(FormatTypes.Currency).getFormat(formatObj).format(this.getSumValue());
		}
	}

	/**
	 * Merges saved column settings over metadata: saved columns keep their order and settings but
	 * take names from metadata, unknown columns are dropped, and metadata columns the user never
	 * saved are appended.
	 */
	private static java.util.List<GridConfigurationRow> combineRuntimeMeta(
			java.util.List<GridConfigurationRow> metaGridConfig,
			java.util.List<GridConfigurationRow> userGridConfig) {
		// Empty metadata or no saved settings returns the metadata list unchanged.
		if (CollectionUtils.isEmpty(metaGridConfig)) {
			return metaGridConfig;
		}
		if (CollectionUtils.isEmpty(userGridConfig)) {
			return metaGridConfig;
		}
		// Duplicate field keys in metadata make toMap throw IllegalStateException.
		Map<String, GridConfigurationRow> colsMetaMap = metaGridConfig.stream()
				.collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity()));
		java.util.List<GridConfigurationRow> newMeta = new ArrayList<>(metaGridConfig.size());
		// For metadata a, b, c and saved c, x, a the result starts c, a; x is dropped.
		for (Iterator<GridConfigurationRow> it = userGridConfig.iterator(); it.hasNext();) {
			GridConfigurationRow userConfig = it.next();
			String fieldKey = userConfig.getFieldKey();
			GridConfigurationRow colMeta = colsMetaMap.get(fieldKey);
			// Saved columns no longer in metadata are skipped.
			if (colMeta == null) {
				continue;
			}
			// The saved row object itself is changed and reused in the result.
			userConfig.setFieldName(colMeta.getFieldName());
			newMeta.add(userConfig);
			java.util.List<GridConfigurationRow> children = colMeta.getChildren();
			// Children are merged the same way, one level at a time.
			userConfig.setChildren(combineRuntimeMeta(children, userConfig.getChildren()));
			colsMetaMap.remove(fieldKey);
		}

		// Metadata columns left over, b in the example, follow in the map's iteration order.
		newMeta.addAll(colsMetaMap.values());
		return newMeta;
	}

	/**
	 * Sets the page size and returns to page 1, then fires the pager click and binds when the page
	 * can be shown.
	 */
	@Override
	@KSMethod
	public void setPageRows(int rows) {
		AbstractGrid.GridState entryState = this.getEntryState();
		// Page index and size are stored before the fetch, so they stay changed even when the
		// fetch waits for confirmation.
		int currentPageIndex = 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		entryState.setPageRows(rows);
		// After a confirm prompt the bind happens in confirmCallBack, without the pager click
		// event.
		if (onFetchPageData(currentPageIndex, rows)) {
			firePagerClick(entryState.getCurrentPageIndex(), rows);
			bindPageData(null);
		}
	}
	
	
	/**
	 * Tells the client to hide select-all for this grid by updating the control's metadata.
	 */
	public void suppressSelectAll() {
		Map<String, Object> item = new HashMap<>();
		item.put("suppressSelectAll", true);
		this.getView().updateControlMetadata(getKey(), item);
	}

}
