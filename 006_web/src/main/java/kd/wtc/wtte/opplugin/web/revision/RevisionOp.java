package kd.wtc.wtte.opplugin.web.revision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 打卡修正操作
 */
public class RevisionOp extends HRDataBaseOp {

    private static final String ENTRY_ENTITY = "entryentity";

    private static final String ATT_FILE_ID = "attfileids";

    private static final String SUB_ENTRY_ENTITY = "subentryentity";

    private static final String ATT_FILE = "attfile";

    private static final String REVISION = "revision";

    /**
     * prepare的时候给他准备上必须的属性
     * @param preparePropertysEventArgs
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs){
        // These fields are loaded so beginOperationTransaction can read and write the entry,
        // sub-entry and attachment values.
        preparePropertysEventArgs.getFieldKeys().add(ENTRY_ENTITY);
        preparePropertysEventArgs.getFieldKeys().add(ATT_FILE_ID);
        preparePropertysEventArgs.getFieldKeys().add(SUB_ENTRY_ENTITY);
        preparePropertysEventArgs.getFieldKeys().add(ATT_FILE);
        preparePropertysEventArgs.getFieldKeys().add(REVISION);
    }

    /**
     * 开事务前赋值
     * @param beginOperationTransactionArgs
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs){
        // 获取当前操作
        String operationKey = beginOperationTransactionArgs.getOperationKey();
        // 保存/提交/提交生效/审核 我们将附件类型的值插入到子表
        if("save".equals(operationKey) || "submit".equals(operationKey) || "submiteffect".equals(operationKey) || "audit".equals(operationKey)){
            DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
            // Every data entity of the operation is filled in.
            for (DynamicObject mainDy : dataEntities) {
                // 获取当前单据主键
                Object pkValue = mainDy.getPkValue();
                DynamicObjectCollection entry = mainDy.getDynamicObjectCollection("entryentity");
                for(DynamicObject entryRow : entry){
                    // 获取附件类型值 用逗号分隔
                    String attFileIds = entryRow.getString(ATT_FILE_ID);
                    // 根据逗号分隔 去插入到子表
                    String[] attFileIdArr = attFileIds.split(",");
                    // "a,b" splits into "a" and "b", while an empty string gives one empty element.
                    // 获取子表 子表为空时才添加
                    DynamicObjectCollection subEntry = entryRow.getDynamicObjectCollection(SUB_ENTRY_ENTITY);
                    // Whether the sub-entry was empty is read once, so each id of the list gets its own
                    // row. Rows that already have a sub-entry are left unchanged.
                    boolean subEntryEmpty = subEntry.size() < 1;
                    for(String attFileId : attFileIdArr){
                        if(subEntryEmpty){
                            // The new row links the attachment id to the primary key of the current
                            // bill.
                            DynamicObject dynamicObject = subEntry.addNew();
                            // 附件文件类
                            dynamicObject.set(ATT_FILE, attFileId);
                            // 当前单据主键
                            dynamicObject.set(REVISION, pkValue);
                        }
                    }
                }
            }
        }
    }
}
