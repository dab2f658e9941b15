/*
 * Checks exception records before the confirm operation pushes them. It reloads each selected
 * record's confirm status, person name, record date, punch pair and attribute from the store. If
 * every loaded record is already confirmed, it rejects the whole batch. Otherwise it marks each
 * confirmed record with a fatal error that names the person, date, attribute and punch pair.
 */
package kd.wtc.wtte.opplugin.web.ex.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 确认操作Validator
 * @Package kd.wtc.wtte.opplugin.web.ex.validator.ExRecordConfirmValidator
 */
public class ExRecordConfirmValidator extends HRDataBaseValidator {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtte_exrecord");
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<DynamicObject> records = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        List<Long> ids = records.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        DynamicObject[] recordDatas = SERVICE_HELPER.query(
                "confirmstatus,personid.name,recorddate,punchcardpair,exattributeid",
                new QFilter[]{new QFilter("id", "in", ids)}
        );
        // Indexes the reloaded rows by id, keeping only the first row for each id, so the loop
        // below can look up each selected entity.
        Map<Long, DynamicObject> id2Record = Arrays.stream(recordDatas).collect(
                Collectors.groupingBy(dyn -> dyn.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))
                )
        );
        // 过滤所有已确认的记录
        List<DynamicObject> confirmedRecords = Arrays.stream(recordDatas).filter(dyn -> HRStringUtils.equals(dyn.getString("confirmstatus"), "1")).collect(Collectors.toList());
        // Status "1" counts as confirmed. When every reloaded row is confirmed, the operation
        // stops with an exception instead of per-entity messages; an empty query result also gives
        // 0 == 0 and throws.
        if (confirmedRecords.size() == recordDatas.length){
            throw new KDBizException(ResManager.loadKDString("仅支持对未确认的异常进行消息推送。", "ExRecordConfirmValidator_0", "wtc-wtte-opplugin", new Object[0]));
        }

        // 已确认的记录不再推送
        String msg = ResManager.loadKDString("：异常已确认不再推送。", "ExRecordConfirmValidator_1", "wtc-wtte-opplugin", new Object[0]);
        for (ExtendedDataEntity recordData : dataEntities) {
            DynamicObject dynamicObject = id2Record.get(recordData.getDataEntity().getLong("id"));
            // Entities whose id found no reloaded row are skipped. Each confirmed one gets its own
            // message, with the fields joined by full-width commas and the date formatted as
            // yyyy-MM-dd.
            if (dynamicObject != null && HRStringUtils.equals(dynamicObject.getString("confirmstatus"), "1")){
                addFatalErrorMessage(recordData, dynamicObject.getString("personid.name") + 
                        "，" + 
                        HRDateTimeUtils.format(dynamicObject.getDate("recorddate"), "yyyy-MM-dd") +
                        "，" +
                        dynamicObject.getString("exattributeid.name")
                        + "，" +
                         dynamicObject.getString("punchcardpair.name") + msg);
            }
        }
    }
}
