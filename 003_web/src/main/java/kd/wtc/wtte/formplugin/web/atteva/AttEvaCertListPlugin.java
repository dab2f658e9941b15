/*
 * Before the "recal" operation on a calculation-result list, this plugin checks license points for
 * the people in the selected result's task. It loads that result's task and collects the task's
 * people. It splits them by whether any of their attendance files has status "1", then runs a
 * separate point check for each group. If the check forbids the operation, it cancels it and lists
 * up to five affected people. Otherwise it may show a point-deduction tip and lets the operation
 * go ahead.
 */
package kd.wtc.wtte.formplugin.web.atteva;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class AttEvaCertListPlugin extends HRDataBaseList implements IAttCalculateConstants {
    private static final String TASK_ID_PERSON_SUCCESS = "taskid_personsuccess";
    /**
     * Caps how many forbidden people are named in the message; when more come back, a blank line
     * and "....." are added after the fifth.
     */
    private static final int NUM_MAX_ERROR = 5;
    private static final String TASK_ID_PERSEON_FAIL = "taskid_personfail";
    private static final String TASK_ID_PERSON_NOT_RUN = "taskid_personnotrun";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //工具条监听
        addItemClickListeners("_toolbar_");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "recal" is checked here; every other operation passes through unchanged after the
        // parent handling.
        if (operateKey.equals("recal")) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // Zero or several selected rows cancel the operation, because the checks below work on
            // the task of exactly one result.
            if (selectedRows.size() != 1) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("目前支持单选操作。", "AttEvaCertListPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // The primary key is cast to Long and used to load the calculation result, whose task
            // id drives the rest of the check.
            Long primaryKeyValue = (Long) selectedRows.get(0).getPrimaryKeyValue();
            HRBaseServiceHelper calResultHelper = new HRBaseServiceHelper("wtte_calresult");
            DynamicObject calResult = calResultHelper.loadSingle(primaryKeyValue);
            long taskId = calResult.getLong("taskid.id");
            //获取计算的人
            HRBaseServiceHelper taskDetailHelper = new HRBaseServiceHelper("wtte_tietaskdetail");
            DynamicObject[] taskDetails = taskDetailHelper.query("attperson", new QFilter[]{
                    new QFilter("taskid", "=", taskId)
            });
            // A Set is used, so a person with several detail rows in the task is checked only
            // once.
            Set<Long> personIds = Arrays.stream(taskDetails).map(dyn -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
            //人有效的记录(没有被删除)
            AttFileQueryParam queryParamOfPerson = new AttFileQueryParam(false);
            // Files of all versions are requested, not only current ones, so a person's working
            // status is judged across every returned file.
            queryParamOfPerson.setBeCurrent(Boolean.FALSE);
            queryParamOfPerson.setAttPersonSetIds(personIds);
            List<DynamicObject> allAttFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParamOfPerson);
            Map<Long, List<DynamicObject>> id2Attfiles = allAttFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attperson.id")));
            List<Long> disabledIds = Lists.newArrayList();
            List<Long> effectIds = Lists.newArrayList();
            // A person goes to effectIds if at least one file has atttag.attendstatus "1", and to
            // disabledIds otherwise; people with no returned file land in neither list.
            id2Attfiles.forEach((id, values) -> {
                List<DynamicObject> workingFiles = values.stream().filter(dyn -> HRStringUtils.equals(dyn.getString("atttag.attendstatus"), "1")).collect(Collectors.toList());
                //true表示有在职的
                if (workingFiles.size() > 0) effectIds.add(id);
                else disabledIds.add(id);
            });

            //非在职人员的点数校验
            WTCCertCommonHelper.certFakeCheckByAttPerson("1C8H4/N38LCY", "wtte_calresult", disabledIds);

            //在职人员的点数校验(不增加点数)
            Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson("1C8H4/N38LCY", "wtte_calresult", effectIds);
            // The check result is read under three keys: "msg" holds the message template and
            // flags, "isforbidden" decides cancellation, and "datas" holds the blocked ids.
            Map<String, String> msg = (Map<String, String>) checkMap.get("msg");
            if (Boolean.TRUE.equals(checkMap.get("isforbidden"))) {
                List<Long> forbiddenIds = (List<Long>) checkMap.get("datas");
                HRBaseServiceHelper person = new HRBaseServiceHelper("hrpi_person");
                // Blocked ids are matched on personindexid, current versions only, to get a
                // display name and number for each.
                DynamicObject[] persons = person.query("name,number", new QFilter[]{
                        new QFilter("personindexid", "in", forbiddenIds)
                                .and(new QFilter("iscurrentversion", "=", "1"))
                });
                StringBuilder message = new StringBuilder();
                // The "message" template receives name then number; for example, seven people give
                // five formatted lines, then a blank line and ".....".
                for (int i = 0; i < persons.length && i < NUM_MAX_ERROR; i++) {
                    message.append(String.format(msg.get("message"), persons[i].getString("name"), persons[i].getString("number")));
                    //换行
                    message.append("\r\n");
                }
                if (persons.length > NUM_MAX_ERROR) {
                    message.append("\r\n");
                    message.append(".....");
                }
                this.getView().showMessage(message.toString());
                // Cancelling here stops the recalculation after the message is shown.
                args.setCancel(true);
            } else {
                // String.valueOf turns a missing flag into "null", so the tip appears only when
                // showMessage is exactly "true".
                if (HRStringUtils.equals(String.valueOf(msg.get("showMessage")), "true")) {
                    //计算/第三方 点扣减提示信息
                    this.getView().showTipNotification(String.valueOf(msg.get("message")));
                }
            }

        }

    }

}
