/*
 * Form plugin for a record whose number and name are generated on save. After data binding it
 * shows the view-history button. On the "donothing_edit" operation it switches the form to edit
 * state, enables only the allowreaccounttime field and shows the save and close buttons. On "save"
 * it writes one freshly generated long ID into both number and name, the name as its decimal
 * string.
 */
package kd.wtc.wtte.formplugin.web.wtteinfo;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.IDService;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class InfoEdit extends HRDataBaseEdit {
    //编辑按钮
    private static final String BAR_EDIT = "bar_edit";
    //查看平台日期限制记录
    private static final String BAR_VIEW_HIS = "bar_viewhis";
    //编辑时显示的保存按钮
    private static final String BAR_SAVE = "bar_save";
    //编辑时显示的关闭按钮
    private static final String BAR_CLOSE = "bar_close";
    //编辑操作
    private static final String DONOTHING_EDIT = "donothing_edit";
    //编辑时可修改的字段
    private static final String ALLOWREACCOUNTTIME_FIELD = "allowreaccounttime";
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //界面加载时设置 BAR_VIEW_HIS 按钮为可见
        IFormView view = this.getView();
        view.setVisible(Boolean.TRUE, new String[]{BAR_VIEW_HIS});
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation on this form comes from a FormOperate source.
        String key = ((FormOperate) args.getSource()).getOperateKey();
        //判断是否是编辑操作
        if (DONOTHING_EDIT.equals(key)) {
            //设置 BAR_CLOSE 和 BAR_SAVE 布局为可视，设置 ALLOWREACCOUNTTIME_FIELD 字段可编辑
            IFormView view = this.getView();
            view.setEnable(Boolean.TRUE, new String[]{ALLOWREACCOUNTTIME_FIELD});
            view.setVisible(Boolean.TRUE, new String[]{BAR_CLOSE,BAR_SAVE});
            //当前界面状态设置为编辑态
            view.setStatus(OperationStatus.EDIT);
        }
        // This runs before the save executes, so the generated values are in the model when it is
        // saved; every save draws a new ID and overwrites any earlier number and name.
        if ("save".equals(key)) {
            //在保存时初始化一个编号和名称
            long longId = IDService.get().genLongId();
            this.getModel().setValue("number",longId);
            this.getModel().setValue("name",String.valueOf(longId));
        }
    }
}
