/*
 * Builds two kinds of user feedback for attendance-period batch operations: an Excel export of
 * per-person results, and a modal list of failure messages. For the export, createHead fixes the
 * column keys and titles, setExportInfo turns each row object into a JSON map whose property names
 * match those keys, and doExport sends both to HRExportDataHelper and starts a browser download.
 * For the failure list, getFailList picks a handler by the "operatekey" custom parameter, and each
 * handler reads JSON person lists from the parent view's page cache under keys specific to that
 * operation. Each handler turns every person into "name + constant suffix" and then appends the
 * no-permission entries. setFailMessageToCache wraps those strings as error entries of an
 * OperationResult and stores the result in the parent's page cache, and showMore does this before
 * it opens the result form, which reads it from there.
 */
package kd.wtc.wtte.business.attrecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;
import kd.wtc.wtte.business.accountinfo.AttSettleConstants;
import kd.wtc.wtte.common.attrecord.OperateConfirmExcelVo;

import org.apache.commons.lang3.BooleanUtils;

public class AttOperConfirmService {
	private static final Log LOGGER = LogFactory.getLog(AttOperConfirmService.class);
	/**
	 * Resource project name passed to every ResManager.loadKDString lookup in this class, so that
	 * all the localized texts here come from one bundle.
	 */
	public static final String PROPERTIES = "wtc-wtte-business";

	public AttOperConfirmService() {
	}

	/**
	 * The rows are built before the file name, and the name is the localized "引出Excel数据_%s"
	 * pattern filled with a timestamp of the pattern month-day, hour-minute-second-millisecond, so
	 * repeated exports get distinct names down to the millisecond.
	 */
	public static void doExport(IFormView view, List<OperateConfirmExcelVo> dataList) {
		List<HRExportHeadObject> head = createHead();
		List<Map<String, Object>> exportDataList = setExportInfo(dataList);

		String format = ResManager.loadKDString("引出Excel数据_%s", "AttOperConfirmService_1", PROPERTIES);
		String nowStr = new SimpleDateFormat("MMdd-HHmmssSSS").format(new Date());  // 当前时间
		// Locale.ROOT keeps the formatting independent of the server's default locale; the only
		// placeholder is the timestamp string.
		String excelName = String.format(Locale.ROOT, format, nowStr);
		String exportUrl = null;
		try {
			// When generation throws IOException, exportUrl keeps its null value and the download
			// step below is skipped.
			exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, head);
		} catch (IOException e) {
			LOGGER.error(ResManager.loadKDString("生成Excel异常:", "AttOperConfirmService_17", PROPERTIES), e);
			view.showErrorNotification(ResManager.loadKDString("生成Excel异常:", "AttOperConfirmService_17", PROPERTIES) + e.getMessage());
		}
		// An empty or null URL skips the download; a failed generation has told the user above.
		if (!StringUtils.isEmpty(exportUrl)) {
			String formId = view.getFormShowParameter().getFormId();
			String appId = view.getFormShowParameter().getAppId();
			// The app and form ids are joined with "&" as extra query parameters on the URL the
			// helper returned, taken from the view that started the export.
			exportUrl = exportUrl.concat("&appId=" + appId + "&fId=" + formId);
			view.download(exportUrl);
		}
	}

	/**
	 * Mutates each passed row by setting its resultDesc, so callers see the localized status on
	 * their own objects afterwards. A result of TRUE gives "正常", while FALSE and also null give
	 * "错误", because BooleanUtils.isTrue treats null as not true. Each row is then converted by
	 * fastjson into a JSONObject whose keys are the bean's property names, which the head keys
	 * from createHead look up.
	 */
	private static List<Map<String, Object>> setExportInfo(List<OperateConfirmExcelVo> dataList) {
		List<Map<String, Object>> resList = new ArrayList<>(dataList.size());
		for (OperateConfirmExcelVo failInfo : dataList) {
			Boolean result = failInfo.getResult();
			if (BooleanUtils.isTrue(result)) {
				failInfo.setResultDesc(ResManager.loadKDString("正常", "AttOperConfirmService_16", PROPERTIES));
			}else {
				failInfo.setResultDesc(ResManager.loadKDString("错误", "AttOperConfirmService_15", PROPERTIES));
			}
			resList.add((JSONObject) JSON.toJSON(failInfo));
		}
		return resList;
	}

	/**
	 * The order of the adds is the column order of the sheet, with the status and reason first.
	 * Thirteen columns are added, so the expected size of 10 is only an initial capacity and the
	 * list grows past it.
	 */
	public static List<HRExportHeadObject> createHead() {
		List<HRExportHeadObject> head = Lists.newArrayListWithExpectedSize(10);
		head.add(new HRExportHeadObject("resultDesc", ResManager.loadKDString("处理状态", "AttOperConfirmService_2", PROPERTIES)));
		head.add(new HRExportHeadObject("reason", ResManager.loadKDString("原因", "AttOperConfirmService_3", PROPERTIES)));
		head.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "AttOperConfirmService_4", PROPERTIES)));
		head.add(new HRExportHeadObject("number", ResManager.loadKDString("人员编号", "AttOperConfirmService_5", PROPERTIES)));
		head.add(new HRExportHeadObject("attperiod", ResManager.loadKDString("考勤期间", "AttOperConfirmService_6", PROPERTIES)));
		head.add(new HRExportHeadObject("beginDate", ResManager.loadKDString("开始日期", "AttOperConfirmService_7", PROPERTIES)));
		head.add(new HRExportHeadObject("endDate", ResManager.loadKDString("结束日期", "AttOperConfirmService_8", PROPERTIES)));
		head.add(new HRExportHeadObject("orgName", ResManager.loadKDString("考勤业务组织", "AttOperConfirmService_9", PROPERTIES)));
		head.add(new HRExportHeadObject("companyName", ResManager.loadKDString("公司", "AttOperConfirmService_10", PROPERTIES)));
		head.add(new HRExportHeadObject("deptName", ResManager.loadKDString("部门", "AttOperConfirmService_11", PROPERTIES)));
		head.add(new HRExportHeadObject("postName", ResManager.loadKDString("岗位", "AttOperConfirmService_12", PROPERTIES)));
		head.add(new HRExportHeadObject("titleName", ResManager.loadKDString("职位", "AttOperConfirmService_13", PROPERTIES)));
		head.add(new HRExportHeadObject("belongYear", ResManager.loadKDString("所属年月", "AttOperConfirmService_14", PROPERTIES)));

		return head;
	}

	/**
	 * 点击查看更多提示信息
	 */
	public static void showMore(IFormView view, AttSettleConstants attSettleConstants) {
		// The failure messages must be in the parent's cache before showForm, because the opened
		// "ide_showoperationresult" form reads the "operationresult" entry. The form is opened on
		// the parent view, and the parent is passed to sendFormAction, because this view is closed
		// right afterwards.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_showoperationresult");
		setFailMessageToCache(view, attSettleConstants);
		view.getParentView().showForm(parameter);
		view.sendFormAction(view.getParentView());
		view.close();
	}

	/**
	 * Every failure string becomes one OperateErrorInfo of level Error, titled with the
	 * "operatename" custom parameter when that is present. The entries are added to the list taken
	 * from getAllErrorInfo of a fresh OperationResult, which is then serialized with complex
	 * properties included. The resulting string is stored under "operationresult" in the parent
	 * view's IPageCache service.
	 */
	public static void setFailMessageToCache(IFormView view,AttSettleConstants attSettleConstants) {
		FormShowParameter param = view.getFormShowParameter();
		Object operateName = param.getCustomParam("operatename");
		IPageCache pageCache = view.getParentView().getService(IPageCache.class);
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(true);
		OperationResult operationResult = new OperationResult();
		List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
		List<String> failList = getFailList(view, attSettleConstants);
		for (String message : failList) {
			OperateErrorInfo errorInfo = new OperateErrorInfo();
			errorInfo.setMessage(message);
			if (operateName != null) {
				errorInfo.setTitle(operateName.toString());
			}
			// The level is stored as the string form of the ErrorLevel.Error enum constant.
			errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
			allErrorInfo.add(errorInfo);
		}
		String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
		pageCache.put("operationresult", serialResult);
	}

	/**
	 * Dispatches on the "operatekey" custom parameter of this view. A key that matches none of the
	 * six cases leaves the list empty, so the cached result then has no error entries.
	 */
	private static List<String> getFailList(IFormView view,AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		FormShowParameter param = view.getFormShowParameter();
		String operateKey = (String)param.getCustomParam("operatekey");
		switch (operateKey) {
			case "frozenbyattperiodbutton":
				list = getFailForFrozenByAttPeriod(view, attSettleConstants);
				break;
			case "unfrozenbyattperiodbutton":
				list = getFailForUnFrozenByAttPeriod(view, attSettleConstants);
				break;
			case "lockbyattperiodbutton":
				list = getFailForLockByAttPeriod(view, attSettleConstants);
				break;
			case "unlockbyattperiodbutton":
				list = getFailForUnLockByAttPeriod(view, attSettleConstants);
				break;
			case "storagebyattperiodbutton":
				list = getFailForStorageByAttPeriod(view, attSettleConstants);
				break;
			case "unstoragebyattperiodbutton":
				list = getFailForUnStorageByAttPeriod(view, attSettleConstants);
				break;
			default:
				break;
		}
		return list;
	}

	/**
	 * Unlock failures come from "lockBeforeStart" and then "lockBeforeStart2", each with its own
	 * suffix, followed by the no-permission entries. A key that is absent or a list that is empty
	 * adds nothing.
	 */
	private static List<String> getFailForUnLockByAttPeriod(IFormView view,AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		IPageCache pageCache = view.getParentView().getPageCache();
		String lockBeforeStart = pageCache.get("lockBeforeStart");
		String lockBeforeStart2 = pageCache.get("lockBeforeStart2");
		List<PersonAttPeriodInfoVo> lockBeforeStartList = JSON.parseArray(lockBeforeStart, PersonAttPeriodInfoVo.class);
		if (lockBeforeStartList != null && lockBeforeStartList.size() != 0) {
			lockBeforeStartList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_LOCKBFSTART));
		}
		List<PersonAttPeriodInfoVo> lockBeforeStart2List = JSON.parseArray(lockBeforeStart2, PersonAttPeriodInfoVo.class);
		if (lockBeforeStart2List != null && lockBeforeStart2List.size() != 0) {
			lockBeforeStart2List.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_LOCKBFSTART2));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

	// 找出锁定的错误信息
	private static List<String> getFailForLockByAttPeriod(IFormView view, AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		IPageCache pageCache = view.getParentView().getPageCache();
		String isLocked = pageCache.get("isLocked");
		String unableLock = pageCache.get("unableLock");
		List<PersonAttPeriodInfoVo> isLockedList = JSON.parseArray(isLocked, PersonAttPeriodInfoVo.class);
		if (isLockedList != null && isLockedList.size() != 0) {
			isLockedList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_ISLOCKED));
		}
		List<PersonAttPeriodInfoVo> unableLockList = JSON.parseArray(unableLock, PersonAttPeriodInfoVo.class);
		if (unableLockList != null && unableLockList.size() != 0) {
			unableLockList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_UNABLELOCK));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

	// 找出反归档的错误信息
	private static List<String> getFailForUnStorageByAttPeriod(IFormView view, AttSettleConstants attSettleConstants) {
		// Each person of "withoutLatestPersonList" gets the latest-period text.
		List<String> list = new ArrayList<>(16);
		IPageCache pageCache = view.getParentView().getPageCache();
		String withoutLatestPersonStr = pageCache.get("withoutLatestPersonList");
		List<PersonAttPeriodInfoVo> withoutLatestPersonList = JSON.parseArray(withoutLatestPersonStr, PersonAttPeriodInfoVo.class);
		if (withoutLatestPersonList != null && withoutLatestPersonList.size() != 0) {
			withoutLatestPersonList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_WITHOUTLATEST));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

	// 找出归档的错误信息
	private static List<String> getFailForStorageByAttPeriod(IFormView view, AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		IPageCache pageCache = view.getParentView().getPageCache();
		String withoutEarliestPersonStr = pageCache.get("withoutEarliestPersonList");
		String withoutAccountPersonStr = pageCache.get("withoutAccountPersonList");
		List<PersonAttPeriodInfoVo> withoutEarliestPersonList = JSON.parseArray(withoutEarliestPersonStr, PersonAttPeriodInfoVo.class);
		List<PersonAttPeriodInfoVo> withoutAccountPersonList = JSON.parseArray(withoutAccountPersonStr, PersonAttPeriodInfoVo.class);
		if (withoutEarliestPersonList != null && withoutEarliestPersonList.size() != 0) {
			withoutEarliestPersonList.forEach(e -> list.add(e.getPersonName()+ attSettleConstants.EXCEPTION_WITHOUTEARLIEST));
		}
		if (withoutAccountPersonList != null && withoutAccountPersonList.size() != 0) {
			withoutAccountPersonList.forEach(e -> list.add(e.getPersonName()+ attSettleConstants.EXCEPTION_WITHOUTACCOUNT));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

	/**
	* @Description: 统计无权限的考勤期间档案
	* @Param: [attSettleConstants, list, pageCache]
	*/
	private static void addWithoutAuth(AttSettleConstants attSettleConstants, List<String> list, IPageCache pageCache) {
		String withoutAuthPeriodStr = pageCache.get("withoutAuthPeriodList");
		List<PersonAttPeriodInfoVo> withoutAuthPeriod = null;
		if (withoutAuthPeriodStr != null) {
			withoutAuthPeriod = JSON.parseArray(withoutAuthPeriodStr, PersonAttPeriodInfoVo.class);
		}
		if (withoutAuthPeriod != null) {
			withoutAuthPeriod.forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_WITHOUT_AUTH));
		}
	}

	// 找出解冻的错误信息
	private static List<String> getFailForUnFrozenByAttPeriod(IFormView view, AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		IPageCache pageCache = view.getParentView().getPageCache();
		String withoutEarliestPersonStr = pageCache.get("withoutEarliestPersonList");
		String unFrozenPersonStr = pageCache.get("unfrozenPersonList");
		List<PersonAttPeriodInfoVo> withoutEarliestPersonList = JSON.parseArray(withoutEarliestPersonStr, PersonAttPeriodInfoVo.class);
		if (withoutEarliestPersonList != null && withoutEarliestPersonList.size() != 0) {
			withoutEarliestPersonList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_WITHOUTEARLIEST));
		}
		List<PersonAttPeriodInfoVo> unFrozenPersonList = JSON.parseArray(unFrozenPersonStr,PersonAttPeriodInfoVo.class);
		if (unFrozenPersonList != null && unFrozenPersonList.size() != 0) {
			unFrozenPersonList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_UNFROZEN));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

	// 找出冻结的错误信息
	private static List<String> getFailForFrozenByAttPeriod(IFormView view, AttSettleConstants attSettleConstants) {
		List<String> list = new ArrayList<>();
		IPageCache pageCache = view.getParentView().getPageCache();
		String withoutEarliestPersonStr = pageCache.get("withoutEarliestPersonList");
		String frozenPersonStr = pageCache.get("frozenPersonList");
		List<PersonAttPeriodInfoVo> withoutEarliestPersonList = JSON.parseArray(withoutEarliestPersonStr, PersonAttPeriodInfoVo.class);
		if (withoutEarliestPersonList != null && withoutEarliestPersonList.size() != 0) {
			withoutEarliestPersonList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_WITHOUTEARLIEST));
		}
		List<PersonAttPeriodInfoVo> frozenPersonList = JSON.parseArray(frozenPersonStr, PersonAttPeriodInfoVo.class);
		if (frozenPersonList != null && frozenPersonList.size() != 0) {
			frozenPersonList.stream().forEach(e -> list.add(e.getPersonName() + attSettleConstants.EXCEPTION_FROZEN));
		}
		addWithoutAuth(attSettleConstants, list, pageCache);
		return list;
	}

}
