/*
 * Sorts the list newest first by createtime, then by assigndate, and adds no filters of its own.
 */
package kd.wtc.wtte.formplugin.web.countmsg;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * <h3> CountMsgRecordList </h3>
 * <p>投递记录</p>
 */
public class CountMsgRecordList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent e) {
        e.setOrderBy("createtime desc,assigndate desc");
    }

}
