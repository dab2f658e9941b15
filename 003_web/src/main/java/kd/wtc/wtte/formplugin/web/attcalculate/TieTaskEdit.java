/*
 * Edit form for an accounting task. Before opening, it loads the task by its primary key so the
 * task version can appear in the caption. After binding, it rebuilds the entry grid "entryentity"
 * with one row per subtask of the task, ordered by start date with missing dates first.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCTaskRepositoryStd;

/**
 * @Description 核算任务编辑界面
 */
public class TieTaskEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        Object pkId = ((BaseShowParameter) evt.getFormShowParameter()).getPkId();
        WTCTaskRepository tieTaskRepository = new WTCTaskRepositoryStd("wtte_tie");
        // The pkId must be non-null and its text numeric; otherwise toString or parseLong throws
        // before the caption is set.
        WTCTaskEntity task = tieTaskRepository.loadTaskByTaskId(Long.parseLong(pkId.toString()),WTCTaskRepository.NO_CUSTOM_CONDITION);
        // The task version fills the %s placeholder of the localized caption.
        parameter.setCaption(ResManager.loadKDString("查看核算任务-%s","TieTaskEdit_0","wtc-wtte-formplugin",task.getVersion()));
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long taskId = dataEntity.getLong("taskid");
        List<WTCCalSubTaskEntity> subTaskList = WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_tie",taskId, null);
        // Sorting uses compareDateNullAble, so subtasks without a start date come first.
        subTaskList.sort((st1,st2)->compareDateNullAble(st1.getStartDate(),st2.getStartDate()));
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("subtask");
        for (WTCCalSubTaskEntity subTask: subTaskList){
            tableValueSetter.addRow(new Object[]{subTask.getId()});
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are deleted first so that a rebind does not append duplicates. Row
        // creation is bracketed by beginInit and endInit, and updateView then refreshes the grid.
        model.deleteEntryData("entryentity");
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity",tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Null-tolerant date comparator: two nulls are equal and a null sorts before any date.
     * Example: with d1 before d2, the list [d2, null, d1] sorts to [null, d1, d2].
     */
    public static int compareDateNullAble(Date date1, Date date2){
        if (date1 == null && date2 == null){
            return 0;
        }
        if (date1 == null){
            return -1;
        }
        if (date2 == null){
            return 1;
        }
        return date1.compareTo(date2);
    }
}
