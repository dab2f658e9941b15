/*
 * On the list's donothing operation, loads the first selected wtte_revisionentry row and reads its
 * combofield. Depending on which RevisionEnum constant that value maps to, it opens a list of
 * adjustment, reset or transfer details filtered to that entry. showDetail builds the list
 * parameters: a fixed size, single selection, the adjusttrimid filter, and a close callback whose
 * key marks the detail type.
 */
package kd.wtc.wtte.formplugin.web.adjustresult;

import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.common.enums.RevisionEnum;

public class RevisionShowListEdit extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "donothing")) {
            // Only the first selected row is read, so with several rows selected, details open for
            // just one entry.
            Long entryID = (Long) args.getListSelectedData().get(0).getPrimaryKeyValue();
            HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("wtte_revisionentry");
            DynamicObject entry = entryHelper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", entryID)});
            String combofield = entry.getString("combofield");
            // If getByKey returns null, requireNonNull throws NullPointerException instead of
            // reaching default; default only covers enum constants other than the three cases.
            switch (Objects.requireNonNull(RevisionEnum.getByKey(combofield))) {
                case TRIM:
                    // The second argument becomes the close callback key: 1 for trim, 2 for reset
                    // and 3 for move.
                    showDetail("wtte_adjustmentdetail", "1", entryID);
                    break;
                case RESET:
                    showDetail("wtte_resetdetail", "2", entryID);
                    break;
                case MOVE:
                    showDetail("wtte_transferdetail", "3", entryID);
                    break;
                default:break;
            }
        }
    }

    /**
     * 处理弹框
     * @param sign 弹出元数据表
     * @param itemKey 关闭回调标识
     * @param id 是上匹配的字段值
     */
    private void showDetail(String sign, String itemKey, Long id) {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(sign, true);
        StyleCss style = new StyleCss();
        style.setWidth("1000");
        style.setHeight("600");
        listShowParameter.setShowTitle(true);
        listShowParameter.setMultiSelect(false);
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        // All three detail lists filter on adjusttrimid equal to the entry id and pass asc as the
        // order text.
        listShowParameter.setListFilterParameter(new ListFilterParameter(Collections.singletonList(new QFilter("adjusttrimid", "=", id)), "asc"));
        // The callback names this plugin with itemKey as its action id, so the close result shows
        // which detail list was closed.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, itemKey));
        this.getView().showForm(listShowParameter);
    }

}
