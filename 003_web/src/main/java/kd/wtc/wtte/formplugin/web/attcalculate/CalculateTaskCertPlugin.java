/*
 * Runs a licence check on the attendance persons involved before the "calall", "calselect" and
 * "calculate" operations, and cancels the operation when the check forbids it. Person ids come
 * from the page cache under "reCalSum", "idset" or the values of "personMap", depending on the
 * operation. checkCert loads those persons' attendance files and splits them into effective
 * persons and the rest, then sends each group to a different licence helper. A forbidden result
 * lists up to five people, rebuilds the cache from the sub-page's ids and cancels. Otherwise a
 * helper-supplied tip may be shown.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class CalculateTaskCertPlugin extends HRDynamicFormBasePlugin implements IAttCalculateConstants {
	private static final Log logger = LogFactory.getLog(CalculateTaskCertPlugin.class);
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operateKey = ((FormOperate) args.getSource()).getOperateKey();
		switch (operateKey) {
			case "calall":
				List<Map<String, Object>> taskDetails = (List<Map<String, Object>>) this.getCache()
						.get("reCalSum", List.class);
				// With no cached details there is nobody to check, so the operation is cancelled
				// with an error.
				if(CollectionUtils.isEmpty(taskDetails)){
					this.getView().showErrorNotification(ResManager
							.loadKDString("不存在核算人员", "CalculateTaskCertPlugin_0",
									"wtc-wtte-formplugin"));
					args.setCancel(true);
					return;
				}
				Set<Long> personIds = Sets.newHashSet();
				for(Map<String,Object> taskDetail:taskDetails){
					// Entries without "attPersonId" are skipped. Values go through String.valueOf
					// before parsing, so both numbers and numeric strings are accepted, and
					// duplicates collapse in the set.
					if(taskDetail.get("attPersonId")!=null){
						personIds.add(Long.parseLong(String.valueOf(taskDetail.get("attPersonId"))));
					}
				}
				checkCert("1O9FOLRY18YW", "wtte_evaluationlog",personIds,args);
				break;
			case "calselect":
				List<Map<String, Object>> details = (List<Map<String, Object>>) this.getCache().get("idset", List.class);
				// Same shape as "calall", but reads the selected persons from the "idset" cache
				// entry and uses a different application code for the check.
				if(CollectionUtils.isEmpty(details)){
					this.getView().showErrorNotification(ResManager.loadKDString("未选择核算人员。","CalculateTaskCertPlugin_1", "wtc-wtte-formplugin"));
					args.setCancel(true);
					return;
				}
				Set<Long> personIdsSelectted = Sets.newHashSet();
				for(Map<String,Object> taskDetail:details){
					if(taskDetail.get("attPersonId")!=null){
						personIdsSelectted.add(Long.parseLong(String.valueOf(taskDetail.get("attPersonId"))));
					}
				}
				checkCert("1C8H4/N38LCY", "wtte_evaluationlog",personIdsSelectted,args);
				break;
			case "calculate":
				Map<Long, Map<String, Long>> cacheMap = (Map<Long, Map<String, Long>>)
					this.getCache().get("personMap", Map.class);
				// Unlike the other two cases, a missing cache map or an empty id list lets the
				// operation continue without any licence check.
				if(cacheMap == null){
					return;
				}
				List<Long> ids = Lists.newArrayList();
				cacheMap.values().forEach(map -> ids.add(map.get("attPersonId")));
				if(CollectionUtils.isEmpty(ids)){
					return;
				}
				checkCert("1C8H4/N38LCY", "wtte_attcalculate",new HashSet<>(ids),args);
				break;
			default:
				break;
		}
	}

	/**
	 * Step 1 loads attendance files for the given persons and groups them by person. Step 2
	 * classifies each person. Steps 3 and 4 run the two licence helpers, and only the second one's
	 * result can cancel the operation.
	 */
	private void checkCert(String appid, String formid, Set<Long> personIds, BeforeDoOperationEventArgs args) {
		logger.info("CalculateTaskCertPlugin checkCert start:{}", System.currentTimeMillis());
		//1、根据人员ID集合获取考勤档案
		AttFileQueryParam queryParamOfPerson = new AttFileQueryParam(false);
		queryParamOfPerson.setAttPersonSetIds(personIds);
		queryParamOfPerson.setBeCurrent(Boolean.FALSE);
		List<DynamicObject> allAttFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParamOfPerson);
		// Persons with no attendance file at all produce no group, so they end up in neither list
		// below.
		Map<Long, List<DynamicObject>> id2Attfiles = allAttFiles.stream().collect(Collectors.groupingBy(dyn-> dyn.getLong("attperson.id")));
		logger.info("CalculateTaskCertPlugin checkCert queryAttfile:{}", System.currentTimeMillis());

		List<Long> disabledIds = Lists.newArrayList();
		List<Long> effectIds = Lists.newArrayList();
		Date now = new Date();
		//2、判断人员考勤档案是否生效
		id2Attfiles.forEach((id,values)->{
			List<DynamicObject> ids1 = values.stream().filter(dyn->
					HRStringUtils.equals(dyn.getString("atttag.attendstatus"),"1") && dyn.getDate("bsled").compareTo(now)>=0).collect(Collectors.toList());
			if(ids1.size() > 0 ){
				effectIds.add(id);
			}else{
				disabledIds.add(id);
			}
		});


		logger.info("CalculateTaskCertPlugin disabledIds:{}", disabledIds);
		//3、对于未生效的直接判断
		WTCCertCommonHelper.certFakeCheckByAttPerson(appid, formid, disabledIds);
		//4、生效的人员进行授权校验
		logger.info("CalculateTaskCertPlugin effectIds:{}", effectIds);
		// The returned map is read for "isforbidden", "datas" (the failing person ids) and "msg"
		// (message text and a showMessage flag).
		Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson("1C8H4/N38LCY",
				"wtte_evaluationlog",effectIds);
		Map<String,String> msg = (Map<String,String>)checkMap.get("msg");
		// Boolean.TRUE.equals treats a missing or null flag as not forbidden.
		if(Boolean.TRUE.equals(checkMap.get("isforbidden"))){
			List<Long> ids=(List<Long>)checkMap.get("datas");
			logger.info("CalculateTaskCertPlugin failureIds:{}", ids);
			HRBaseServiceHelper help=new HRBaseServiceHelper("hrpi_person");
			// Names and numbers come from the current version of each person whose personindexid
			// is among the failing ids.
			DynamicObject[] query =  help.query("name,number",new QFilter[]{new QFilter("personindexid", "in",ids).and(new QFilter("iscurrentversion","=","1"))});
			StringBuilder message = new StringBuilder();
			// At most five people are listed, each line formatted from the helper's "message"
			// pattern with name then number. With more than five matches, a blank line and an
			// ellipsis are appended.
			for (int i=0;i < query.length && i < 5;i++){
				message.append(String.format(msg.get("message"),query[i].getString("name"),query[i].getString("number")));
				message.append("\r\n");
			}
			if(query.length > 5){
				message.append("\r\n");
				message.append(".....");
			}
			//显示提示信息
			this.getView().showMessage(message.toString());
			//清理缓存数据
			String subPageId = (String) this.getCache().get("subPageId", String.class);
			// The cached id sets are dropped and rebuilt from the sub-page's "id" custom
			// parameter, but only when that sub-view exists and the parameter is a JSONArray.
			this.getCache().remove("ids");
			this.getCache().remove("personMap");
			IListView subView = (IListView)this.getView().getView(subPageId);
			if (subView != null){
				Object jsonArray = subView.getFormShowParameter().getCustomParams().get("id");
				if (jsonArray instanceof JSONArray){
					AttCalculateService.buildPageCache(((JSONArray)jsonArray).toArray(), this.getCache());
				}
			}
			args.setCancel(true);
		}else if (HRStringUtils.equals(String.valueOf(msg.get("showMessage")), "true")) {
			if (this.getView().getEntityId().equals("wtte_attcalculate")) {
				this.getView().getParentView().showTipNotification(String.valueOf(msg.get("message")));
				this.getView().sendFormAction(this.getView().getParentView());
			} else {
				this.getView().showTipNotification(String.valueOf(msg.get("message")));
			}
		}
	}

	private HRPageCache getCache() {
		// Each call wraps the same underlying page cache, so values written in one call are
		// visible through later wrappers.
		return new HRPageCache(this.getPageCache());
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		afterDoOperationEventArgs.getOperationResult();
	}
}
