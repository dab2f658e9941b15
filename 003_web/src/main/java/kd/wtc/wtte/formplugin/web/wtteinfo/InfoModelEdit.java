/*
 * Popup plugin that edits one date and returns it to the parent view through the parent's page
 * cache. Before binding, it loads the "allowreaccounttime" custom parameter into the model and
 * resets the parent's "save" flag to false. After the "donothing" operation it stores the entered
 * date and save=true in that cache and closes itself. The parent can then tell a confirmed entry
 * from a plain close by reading the flag.
 */
package kd.wtc.wtte.formplugin.web.wtteinfo;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCPageCache;

public class InfoModelEdit extends HRDataBaseEdit {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //取出时间限制的参数值放入到InfoModelEdit界面的数据模型中
        IDataModel model = this.getModel();
        model.setValue("allowreaccounttime",this.getView().getFormShowParameter().getCustomParam("allowreaccounttime"));
        //获取父页面缓存代码
        WTCPageCache cache = new WTCPageCache(this.getView().getParentView());
        //将save缓存的value设置为false
        cache.put("save", Boolean.FALSE);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        //获取触发后的操作类型
        FormOperate operate = (FormOperate) args.getSource();
        String actionId = operate.getOperateKey();
        if ("donothing".equals(actionId)) {
            //将填写的日期记录到父页面缓存
            WTCPageCache cache = new WTCPageCache(this.getView().getParentView());
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date allowreaccounttime = dataEntity.getDate("allowreaccounttime");
            cache.put("allowreaccounttime",allowreaccounttime);
            // The flag and date are written before the close call, so they are already in the
            // cache when the popup closes.
            cache.put("save", Boolean.TRUE);
            this.getView().invokeOperation("close");
        }
    }
}
