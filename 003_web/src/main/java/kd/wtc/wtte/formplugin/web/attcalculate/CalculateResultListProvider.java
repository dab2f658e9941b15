/*
 * Supplies list rows for the calculation-result list. Each page is fetched through the parent
 * provider, then every row is decorated before being returned. A text property "totaskpage" is
 * added to the row type so each row can carry the task-link label. The task's elapsed milliseconds
 * in "taskid.timecost" are turned into an hours-minutes-seconds text in "cost".
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class CalculateResultListProvider extends ListDataProvider implements IAttCalculateConstants {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection collection = super.getData(start, limit);
        TextProp toTaskPageCol = new TextProp();
        toTaskPageCol.setName("totaskpage");
        // The property must be on the collection's type before any row can be given a "totaskpage"
        // value below.
        collection.getDynamicObjectType().getProperties().add(toTaskPageCol);
        //列表耗时自行计算展示
        collection.forEach(row->{
            long timeCost=row.getLong("taskid.timecost");
            // A zero or negative time cost shows as blank instead of "0小时0分钟0秒".
            if (timeCost<=0L) {
                row.set("cost","");
            }else {
                long s = timeCost/ 1000;
                long min = s/ 60;
                long h = min / 60;
                long d = h / 24;
                // Days are folded back into the hour total, so hours never roll over. For example,
                // 90,000,000 ms gives s=90000, min=1500, h=25, d=1, and h becomes 1+24=25.
                h = (h % 24) + (d*24);
                String hourDesc = ResManager.loadKDString("小时", "CalculateResultListProvider_0", "wtc-wtte-formplugin", new Object[0]);
                String minDesc = ResManager.loadKDString("分钟", "CalculateResultListProvider_1", "wtc-wtte-formplugin", new Object[0]);
                String sDesc = ResManager.loadKDString("秒", "CalculateResultListProvider_2", "wtc-wtte-formplugin", new Object[0]);
                // For example, 3,725,000 ms gives s=3725, min=62, h=1, so the text reads 1 hour,
                // 62%60=2 minutes and 3725%60=5 seconds.
                String timeStr = h + hourDesc + min%60 + minDesc + s%60 + sDesc;
                row.set("cost", timeStr);
            }
            row.set("totaskpage", ResManager.loadKDString("查看核算任务", "CalculateResultListProvider_3", "wtc-wtte-formplugin", new Object[0]));
        });
        return collection;
    }
}
