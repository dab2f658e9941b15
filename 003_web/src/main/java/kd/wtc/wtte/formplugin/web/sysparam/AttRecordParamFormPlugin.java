/*
 * Builds the attendance-record parameter form: it adds one checkbox per bill type that has status
 * C and is enabled, and keeps their values as JSON text in the actualdata field. The checkboxes
 * come from no stored layout. loadCustomControlMetas and beforeBindData add the panel and runtime
 * controls, and getEntityType registers a non-persisted boolean property per key. onGetControl
 * supplies the edit control. Each of these derives keys with
 * WTTESystemParamQueryUtil.getBillTypeKey, so control, field and property line up. Switching
 * needfreeze off is reverted while frozen attendance records exist, and a prompt with a link to
 * the record summary report is shown.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtte.business.accountinfo.AccountInfoImpl;
import kd.wtc.wtte.business.accountinfo.IAccountInfoCommon;

import org.apache.commons.lang3.StringUtils;

/**
 * 考勤记录参数设置表单插件
 */
public class AttRecordParamFormPlugin extends HRCoreBaseBillEdit {

	private static final Log LOG = LogFactory.getLog(AttRecordParamFormPlugin.class);

	private static final String NEED_FREEZE = "needfreeze";

	private static final String PAGE_WTTE_RECORDSUMREPORT = "wtte_recordsumreport";

	private static final String STR_SHOW_ATTERECORD = "SHOW_ATTERECORD";

	private static final String KEY_BILLCONTENTFLEX = "billcontentflex";

	private static final String KEY_NEWFLEX = "newflex";

	private static final String PAGE_WTBD_BILLTYPE = "wtbd_billtype";

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
		super.loadCustomControlMetas(args);
		// Layout metadata for the dynamic panel is attached to the billcontentflex container by
		// id; 8 and 2 are only capacity hints.
		FlexPanelAp newFlex = createDynamicPanel();
		List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(8);
		items.add(newFlex.createControl());
		Map<String, Object> cusControlPanelItems = Maps.newHashMapWithExpectedSize(2);
		cusControlPanelItems.put("id", KEY_BILLCONTENTFLEX);
		cusControlPanelItems.put("items", items);
		args.getItems().add(cusControlPanelItems);
	}

	/**
	 * 动态创建单据类型复选框面板
	 * 
	 * @return 包含各单据类型复选框的面板
	 */
	private FlexPanelAp createDynamicPanel() {
		FlexPanelAp newFlex = new FlexPanelAp();
		newFlex.setKey(KEY_NEWFLEX);
		// Runs a new query on each call; one checkbox is built per returned bill type, in query
		// order.
		DynamicObject[] billTypeArr = getBillType();
		for (DynamicObject billType : billTypeArr) {
			FieldAp fieldAp = new FieldAp();

			// The same key serves as control key, field key and, in getEntityType, property name,
			// which binds each checkbox to its boolean property.
			String key = WTTESystemParamQueryUtil.getBillTypeKey(billType.getLong("id"));
			fieldAp.setKey(key);

			OrmLocaleValue ormLocaleValue = (OrmLocaleValue) billType.getLocaleString("name");
			// The caption uses only the default-language item of the bill type's name.
			fieldAp.setName(new LocaleString(ormLocaleValue.getDefaultItem()));

			CheckBoxField field = new CheckBoxField();
			field.setKey(key);
			field.setShowStyle(2);
			fieldAp.setField(field);

			Margin margin = new Margin();
			margin.setRight("10px");
			margin.setTop("-20px");
			Style style = new Style();
			style.setMargin(margin);
			fieldAp.setStyle(style);

			fieldAp.setWidth(new LocaleString("90px"));
			newFlex.getItems().add(fieldAp);
		}
		return newFlex;
	}

	/**
	 * 查询已审核且可用的单据类型
	 * 
	 * @return 单据类型数组
	 */
	private DynamicObject[] getBillType() {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_WTBD_BILLTYPE);
		// A bill type must match both filters to be returned, and only id and name are loaded.
		QFilter status = new QFilter("status", "=", "C");
		QFilter enable = new QFilter("enable", "=", "1");
		return helper.query("id,name", new QFilter[] { enable, status });
	}

	/**
	 * 获取单据类型Key列表
	 * 
	 * @return 单据类型Key列表
	 */
	private List<String> getKeyList() {
		List<String> keyList = new ArrayList<>(10);

		DynamicObject[] billTypes = getBillType();
		for (DynamicObject billType : billTypes) {
			// Same key derivation as createDynamicPanel, so this list matches the checkboxes built
			// there.
			String key = WTTESystemParamQueryUtil.getBillTypeKey(billType.getLong("id"));
			keyList.add(key);
		}

		return keyList;
	}

	/**
	 * 在getEntityType事件去注册布尔类型实体实现多选框
	 * 
	 */
	@Override
	public void getEntityType(GetEntityTypeEventArgs args) {
		super.getEntityType(args);

		try {
			// Properties are added to a clone, which replaces the type through setNewEntityType;
			// the original type is not modified.
			MainEntityType newEntityType = (MainEntityType) args.getOriginalEntityType().clone();
			List<String> keyList = getKeyList();
			for (String key : keyList) {
				BooleanProp prop = new BooleanProp();
				prop.setName(key);
				// 动态属性不需要存库
				prop.setDbIgnore(true);
				prop.setAlias("");
				newEntityType.registerSimpleProperty(prop);
			}
			args.setNewEntityType(newEntityType);
			// A parent view, when present, is refreshed after the type is replaced.
			if (getView().getParentView() != null) {
				getView().getParentView().updateView();
			}
		} catch (CloneNotSupportedException ex) {
			// If cloning fails, only a log entry is written and no new type is set, so the
			// checkbox properties are not registered.
			LOG.error("AttRecordParamFormPlugin.getEntityType error", ex);
		}
	}

	/**
	 * 在onGetControl事件生成布尔类型控件
	 * 
	 */
	@Override
	public void onGetControl(OnGetControlArgs args) {
		super.onGetControl(args);
		String controlKey = args.getKey();
		// 只处理单据类型对应的动态控件
		List<String> keyList = getKeyList();
		// Any other key is left to the base class.
		if (!keyList.contains(controlKey)) {
			return;
		}
		// A plain FieldEdit bound to this view is returned for each bill-type key.
		FieldEdit fieldEdit = new FieldEdit();
		fieldEdit.setKey(controlKey);
		fieldEdit.setView(getView());
		args.setControl(fieldEdit);
	}
	
	/**
	 * 绑定数据前动态添加单据类型控件并为其赋值
	 */
	@Override
	public void beforeBindData(EventObject event) {
		super.beforeBindData(event);
		FlexPanelAp newFlex = createDynamicPanel();

		// 动态把容器添加到页面上
		Container container = getView().getControl(KEY_BILLCONTENTFLEX);
		// Only the children of the built panel are added, not the panel itself, so the checkboxes
		// sit directly in billcontentflex.
		container.getItems()
				.addAll(((Container) newFlex.buildRuntimeControl()).getItems());
		// 为动态添加的控件生成索引，以便其他地方能找到这些控件
		getView().createControlIndex(container.getItems());

		List<String> keyList = getKeyList();
		// Saved parameter values keyed by bill-type key; null means no parameter data has been
		// saved yet.
		JSONObject json = WTTESystemParamQueryUtil.getBillTypeData();
		if (json == null) {
			// 尚无参数数据时，默认勾选请假单和补签单
			String vocationKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.VOCATION_ID);
			// Defaults are set only for bill types that are among the currently queried keys.
			if (keyList.contains(vocationKey)) {
				getModel().setValue(vocationKey, true);
			}

			String supplyKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.SUPPLY_SIGN_ID);
			if (keyList.contains(supplyKey)) {
				getModel().setValue(supplyKey, true);
			}

			return;
		}

		for (String key : keyList) {
			// A key absent from the stored JSON is set to null.
			getModel().setValue(key, json.get(key));
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		String propertyName = propertyChangedArgs.getProperty().getName();
		ChangeData changeData = propertyChangedArgs.getChangeSet()[0];

		List<String> keyList = getKeyList();
		if (StringUtils.equals(NEED_FREEZE, propertyName)) {
			// Only a change to false is checked; switching the parameter on passes straight
			// through.
			boolean newVal = (boolean) changeData.getNewValue();
			if (!newVal) {
				boolean hasFrozenData = containFrozenStatusData();
				if (hasFrozenData) {
					// Reverting to TRUE runs this handler again with a true value, which does
					// nothing, so it does not loop.
					getModel().setValue(NEED_FREEZE, Boolean.TRUE);
					showTips();
				}
			}

		} else if (keyList.contains(propertyName)) {
			boolean newVal = (boolean) changeData.getNewValue();
			// Read-modify-write of the JSON text: stored {"k1":true} with k2 unticked becomes
			// {"k1":true,"k2":false}, and other keys keep their values.
			String data = (String) getModel().getValue("actualdata");
			JSONObject json = JSON.parseObject(data);
			// Empty stored text parses to null, so a new object is started.
			if (json == null) {
				json = new JSONObject();
			}
			json.put(propertyName, newVal);
			getModel().setValue("actualdata", json.toJSONString());
		}
	}

	private boolean containFrozenStatusData() {
		IAccountInfoCommon accountInfo = AccountInfoImpl.getInstance();
		// Delegates the frozen-record check to the shared account-info instance.
		return accountInfo.containFrozenStatusData();
	}

	private void showTips() {
		String tipMsg = ResManager.loadKDString("当前存在“已冻结”状态的考勤记录，请先更新全部考勤记录的状态为“未冻结”，再修改本参数。#{0}"
				, "AttRecordParamFormPlugin_0", "wtc-wtte-formplugin");
		String moreMsg = ResManager.loadKDString("查看考勤记录",
				"AttRecordParamFormPlugin_1", "wtc-wtte-formplugin");
		ArrayList<MessageBoxLink> links = new ArrayList<MessageBoxLink>(16);
		MessageBoxLink messageBoxLink = new MessageBoxLink();
		messageBoxLink.setIndex(0);
		messageBoxLink.setText(moreMsg);
		links.add(messageBoxLink);

		// 提示框的回调
		ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(STR_SHOW_ATTERECORD, this);
		// The callback id lets confirmCallBack recognise this prompt among others.
		getView().showMessage(tipMsg, links, MessageTypes.Default, confirmCallBackListener);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
		// Acts only for this prompt's callback id and only on a CUSTOM result; any other close
		// does nothing.
		if (STR_SHOW_ATTERECORD.equals(callBackId) && event.getResult().getValue() == MessageBoxResult.CUSTOM.getValue()) {
			ReportShowParameter showParameter = new ReportShowParameter();
			showParameter.setFormId(PAGE_WTTE_RECORDSUMREPORT);
			// The report opens in a new main tab without its title.
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setShowTitle(false);
			getView().showForm(showParameter);
		}
	}

}
