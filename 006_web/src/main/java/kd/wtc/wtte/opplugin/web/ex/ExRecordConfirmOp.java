/*
 * Confirm operation for exception records: it registers a validator that screens out records that
 * are already confirmed, and when the operation's transaction begins it collects the ids of the
 * data entities and hands them to the abnormal push service for a manual push.
 */
package kd.wtc.wtte.opplugin.web.ex;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;
import kd.wtc.wtte.opplugin.web.ex.validator.ExRecordConfirmValidator;

/**
 * @Description 确认操作OP
 * @Package kd.wtc.wtte.opplugin.web.ex.ExRecordConfirmOp
 */
public class ExRecordConfirmOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs){
        validatorsEventArgs.addValidator(new ExRecordConfirmValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Ids are read from the entities handed to the transaction, in their order; an empty
        // selection passes an empty list on.
        List<Long> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
        AbnormalPushService.manualPush(ids);
    }
}
